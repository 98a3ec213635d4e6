/*
 * Shows a school and class name as titles and offers a skip action that leaves a chain of screens
 * at once. Each instance joins the static PostallData.yetactivityList, and also
 * PostallData.actlist when a type extra is given. Skip either opens the class screen and finishes
 * every actlist member, or opens the home screen and finishes every yetactivityList member.
 * onDestroy takes the instance out of both lists.
 */
package com.example.hxchat.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.hxchat.Act_home;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.util.ArrayList;

public class yet_AllInvite extends JPushActivity implements OnClickListener {
	private TextView title_tot, title_top, butskip,but_back;
	private String classname, schools;
	private String ids;
	private String schoolid;
	private String type;
	private String classid=null;
	private String tid="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_allinvite);
		// Every instance registers here so that skipping to home can finish the whole chain, this
		// one included; onDestroy takes it out again.
		PostallData.yetactivityList.add(this);
		Intent bunde = getIntent();
		classname = bunde.getStringExtra("classname");
		schools = bunde.getStringExtra("schools");
		type = bunde.getStringExtra("type");
		classid=bunde.getStringExtra("classid");
		// A missing or empty type becomes "0", so skip leads home; any other value also joins
		// actlist, which skip finishes only when type is "1".
		if(type==null||type.equals("")){
			type="0";
		}else{
			PostallData.actlist.add(this);
		}
		initView();
		setOClickListener();
	}

	private void initView() {
		title_tot = (TextView) findViewById(R.id.title_tot);
		title_top = (TextView) findViewById(R.id.title_top);
		title_tot.setText(schools);
		title_top.setText(classname);
		butskip = (TextView) findViewById(R.id.butskip);
		but_back = (TextView) findViewById(R.id.but_back);
		// The back button stays in the layout but is hidden, so skip is the visible way out.
		but_back.setVisibility(View.INVISIBLE);
	}

	public void setOClickListener() {
		butskip.setOnClickListener(this);
		but_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.but_back:
			finish();
			break;
		case R.id.butskip:// 跳过  
			Intent intent;
			// Type "1" passes classid and the class name, under the key "name", to the class
			// screen before closing the actlist chain.
			if (type.equals("1")) {
					intent = new Intent(_context, yet_myclass.class);
					intent.putExtra("classid", classid);
					intent.putExtra("name", classname);
					startActivity(intent);
				
				for (int i = 0; i < PostallData.actlist.size(); i++) {
					PostallData.actlist.get(i).finish();
				}
				PostallData.actlist = new ArrayList<>();
			}else{
				// Any type other than "1", including the "0" default, returns to home and closes
				// every registered screen.
				intent = new Intent(this, Act_home.class);
				startActivity(intent);

				for (int i = 0; i < PostallData.yetactivityList.size(); i++) {
					PostallData.yetactivityList.get(i).finish();
				}
				// As with actlist above: the finished screens are let go and not finished again.
				PostallData.yetactivityList = new ArrayList<>();
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing from both lists stops the static lists keeping this destroyed screen; removing
		// an instance that a list does not hold changes nothing.
		PostallData.yetactivityList.remove(this);
		PostallData.actlist.remove(this);
		super.onDestroy();
	}

}
