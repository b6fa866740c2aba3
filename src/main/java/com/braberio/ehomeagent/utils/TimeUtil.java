/*
 * Formats, parses and converts date strings with a new SimpleDateFormat on each call. A parse
 * failure prints a stack trace and yields null. date2TimeStamp turns that null into an empty
 * string, while StrToStr and the month shifters return it as null.
 */
package com.braberio.ehomeagent.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	private static final String DEFAULT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return getCurrentTime(DEFAULT);
	}

	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** 时间字符串转Unix时间戳（秒） */
	public static String date2TimeStamp(String date, String format) {
		Date d = StrToDate(date, format);
		// getTime is in milliseconds, and integer division truncates to whole seconds, so 1500 ms
		// gives "1".
		return d == null ? "" : String.valueOf(d.getTime() / 1000);
	}

	public static String DateToStr(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** format为null时按yyyy-MM-dd HH:mm:ss解析，失败返回null */
	public static Date StrToDate(String str, String format) {
		try {
			return new SimpleDateFormat(format == null ? DEFAULT : format).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String StrToStr(String str, String from, String to) {
		Date d = StrToDate(str, from);
		return d == null ? null : DateToStr(d, to);
	}

	/** 加一个月，返回yyyy-MM-dd HH:mm:ss */
	public static String addMonth(String str) {
		return shiftMonth(str, 1);
	}

	/** 减一个月，返回yyyy-MM-dd HH:mm:ss */
	public static String subMonth(String str) {
		return shiftMonth(str, -1);
	}

	private static String shiftMonth(String str, int n) {
		// Only a leading yyyy-MM-dd is parsed and any time part is ignored, so results always end
		// in 00:00:00. For example, "2020-01-31 10:00" plus one month gives "2020-02-29 00:00:00",
		// because Calendar clamps the day to the end of the month.
		Date d = StrToDate(str, "yyyy-MM-dd");
		if (d == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, n);
		return DateToStr(c.getTime(), DEFAULT);
	}
}
