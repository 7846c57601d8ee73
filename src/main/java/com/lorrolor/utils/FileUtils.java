/*
 * Reads the bundled asset named emoji into a list with one string per line, decoded as UTF-8, and
 * logs how many lines it read. An I/O failure while opening or reading is caught, and the method
 * returns null rather than throwing, so callers must check for null before using the list.
 */
package com.lorrolor.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	public static List<String> getEmojiFile(Context context) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets()
					.open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					list.add(line);
				}
			} finally {
				// The finally block closes the reader, and with it the asset stream, even when a
				// read fails partway through.
				br.close();
			}
			Log.e("", ":" + list.size());
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
