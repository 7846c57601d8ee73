/*
 * Pauses the shared image loader while a list flings and resumes it on every other scroll state,
 * idle or touch scrolling.
 */
package com.talralin.market.imageloader;

import android.widget.AbsListView;

import com.talralin.market.application.MyApplication;

/**
 * 列表快速滑动时暂停图片加载，停下后继续
 */
public class ScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			MyApplication.base_imageloader.pause();
		} else {
			MyApplication.base_imageloader.resume();
		}
	}

	/**
	 * Only state changes matter; positions are not used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
