/*
 * Formats a count of seconds as days, hours, minutes and seconds.
 */
package com.talralin.market.utils;

public class DataUtil {

	/** 剩余秒数 -> "x天xx时xx分xx秒" */
	public static String getTime(long seconds) {
		// E.g. 90061 gives 1 day with 3661 left, so "1天01时01分01秒".
		long day = seconds / 86400;
		long hour = seconds % 86400 / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return String.format("%d天%02d时%02d分%02d秒", day, hour, minute, second);
	}
}
