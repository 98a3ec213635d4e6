/*
 * Shows the invite-success layout and routes its back, complete and continue-inviting buttons to
 * one click handler.
 */
package com.example.hxchat.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hxchat.R;

public class SuccessActivity extends JPushActivity implements View.OnClickListener{
	private TextView back;//返回
	private TextView but_complete,con_invite;//完成入学,继续邀请

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_invite_success);
		initView();
		setOnClickListener();
	}
	private void setOnClickListener() {
		back.setOnClickListener(this);
		but_complete.setOnClickListener(this);
		con_invite.setOnClickListener(this);
	}
	private void initView() {
		back  =  (TextView)findViewById(R.id.but_back);
		but_complete = (TextView)findViewById(R.id.but_complete);
		con_invite = (TextView)findViewById(R.id.con_invite);
	}

	@Override
	public void onClick(View v) {
		// Each of the three ids only calls finish(), so every button returns to the previous
		// screen; any other id does nothing.
		switch(v.getId()){
			case R.id.but_back://右上角返回按钮
				finish();
				break;
			case R.id.but_complete://完成入学
				finish();
				break;
			case R.id.con_invite://继续邀请
				finish();
				break;
	}
		

}
}
