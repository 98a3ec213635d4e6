/*
 * Two static checks: whether a string is blank, and whether the device has a connected active
 * network.
 */
package com.example.hxchat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		// A string of only whitespace, such as "  ", counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}
}
