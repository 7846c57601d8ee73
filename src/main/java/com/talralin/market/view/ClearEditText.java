/*
 * Shows a clear icon in the right compound-drawable slot whenever the field holds text, and
 * empties the field when a touch is released over that icon. The view is its own TextWatcher, so
 * every edit updates the icon once the text has changed.
 */
package com.talralin.market.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talralin.market.R;

/**
 * 有内容时右侧显示清除图标，点击图标清空
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable clear_drawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear_drawable = getResources().getDrawable(R.drawable.qlk_d_clear_edit);
		// Bounds must be set by hand because setCompoundDrawables draws each drawable at the
		// bounds it already has.
		clear_drawable.setBounds(0, 0, clear_drawable.getIntrinsicWidth(), clear_drawable.getIntrinsicHeight());
		addTextChangedListener(this);
		// The super constructor sets any text from the layout's attributes before the watcher is
		// added, so the icon's first state is set here.
		showClear(length() > 0);
	}

	private void showClear(boolean show) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one, at index 2.
		setCompoundDrawables(drawables[0], drawables[1], show ? clear_drawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void afterTextChanged(Editable s) {
		showClear(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
