/*
 * Notifies JPush of each resume and pause before passing the callback on to MyActivity.
 */
package com.example.hxchat.view;

import MY_base.MyActivity;

import cn.jpush.android.api.JPushInterface;

public class BaseActivity extends MyActivity{
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(_context);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(_context);
		super.onPause();
	}
}
