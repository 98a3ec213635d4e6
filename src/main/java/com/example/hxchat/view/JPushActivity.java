/*
 * Base activity that logs the concrete subclass's simple name in onCreate and reports resume and
 * pause to JPushInterface, using the _context field inherited from MyActivity.
 */
package com.example.hxchat.view;

import MY_base.MyActivity;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.example.hxchat.utils.LogDog;

public class JPushActivity extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 打印当前的类名
		 */
		LogDog.e(JPushActivity.this.getClass().getSimpleName());
		super.onCreate(savedInstanceState);
	}
	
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
