/*
 * Shows a swipeable full-screen image gallery. The string array extra MyConfig.GALLERY_URLS
 * becomes the page list, and the pager opens at the int extra MyConfig.GALLERY_CURRENT_POSITION.
 * The inner adapter builds one ImageView per page on demand and hands its url to the shared image
 * loader. It removes that view again when the pager drops the page.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.imageloader.ImageLoaderHelper;

/**
 * 查看大图: the images at MyConfig.GALLERY_URLS (http urls or local absolute paths), opening at
 * MyConfig.GALLERY_CURRENT_POSITION.
 */
public class GalleryFileActivity extends BaseActivity {

	private String[] urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity.onCreate calls initWidget,
		// which looks up the pager inside this layout.
		setContentView(R.layout.qlk_l_activity_gallery);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initWidget() {
		urls = getIntent().getStringArrayExtra(MyConfig.GALLERY_URLS);
		// A missing extra becomes an empty array, so getCount returns 0 instead of failing on
		// null.
		if (urls == null) {
			urls = new String[0];
		}
		ViewPager viewpager = (ViewPager) findViewById(R.id.qlk_id_gallery_viewpager);
		viewpager.setAdapter(new GalleryAdapter());
		viewpager.setCurrentItem(getIntent().getIntExtra(MyConfig.GALLERY_CURRENT_POSITION, 0));
	}

	@Override
	public void listener() {
	}

	@Override
	public void onClick(View v) {
	}

	class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageview = new ImageView(GalleryFileActivity.this);
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = urls[position];
			// a local absolute path is shown through its file uri
			if (url != null && url.startsWith("/")) {
				url = "file://" + url;
			}
			MyApplication.base_imageloader.displayImage(url, imageview, ImageLoaderHelper.getDisplayImageOptions());
			container.addView(imageview);
			// The ImageView itself is the page key, which is why isViewFromObject compares by
			// identity and destroyItem can cast the key back to a View.
			return imageview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
