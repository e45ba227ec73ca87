/*
 * Wraps SimpleDateFormat parsing so callers get a nullable Date instead of a checked exception.
 */
package com.obrenor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
	/**
	 * 解析yyyy-MM-dd HH:mm:ss格式的日期，s为null或无法解析时返回null
	 */
	public static Date parseDateLongFormat(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Parsing stops at the end of the pattern, so trailing text is ignored. Lenient
			// parsing is the default, so a field out of range rolls over; for example, month 13
			// becomes January of the next year.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
