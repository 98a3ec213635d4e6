package MY_helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Class helper_SharedPreferences: one preferences file for the whole app.
 */
public class helper_SharedPreferences {

	/** The preferences file name. */
	public static final String SP_NAME = "MY_SP";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Gets a string; a missing key reads "".
	 */
	public static String get_str_sp(String key, Context context) {
		return sp(context).getString(key, "");
	}

	public static void set_str_sp(String key, String value, Context context) {
		sp(context).edit().putString(key, value).commit();
	}

	/**
	 * Gets a boolean; a missing key reads false.
	 */
	public static boolean get_bool_sp(String key, Context context) {
		return sp(context).getBoolean(key, false);
	}

	public static void set_bool_sp(String key, boolean value, Context context) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
