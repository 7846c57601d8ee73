/*
 * Shows a swipeable row of images from a list of JsonBean items handed in through setData, reading
 * each image address from the item field whose name setData receives under TAG_URL. The inner
 * adapter builds one ImageView per page, tags it with its position and routes its clicks to
 * onClick, which passes the position to the optional OnImageClickListener. initWidget attaches the
 * adapter once, using whatever setData stored by then.
 */
package com.talralin.market.fragment.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.imageloader.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播
 * setData 传入的 JsonBean：TAG_LIST 下是图片项列表，TAG_URL 下是每项中图片地址的 key
 */
public class ViewPagerFragment extends BaseFragment {

	public static String TAG_LIST = "viewpager_list";
	public static String TAG_URL = "viewpager_url";

	ViewPager qlk_id_viewpager;
	List<JsonBean> list = new ArrayList<JsonBean>();
	String url_key;
	OnImageClickListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_viewpager);
	}

	public void setData(JsonBean bean) {
		List<JsonBean> beans = bean.getList(TAG_LIST);
		// A missing list becomes an empty one, giving zero pages instead of a null list in
		// getCount.
		list = beans != null ? beans : new ArrayList<JsonBean>();
		// This holds a key name, not an address.
		url_key = bean.getString(TAG_URL);
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void initWidget() {
		qlk_id_viewpager = getViewById(R.id.qlk_id_viewpager);
		qlk_id_viewpager.setAdapter(new ImageAdapter());
	}

	@Override
	public void listener() {
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The tag is the page position set in instantiateItem, so it indexes the caller's list
			// directly.
			listener.onImageClickListener((Integer) v.getTag());
		}
	}

	@Override
	public void noNetRefresh() {
	}

	class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by the ImageView that instantiateItem returned for it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setTag(position);
			image.setOnClickListener(ViewPagerFragment.this);
			// The address comes from the item field named by url_key.
			MyApplication.base_imageloader.displayImage(list.get(position).getString(url_key), image,
					ImageLoaderHelper.getDisplayImageOptions());
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The pager calls this for pages it drops, so only the pages it keeps stay in the
			// container.
			container.removeView((View) object);
		}
	}

	public interface OnImageClickListener {
		void onImageClickListener(int position);
	}
}
