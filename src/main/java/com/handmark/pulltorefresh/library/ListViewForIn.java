/*
 * Changes only how the list is measured; it can be created only from XML, through the AttributeSet
 * constructor.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在可滚动页面里的ListView：按全部内容测量高度，显示所有行，自身不滚动
 */
public class ListViewForIn extends ListView {

	public ListViewForIn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height that still fits the MeasureSpec size bits, so every row gets
		// measured.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
