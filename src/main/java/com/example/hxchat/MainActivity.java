/*
 * Splash screen that fades the root layout in, then routes the user from saved preferences. When
 * the fade ends, init() reads the stored access token, status, user name and password. A missing
 * value, or a status of "0", sends the user to ye_login and closes this screen; otherwise the
 * saved credentials go to Async_Login. The handler can show a login-failure dialog whose button
 * also leads to ye_login.
 */
package com.example.hxchat;

import MY_helper.helper_SharedPreferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.example.hxchat.async.Async_Login;
import com.example.hxchat.view.JPushActivity;
import com.example.hxchat.view.ye_login;

import java.util.HashMap;

public class MainActivity extends JPushActivity {
	private RelativeLayout action;
	private AlertDialog.Builder dialog = null;
	/**
	 * Created during field initialisation of the activity, so messages run on the main thread and
	 * may build dialogs; only what == 1 is handled.
	 */
	private Handler handles = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog = new AlertDialog.Builder(MainActivity.this._context);
				dialog.setMessage("登录失败");
				dialog.setPositiveButton(_context.getResources().getString(R.string.ok_button),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this,ye_login.class);
						startActivity(intent);
						dialog.dismiss();
						MainActivity.this.finish();
					} 
				});
				AlertDialog alertDialog = dialog.create();
				// Outside touches are ignored so a stray tap cannot dismiss the message; OK opens
				// ye_login and finishes this activity.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		action = (RelativeLayout) findViewById(R.id.action);

		// Alpha rises from 0.1 to 1.0 over 2000 ms, and fillAfter keeps the final value applied
		// once the run ends.
		Animation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setFillAfter(true);
		anim.setDuration(2000);
		action.startAnimation(anim);
		// Routing waits for onAnimationEnd, so the user sees the whole fade before any screen
		// change.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				init();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	
	
	/**
	 * Checks run in order, so each later check can assume the earlier values exist: token present,
	 * status not "0", user name present, password non-empty. Example: token "abc", status "1",
	 * user "a" and password "" stop at the password check and open ye_login.
	 */
	private void init(){
		if(helper_SharedPreferences.get_str_sp("_AccessToken",_context) == null){
			Intent intent = new Intent(MainActivity.this,ye_login.class);
			startActivity(intent);
			finish();
		}
		else if(helper_SharedPreferences.get_str_sp("status", _context).equals("0")){
			Intent intent = new Intent(MainActivity.this,ye_login.class);
			startActivity(intent);
			finish();
		}
		else{
			if(helper_SharedPreferences.get_str_sp("_USERNAME", _context) ==null){
				Intent intent = new Intent(MainActivity.this,ye_login.class);
				startActivity(intent);
				finish();
			}
			else{
				if(helper_SharedPreferences.get_str_sp("_PASSWORD", _context) ==null ||helper_SharedPreferences.get_str_sp("_PASSWORD", _context).equals("")){
					Intent intent = new Intent(MainActivity.this,ye_login.class);
					startActivity(intent);
					finish();
				}
				else{
					if(helper_SharedPreferences.get_str_sp("_USERNAME", _context) !=null){
						// The keys user_name and password name the fields that Async_Login
						// receives.
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("user_name",helper_SharedPreferences.get_str_sp("_USERNAME", _context));
						data.put("password",	helper_SharedPreferences.get_str_sp("_PASSWORD", _context));
						new Async_Login(_context, data, MainActivity.this).execute();
					}else{
						Message msg_ = new Message();
						msg_.what = 1;
						handles.sendMessage(msg_);
					}
				}
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
