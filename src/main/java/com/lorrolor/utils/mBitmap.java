/*
 * Both methods pass their arguments unchanged to ImageUtils, so any change there changes these
 * results too.
 */
package com.lorrolor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

/** 选图、拍照后取缩略图，与 ImageUtils 同样的读法 */
public class mBitmap {

	public static BitmapFactory.Options getOptions(String path) {
		return ImageUtils.getOptions(path);
	}

	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options,
			int width, int height) throws FileNotFoundException {
		return ImageUtils.getBitmapByPath(path, options, width, height);
	}
}
