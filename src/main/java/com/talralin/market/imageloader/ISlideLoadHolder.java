package com.talralin.market.imageloader;

import android.widget.ImageView;

/**
 * 列表项的ViewHolder：第 i 个 ImageView 显示 getUrl(position)[i]
 */
public interface ISlideLoadHolder {
	ImageView[] getImageView();

	String[] getUrl(int position);

	int getCount();
}
