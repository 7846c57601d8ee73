/*
 * Keeps the emoji list in a singleton: getFileText loads it through FileUtils.getEmojiFile and
 * getFaces hands out copies. Both lock the list, so a reload on a worker thread never interleaves
 * with a read on the UI thread.
 */
package com.lorrolor.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情表：从表情文件读出的表情字符（每行一个），供表情面板选择。
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;
	private final List<String> faces = new ArrayList<String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 读表情文件，在子线程调用 */
	public void getFileText(Context context) {
		List<String> lines = FileUtils.getEmojiFile(context);
		// A null result keeps the previously loaded list unchanged.
		if (lines == null) {
			return;
		}
		synchronized (faces) {
			faces.clear();
			for (String line : lines) {
				// Blank lines are skipped and entries are trimmed, so " x " is stored as "x".
				if (line.trim().length() > 0) {
					faces.add(line.trim());
				}
			}
		}
	}

	public List<String> getFaces() {
		synchronized (faces) {
			// Returns a copy, so a later reload never changes a list already handed out. Before
			// the first load the list is empty.
			return new ArrayList<String>(faces);
		}
	}
}
