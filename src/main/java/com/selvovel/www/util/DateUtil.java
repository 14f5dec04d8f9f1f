/*
 * Formats and parses with a new SimpleDateFormat on each call, and builds start-of-month and
 * start-of-quarter strings from the current time in the default time zone.
 */
package com.selvovel.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	public static final String PATTEN_DAY = "yyyy-MM-dd";
	public static final String PATTEN_SECOND = "yyyy-MM-dd HH:mm:ss";

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date) {
		return formatDate(date, PATTEN_SECOND);
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	/** 本月(last为true时上月)第一天 */
	public static String getMonthFirstDay(boolean last) {
		Calendar c = Calendar.getInstance();
		if (last) {
			c.add(Calendar.MONTH, -1);
		}
		// The month moves back before the day is set to 1, so a run late in a month still lands on
		// the intended month's first day.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return formatDate(c.getTime(), PATTEN_DAY);
	}

	/** 本季度第一天 */
	public static String getCurrentQuarterStartTime() {
		Calendar c = Calendar.getInstance();
		// Integer division rounds the zero-based month down to 0, 3, 6 or 9; August (7) becomes 6,
		// July.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return formatDate(c.getTime(), PATTEN_DAY);
	}

	/** after是否晚于before */
	public static boolean isBig(String before, String after, String pattern) throws ParseException {
		// Equal times give false, and either string failing to parse throws ParseException.
		return parseDate(after, pattern).after(parseDate(before, pattern));
	}
}
