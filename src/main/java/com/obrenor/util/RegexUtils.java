/*
 * Gives small java.util.regex helpers that compile the given pattern on each call. Both removal
 * methods share one private routine, which keeps a null input as null.
 */
package com.obrenor.util;

import java.util.regex.Pattern;

/**
 * 正则表达式工具
 */
public class RegexUtils {
	/**
	 * s中是否有与regex匹配的部分
	 */
	public static boolean matches(String s, String regex) {
		// find() succeeds on a match anywhere in s, unlike String.matches, which needs the whole
		// text to match. A null s throws NullPointerException.
		return Pattern.compile(regex).matcher(s).find();
	}

	/**
	 * 去掉s中所有与regex匹配的部分，s为null时返回null
	 */
	public static String exceptMatches(String s, String regex) {
		return exceptMatches(s, Pattern.compile(regex));
	}

	/**
	 * 同exceptMatches，不区分大小写
	 */
	public static String exceptMatchesIgnoreCase(String s, String regex) {
		return exceptMatches(s, Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
	}

	private static String exceptMatches(String s, Pattern pattern) {
		// Each non-overlapping match is replaced by nothing; for example, "a1b22" with the pattern
		// \d gives "ab".
		return s == null ? null : pattern.matcher(s).replaceAll("");
	}
}
