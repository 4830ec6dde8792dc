/*
 * Formats Date values as display strings. One method picks a label based on age: the clock time
 * for moments under a day old and the date otherwise. The other two print Joda-Time patterns with
 * a 12-hour clock and an AM/PM marker.
 */
package net.ixmezo.apps.filemanager.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtil {

	public static final long SEOUL_TIME_DIFF = 0;

	public static String getBeforeTimeForComment(Date d) {

		long datetimeLong = d.getTime() + SEOUL_TIME_DIFF;
		Date targetTime = new Date(datetimeLong);

		// Negative when d lies in the future.
		long elapsedSeconds = (new Date().getTime() / 1000 - targetTime.getTime() / 1000);

		String returnString = null;

		// toDays truncates toward zero, so any gap under 86,400 seconds in either direction gives
		// 0. A time 23 hours ago prints as "HH:mm" even if it fell on yesterday's date.
		int age_day = (int) TimeUnit.SECONDS.toDays(elapsedSeconds);

		if (age_day == 0 ) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			returnString = format.format(targetTime);
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			returnString = format.format(targetTime);
		}

		return returnString;
	}


	public static String getFormattedTime(Date target) {

		DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd  a hh:mm");
		String datetime = dtf.print(target.getTime());

		return datetime;
	}
	public static String getDetailTime(Date target) {

		DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd  a hh:mm:ss");
		String datetime = dtf.print(target.getTime());

		return datetime;
	}

}
