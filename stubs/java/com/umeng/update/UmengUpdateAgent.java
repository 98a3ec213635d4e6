package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK, which can't be had here: there is no Umeng update server to ask.
 * Like the SDK it looks up the installed version of the app, and it answers as the SDK does when the
 * server knows no newer build: nothing is shown, only a log line that there is no newer version.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "no newer version than " + versionName);
	}
}
