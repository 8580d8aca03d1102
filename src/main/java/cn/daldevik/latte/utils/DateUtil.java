package cn.daldevik.latte.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: texts for a time of day, a date and a length of time.
 */
public class DateUtil {
	/** calendar's time in the given SimpleDateFormat pattern, e.g. "HH:mm". */
	public static String date2Str(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
	}

	/** An epoch-millisecond time as month, day, hours and minutes: "MM-dd HH:mm". */
	public static String getMonthMinute(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** A length in milliseconds as "mm:ss", or "H:mm:ss" from one hour on (a video's duration). */
	public static String getHoursMinute(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
