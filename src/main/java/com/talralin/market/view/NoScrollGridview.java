/*
 * Adds nothing to GridViewForIn beyond the constructor that layout inflation calls.
 */
package com.talralin.market.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.GridViewForIn;

/**
 * 不滚动、显示全部行的GridView，同 GridViewForIn
 */
public class NoScrollGridview extends GridViewForIn {

	public NoScrollGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
