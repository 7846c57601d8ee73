/*
 * A RelativeLayout that passes each size change to one optional listener after the normal
 * handling, so a screen can react when its height shrinks or grows.
 */
package com.talralin.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化时回调（软键盘弹出/收起会改变高度）
 */
public class KeyBoardLayout extends RelativeLayout {

	private OnResizeListener listener;

	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
