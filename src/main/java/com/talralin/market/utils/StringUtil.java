/*
 * String checks: drop the last character, blank after trimming, and phone number form.
 */
package com.talralin.market.utils;

public class StringUtil {

	/** 去掉最后一个字符(如末尾的逗号), 空串原样返回 */
	public static String getStringWithoutLast(String str) {
		if (str == null || str.length() == 0) {
			// null is also returned unchanged.
			return str;
		}
		return str.substring(0, str.length() - 1);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11位手机号 */
	public static boolean isPhoneNum(String str) {
		// The whole string must be 1 plus ten digits, so "13800000000" passes and "+8613800000000"
		// fails.
		return str != null && str.matches("1\\d{10}");
	}
}
