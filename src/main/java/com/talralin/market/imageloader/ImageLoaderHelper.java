/*
 * Builds Universal Image Loader settings: display options that cache in memory and on disk and
 * decode to RGB_565, and a configuration that uses them as defaults with an unlimited disk cache
 * in the given directory. getInitedImageLoader initializes the process-wide ImageLoader singleton
 * with a configuration and returns it.
 */
package com.talralin.market.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * UniversalImageLoader的配置
 */
public class ImageLoaderHelper {

	public static DisplayImageOptions getDisplayImageOptions() {
		// RGB_565 stores two bytes per pixel and drops alpha.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context, File cacheDir) {
		return new ImageLoaderConfiguration.Builder(context).diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(getDisplayImageOptions()).build();
	}

	public static ImageLoader getInitedImageLoader(ImageLoaderConfiguration configuration) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		return imageLoader;
	}
}
