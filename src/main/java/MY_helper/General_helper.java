package MY_helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The Class General_helper.
 */
public class General_helper {

	/**
	 * Tells whether a package is installed.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage) {
		try {
			context.getPackageManager().getPackageInfo(targetPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
