// Stand-in for xUtils 2's PauseOnScrollListener (not served by any registry): pauses the image
// loading of a list while it scrolls or flings, through Universal Image Loader's listener for the
// shared loader that BitmapUtils loads with.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends
		com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
