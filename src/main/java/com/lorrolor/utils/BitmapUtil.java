/*
 * Saves a bitmap as a quality-100 JPEG in a lorrolor folder on external storage and returns its
 * absolute path; write errors reach the caller as IOException.
 */
package com.lorrolor.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 把图片存成 JPEG（外部存储 lorrolor 目录，文件名 name_时间.jpg），返回绝对路径。
	 */
	public static String saveImg(Bitmap bitmap, String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "lorrolor");
		// The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
		// below throws FileNotFoundException.
		dir.mkdirs();
		// The millisecond suffix keeps repeated saves under one name apart, but two saves in the
		// same millisecond would use the same file.
		File file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// The stream is closed even when compress or flush throws.
			out.close();
		}
		return file.getAbsolutePath();
	}
}
