/*
 * Changes only how the grid is measured; scrolling, adapters and layout stay those of GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在可滚动页面里的GridView：按全部内容测量高度，显示所有行，自身不滚动
 */
public class GridViewForIn extends GridView {

	public GridViewForIn(Context context) {
		super(context);
	}

	public GridViewForIn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its top two bits for the mode, so Integer.MAX_VALUE >> 2 is a very
		// large size that still fits. AT_MOST with it lets the grid lay out every row.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
