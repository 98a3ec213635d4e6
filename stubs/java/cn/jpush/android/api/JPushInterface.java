/*
 * Stand-in for the JPush push service SDK, which can't be had here. No push server is reached: it keeps the
 * stopped flag and the alias the app gives it and answers the alias callback; the activity statistics
 * (onResume, onPause) and init have nothing to do.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	private static boolean stopped = false;
	private static String alias = null;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/**
	 * Keeps the alias and answers 0 (success), or 6001 while push is stopped.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> tags, TagAliasCallback callback) {
		int code = 6001;
		if (!stopped) {
			alias = newAlias;
			code = 0;
		}
		if (callback != null) {
			callback.gotResult(code, newAlias, tags);
		}
	}

	/** The alias last set. */
	public static String getAlias() {
		return alias;
	}
}
