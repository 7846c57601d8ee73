/*
 * Reads a whole input stream into a byte array and exposes the system file and line separators,
 * with "/" and "\n" as fallbacks.
 */
package com.talralin.market.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	public static final String FILE_SEPARATOR = System.getProperty("file.separator", "/");
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	public static byte[] toBytesByInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until read returns -1, then closes the stream for the caller.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
