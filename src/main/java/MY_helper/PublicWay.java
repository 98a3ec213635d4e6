package MY_helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class PublicWay.
 */
public class PublicWay {
	
	/** The activity list. */
	public static List<Activity> activityList = new ArrayList<Activity>();
}
