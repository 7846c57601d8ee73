/*
 * Loads images in two steps: getOptions decodes only the dimensions, and getBitmapByPath uses them
 * to pick a power-of-two sample size before decoding the pixels.
 */
package com.lorrolor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

	/** 只读图片的宽高 */
	public static BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
		// outHeight, which are -1 if the file cannot be decoded.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/** 按 2 的倍数缩小到不小于 width x height 后读出图片 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options,
			int width, int height) throws FileNotFoundException {
		// A missing file throws FileNotFoundException here, before any decoding.
		FileInputStream in = new FileInputStream(path);
		// Null options decode the image at full size.
		if (options != null) {
			int sample = 1;
			// For a 4000x3000 image and a 1000x700 target: at sample 1 the halved size 2000x1500
			// fits, so sample becomes 2. At 2, 1000x750 fits, so it becomes 4. At 4, 500 is below
			// 1000, so the loop stops and the image decodes at 1000x750.
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		try {
			// A failure to close is ignored, because the bitmap has already been decoded.
			in.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
}
