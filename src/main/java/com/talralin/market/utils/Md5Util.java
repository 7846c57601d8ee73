/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as hex.
 */
package com.talralin.market.utils;

import java.security.MessageDigest;

public class Md5Util {

	/** 32位小写十六进制的md5 */
	public static String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff stops negative bytes from sign-extending; %02x pads, so 0x0a gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked errors, and a null input, come out as RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
