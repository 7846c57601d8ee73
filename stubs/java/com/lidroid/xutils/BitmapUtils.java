// Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads images through the
// shared Universal Image Loader, with the caching and placeholder images configured here. The
// loader's own disk cache is used, so the cache path is not read.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

	private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

	public BitmapUtils(Context context, String diskCachePath) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void configDiskCacheEnabled(boolean enabled) {
		options.cacheOnDisk(enabled);
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		options.cacheInMemory(enabled);
	}

	public void configDefaultLoadingImage(int resId) {
		options.showImageOnLoading(resId);
	}

	public void configDefaultLoadFailedImage(int resId) {
		options.showImageOnFail(resId);
	}

	public void display(ImageView container, String uri) {
		ImageLoader.getInstance().displayImage(uri, container, options.build());
	}
}
