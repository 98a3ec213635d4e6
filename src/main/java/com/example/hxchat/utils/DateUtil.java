package com.example.hxchat.utils;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Times from the backend as the screens show them.
 */
public class DateUtil {

	/**
	 * The shown local time ("yyyy-MM-dd HH:mm") of a backend time: ISO 8601 in GMT (e.g.
	 * "2026-12-01T08:30:00Z"; millis and offsets are allowed, a time without zone counts as GMT) or
	 * seconds since the epoch. Anything else is shown as it is.
	 */
	public static String GMTToLocalTime(String time) {
		if (time == null || time.length() == 0 || time.equals("null")) {
			return "";
		}
		try {
			long millis;
			if (time.matches("\\d+")) {
				millis = Long.parseLong(time) * 1000;
			} else {
				millis = ISODateTimeFormat.dateTimeParser().withZoneUTC().parseMillis(time);
			}
			return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(DateTimeZone.getDefault()).print(millis);
		} catch (IllegalArgumentException e) {
			return time;
		}
	}
}
