/*
 * Converts between date strings, Date objects and display text, including relative labels such as
 * minutes, days or weeks ago. Several methods share one static SimpleDateFormat, and each resets
 * its pattern before use because another method may have changed it. showMessageDate chooses a
 * label style by comparing year, month and day with now. It then delegates to the show* helpers,
 * which format hours through chageNumber and minutes through chageMinutesNumber. In
 * parseDateFromString, showMessageDate, newDate and forDate, a parse failure yields null.
 */
package cn.daldevik.latte.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtil
{
	/**
	 * Used by parseDateFromString, format, formatToSeconds and format2CN; each sets its own
	 * pattern first.
	 */
	private static SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * time is epoch milliseconds, turned into an age in seconds. 90 s gives 1分钟前. Exactly 3600 s
	 * still gives 60分钟前, because that test is <=. 3 hours gives 3小时前. 20 days (1728000 s) divided
	 * by 604800 gives 2周前. 30 days or more gives the month text. A future time has a negative age
	 * and lands in the first case.
	 */
	public static String formarInterval(long time)
	{
		if (time <= 0)
		{
			return "无";
		}
		Date nowDate = new Date();
		nowDate.getMonth();
		long nowTime = nowDate.getTime();
		long interval = (nowTime - time) / 1000;

		if (interval <= TIME_STEP)
			return "刚刚";
		if (interval <= (TIME_STEP * TIME_STEP))
			return ((int) (interval / TIME_STEP)) + "分钟前";
		if (interval < (TIME_STEP * TIME_STEP * 24))
			return ((int) (interval / (TIME_STEP * TIME_STEP))) + "小时前";
		if (interval < (TIME_STEP * TIME_STEP * 24 * WEEK_LENGTH))
			return ((int) (interval / (TIME_STEP * TIME_STEP * 24))) + "天前";
		if (interval < (TIME_STEP * TIME_STEP * 24 * 30))
			return ((int) (interval / (TIME_STEP * TIME_STEP * WEEK_LENGTH * 24))) + "周前";

		return "一个月以前";

	}

	/**
	 * Any failure, including a null or malformed string, is caught and gives null.
	 */
	public static Date parseDateFromString(String ts)
	{
		Date l = null;
		try
		{
			formater.applyPattern("yyyy-MM-dd");
			l = formater.parse(ts);
		}
		catch (Throwable ignore)
		{

		}
		return l;
	}

	public static String format(Date date)
	{
		formater.applyPattern("yyyy-MM-dd");
		return formater.format(date);
	}

	public static String formatToSeconds(Date date)
	{
		formater.applyPattern("yyyy-MM-dd HH:mm:ss");
		return formater.format(date);
	}

	/**
	 * Returns null instead of throwing if formatting fails, for example on a null date.
	 */
	public static String format2CN(Date date)
	{
		String t = null;
		try
		{
			formater.applyPattern("yyyy年MM月dd日");
			t = formater.format(date);
		}
		catch (Throwable ignore)
		{

		}
		return t;

	}

	/**
	 * Compares only the leading yyyy-MM-dd part of time with today. The same day gives 刚刚, the
	 * previous day gives 昨天, and anything else gives the date text itself.
	 */
	public static String FormatMyconsultTime(String time)
	{
		Date d1 = null;
		Date d2 = null;
		// 当前日期
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// 时间对比
		try
		{
			d1 = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			d2 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		String moblieTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

		String str2;

		if (date.equals(moblieTime))
		{
			str2 = "刚刚";
		}
		else
		{
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d2);
			int d = c1.get(Calendar.DATE);
			// On the first of a month this sets DATE to 0, which the lenient Calendar resolves to
			// the last day of the previous month.
			c1.set(Calendar.DATE, d - 1);
			String str = new SimpleDateFormat("yyyy-MM-dd").format(c1.getTime());

			if (str.equals(moblieTime))
			{
				str2 = "昨天";
			}
			else
			{
				str2 = moblieTime;
			}

		}

		return str2;
	}

	/**
	 * null gives an empty string, and strings shorter than 10 characters come back unchanged.
	 * Longer strings must match yyyy-MM-dd HH:mm:ss or the result is null. A timestamp in a later
	 * year than now also gives null.
	 */
	public static String showMessageDate(String time)
	{
		String date = time;
		if (time == null)
		{
			date = "";
		}
		else if (time != null && time.length() >= 10)
		{
			Date date1 = new Date();
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date2 = null;
			try
			{
				date2 = format.parse(time);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			if (date2 == null)
			{
				date = null;
			}
			else
			{
				String d1 = format(date1);
				String d2 = format(date2);
				// Years come from the first four characters of the yyyy-MM-dd text.
				int nowYear = Integer.parseInt(d1.substring(0, 4));
				int postYear = Integer.parseInt(d2.substring(0, 4));
				if (nowYear - postYear > 0)
				{// 判断大于一年
					date = showOutYear(date2);
				}
				else if (nowYear - postYear == 0)
				{// 把date1 和 date2按照日历
					Calendar calendar1 = Calendar.getInstance();
					calendar1.setTime(date1);
					// 按照年月日时分秒来区分
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTime(date2);

					int nowMonth = calendar1.get(Calendar.MONTH);

					int postTimeMonth = calendar2.get(Calendar.MONTH);

					int nowday = calendar1.get(Calendar.DAY_OF_MONTH);

					int postDay = calendar2.get(Calendar.DAY_OF_MONTH);

					int nowweek = calendar1.get(Calendar.DAY_OF_WEEK);

					int postTimeWeek = calendar2.get(Calendar.DAY_OF_WEEK);

					// Differences are absolute, so a later date in the same year is measured the
					// same way as an earlier one.
					int monthNum = Math.abs(nowMonth - postTimeMonth);
					int dayNum = Math.abs(nowday - postDay);

					int weekNum = Math.abs(nowweek - postTimeWeek);
					date = null;
					if (monthNum > 1)
					{
						date = showOutweek(date2);
						// 超出一个月，用月和日期来显示
					}
					else if (monthNum == 1)
					{
						// Days left in the post's month plus today's day of month. Posted on the
						// 30th of a 31-day month and now the 2nd: 31 - 30 + 2 = 3, which selects
						// the weekday form.
						int spanDays = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH) - postDay + nowday;

						if (spanDays >= WEEK_LENGTH)
						{
							// 这个地方显示X月X日格式
							date = showOutweek(date2);

						}
						else if (spanDays < WEEK_LENGTH && spanDays > 1)
						{
							// 本周其他时间 ，根据周几几点几分的规则展示
							date = showIntWeekOutYerstary(date2);
						}
						else if (spanDays == 1)
						{
							// 昨天 根据昨天 几点几分
							date = showIntYerstary(date2);
						}
						else if (spanDays == 0)
						{
							// 当天
							date = showIntDay(date2);
						}

					}
					else if (monthNum == 0)
					{
						// Within the same month, the plain day difference picks the style: 7 or
						// more gives month and day, 2 to 6 gives weekday and time, 1 gives 昨天 and
						// time, and 0 gives the time alone.
						if (dayNum >= WEEK_LENGTH)
						{
							// 大于一个月，根据月份和时间显示
							date = showOutweek(date2);

						}
						else if (dayNum > 1 && dayNum < WEEK_LENGTH)
						{
							// 本周内 展示方法 = 根据周和几点几分显示
							date = showIntWeekOutYerstary(date2);
						}
						else if (dayNum == 1)
						{
							// 根据昨天 和 几点几分 显示
							date = showIntYerstary(date2);

						}
						else if (dayNum == 0)
						{
							// 当天
							date = showIntDay(date2);
						}

					}
				}
				else
				{
					date = null;
				}
			}
		}
		return date;
	}

	/**
	 * Serves both as seconds per minute and as minutes per hour.
	 */
	private static final int TIME_STEP = 60;

	private static final int WEEK_LENGTH = 7;
	/**
	 * Values match Calendar.DAY_OF_WEEK, which counts Sunday as 1.
	 */
	private static final int WEEK_SUNDAY = 1;
	private static final int WEEK_MONDAY = 2;
	private static final int WEEK_TUESDAY = 3;
	private static final int WEEK_WEDNESDAY = 4;
	private static final int WEEK_THIRSDAY = 5;
	private static final int WEEK_FRIDAY = 6;
	private static final int WEEK_SATURDAY = 7;

	private static final int STEP_ZERO = 0;
	private static final int STEP_ONE = 1;

	/**
	 * Returns null for any number outside 1 to 7.
	 */
	public static String weekDisplay(int weeknum)
	{
		String week = null;
		switch (weeknum)
		{
		case WEEK_MONDAY:
			week = "星期一";
			break;
		case WEEK_TUESDAY:
			week = "星期二";
			break;
		case WEEK_WEDNESDAY:
			week = "星期三";
			break;
		case WEEK_THIRSDAY:
			week = "星期四";
			break;
		case WEEK_FRIDAY:
			week = "星期五";
			break;
		case WEEK_SATURDAY:
			week = "星期六";
			break;
		case WEEK_SUNDAY:
			week = "星期天";
			break;
		}
		return week;
	}

	// 如果时间超出一年
	public static String showOutYear(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int showYear = chageNumber(year);
		int showMonth = chageNumber(month);
		int showDay = chageNumber(day);

		return showYear + " " + showMonth + "月" + showDay;
	}

	// 如果时间超出返回一个月
	public static String showOutweek(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int showMonth = chageNumber(month);
		int showDay = chageNumber(day);
		return showMonth + "月" + showDay;
	}

	// 本周内
	public static String showIntWeekOutYerstary(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int showHour = chageNumber(hour);
		String chageMinutes = chageMinutesNumber(minute);
		String chageWeek = weekDisplay(week);
		String showWeek = chageWeek + " " + showHour + ":" + chageMinutes;

		return showWeek;
	}

	// 昨天
	public static String showIntYerstary(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int showHour = chageNumber(hour);
		String chageMinutes = chageMinutesNumber(minute);
		String showYerstary = "昨天" + "  " + showHour + ":" + chageMinutes;
		return showYerstary;
	}
	
	/**
	 * Hour and padded minute only, e.g. 9:05.
	 */
	public static String showIntDay(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int showHour = chageNumber(hour);
		String chageMinutes = chageMinutesNumber(minute);
		String showDay = showHour + ":" + chageMinutes;
		return showDay;
	}

	/**
	 * Both branches return the number unchanged, because parsing its own decimal text gives the
	 * same int. So 5 stays 5, with no leading zero.
	 */
	public static int chageNumber(int number)
	{
		int result = 0;
		if (number < 10)
		{
			result = Integer.parseInt(String.valueOf(number));
		}
		else
		{
			result = number;
		}
		return result;
	}

	// 分钟不足两位时前面补零
	public static String chageMinutesNumber(int number)
	{
		String changeNum = null;
		String result = null;
		if (number >= 10)
		{
			changeNum = number + "";
			result = changeNum;
		}
		else
		{
			changeNum = "0";
			result = changeNum + number;
		}
		return result;
	}

	/**
	 * Needs the full yyyy-MM-dd HH:mm:ss form. A date-only string passes the length check but
	 * fails to parse, so null is returned after the stack trace.
	 */
	public static Date newDate(String stime)
	{
		if (stime == null || stime.length() < 10)
		{
			return null;
		}
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try
		{
			date = format.parse(stime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Only the leading yyyy-MM-dd is parsed; any text after it, such as a time, is ignored by
	 * DateFormat.parse.
	 */
	public static Date forDate(String stime)
	{
		if (stime == null || stime.length() < 10)
		{
			return null;
		}
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try
		{
			date = format.parse(stime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return date;
	}

	/*
	 * 返回时间 分:秒
	 */
	public static String changeSecondToTimer(int second)
	{
		String result = "00:00";
		if (second <= 0)
		{
			return result;
		}
		else
		{
			// 125 gives minute 2 and lastSeconds 5, shown as 2:05. Minutes are never padded, so
			// 3600 gives 60:00.
			int minute = second / 60;
			int lastSeconds = second - minute * 60;
			String tempSeconds = null;

			if (lastSeconds < 10 && lastSeconds > 0)
			{
				tempSeconds = "0" + lastSeconds;
			}
			else if (lastSeconds == 0)
			{
				tempSeconds = "00";
			}
			else if (lastSeconds >= 10)
			{
				tempSeconds = lastSeconds + "";
			}
			result = minute + ":" + tempSeconds;

		}

		return result;
	}

}
