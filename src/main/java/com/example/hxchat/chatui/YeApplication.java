package com.example.hxchat.chatui;

import MY_global.GLOBAL_VAR;
import MY_helper.helper_SharedPreferences;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

/**
 * The app's Application: the base library's GLOBAL_VAR (context and crash handler) plus the chat user.
 */
public class YeApplication extends GLOBAL_VAR {

	private static YeApplication instance;

	/** Runs the token-refresh failure (back to login) on the main thread. */
	public static Handler errorHandler = new Handler(Looper.getMainLooper());

	private String userName = null;
	private String password = null;

	public YeApplication() {
		instance = this;
	}

	public static YeApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Logs out of chat and forgets the saved user.
	 */
	public void logout(EMCallBack callback) {
		YeHXSDKHelper.getInstance().logout(callback);
		userName = null;
		password = null;
		helper_SharedPreferences.set_str_sp("_USERNAME", "", this);
		helper_SharedPreferences.set_str_sp("_PASSWORD", "", this);
	}
}
