/*
 * Adds an 8dp spacer header in the constructor, so every instance carries it before any adapter is
 * set.
 */
package com.lorrolor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 聊天列表：带一个固定的头部（不可点），所以数据从 position 1 开始
 * （Listservice 用 position-1，Chat 用 size()==lastVisiblePosition 判断到底）。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (8 * context.getResources().getDisplayMetrics().density)));
		// With null data and isSelectable false, the header cannot be clicked or selected. It
		// still takes position 0 in click positions.
		addHeaderView(header, null, false);
	}
}
