package com.example.hxchat.utils;

import android.util.Log;

/**
 * Logs to android.util.Log under the calling class; the forms without arguments log the calling class and method.
 */
public class LogDog {

	private static StackTraceElement caller() {
		return new Throwable().getStackTrace()[2];
	}

	private static String tag(StackTraceElement e) {
		String name = e.getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void i() {
		StackTraceElement e = caller();
		Log.i(tag(e), e.getMethodName());
	}

	public static void i(Object msg) {
		Log.i(tag(caller()), String.valueOf(msg));
	}

	public static void e() {
		StackTraceElement e = caller();
		Log.e(tag(e), e.getMethodName());
	}

	public static void e(Object msg) {
		Log.e(tag(caller()), String.valueOf(msg));
	}
}
