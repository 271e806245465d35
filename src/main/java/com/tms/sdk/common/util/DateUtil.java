package com.tms.sdk.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the SDK keeps them: yyyyMMddHHmmss, yyyyMMdd (day) and HHmmss (time).
 */
public class DateUtil {
	private static final String DATE = "yyyyMMddHHmmss";
	private static final String DAY = "yyyyMMdd";
	private static final String TIME = "HHmmss";
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	private static String now(String pattern) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the digits ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	private static Date parse(String pattern, String str) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(str);
		} catch (ParseException e) {
			// Unparseable text surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public static String getNowDate() {
		return now(DATE);
	}

	public static String getNowDateMo() {
		return now(DAY);
	}

	public static String getNowTime() {
		return now(TIME);
	}

	/**
	 * True when day a (yyyyMMdd) is after day b.
	 */
	public static boolean isDateAfter(String a, String b) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
		// Throws ParseException when either day cannot be parsed; equal days give false.
		return format.parse(a).after(format.parse(b));
	}

	/**
	 * Days from one day (yyyyMMdd) to another.
	 */
	public static long diffOfDate(String from, String to) {
		// Rounding absorbs days of 23 or 25 hours. For example, a 23-hour day gives 0.958, which
		// rounds to 1.
		return Math.round((parse(DAY, to).getTime() - parse(DAY, from).getTime()) / (double) DAY_MILLIS);
	}

	/**
	 * Milliseconds from time t1 to time t2 (HHmmss) of the given day.
	 */
	public static long diffOfTime(String t1, String t2, String date) {
		// date plus time makes a yyyyMMddHHmmss value. A t2 before t1 gives a negative result, for
		// example 120000 to 113000 gives -1800000.
		return parse(DATE, date + t2).getTime() - parse(DATE, date + t1).getTime();
	}

	public static String getTomorrowDate(String day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(DAY, day));
		// Calendar rolls over months and years, so the last day of a month is followed by the
		// first of the next.
		calendar.add(Calendar.DATE, 1);
		return new SimpleDateFormat(DAY, Locale.US).format(calendar.getTime());
	}

	public static String getMillisecondsToDate(long millis) {
		return new SimpleDateFormat(DATE, Locale.US).format(new Date(millis));
	}

	/**
	 * The time shown in the custom notification layouts.
	 */
	public static String getNotificationWhenTime() {
		// Uses the device's locale and time zone, unlike the fixed US patterns above.
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
	}

	/**
	 * True when now lies between the start and end times of the day; a start after the end spans midnight.
	 */
	public static boolean isDoNotDisturb(Date start, Date end, Date now) {
		// Full Date values are compared, so start, end and now must fall on the same day. Both
		// bounds count as inside.
		if (start.before(end)) {
			return !now.before(start) && !now.after(end);
		}
		// Across midnight, for example 22:00 to 07:00, both 23:00 and 06:00 are inside and 12:00
		// is not. Equal start and end put every moment inside.
		return !now.before(start) || !now.after(end);
	}
}
