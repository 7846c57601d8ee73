/*
 * A reusable title bar with a left back button, a center title with an optional trailing icon, a
 * right icon and a second right slot that shows either text or an icon. Each setter stores its
 * values in fields and calls apply, which returns early until initWidget has bound the views and
 * then calls apply itself. Clicks go to optional listener objects; the left button falls back to
 * finish(), and the second right icon goes to a SharedMoreListener.
 */
package com.talralin.market.fragment.title;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.listener.SharedMoreListener;

/**
 * 通用标题栏：左(返回)、中(标题)、右(图标)、右2(图标或文字)
 * setter 可以在视图创建之前调用：先保存，initWidget 时再应用
 */
public class TitleFragmentCommon extends TitleFragment {

	TextView qlk_id_titlebar_left_textview;
	TextView qlk_id_titlebar_center_textview;
	ImageView qlk_id_titlebar_right_imageview;
	ImageView qlk_id_titlebar_right2_imageview;
	TextView qlk_id_titlebar_right2_textview;

	/**
	 * With no setter called, these are false, null and 0, so apply hides the center, right and
	 * right2 views; the left view is never changed here.
	 */
	boolean center_show;
	String center_text;
	boolean center_drawable_show;
	int center_drawable;
	boolean right_show;
	int right_drawable;
	boolean right2_show;
	int right2_drawable;
	String right2_text;

	/**
	 * Each may be null, in which case onClick ignores that view; only the left view has a
	 * fallback.
	 */
	LeftListener left_listener;
	CenterListener center_listener;
	RightClickListener right_listener;
	Right2TextViewClickListener right2_textview_listener;
	SharedMoreListener shared_more_listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_bar_title_common);
	}

	@Override
	public void initWidget() {
		qlk_id_titlebar_left_textview = getViewById(R.id.qlk_id_titlebar_left_textview);
		qlk_id_titlebar_center_textview = getViewById(R.id.qlk_id_titlebar_center_textview);
		qlk_id_titlebar_right_imageview = getViewById(R.id.qlk_id_titlebar_right_imageview);
		qlk_id_titlebar_right2_imageview = getViewById(R.id.qlk_id_titlebar_right2_imageview);
		qlk_id_titlebar_right2_textview = getViewById(R.id.qlk_id_titlebar_right2_textview);
		// Runs after all five views are bound, so values stored earlier by setters show up now.
		apply();
	}

	@Override
	public void listener() {
		qlk_id_titlebar_left_textview.setOnClickListener(this);
		qlk_id_titlebar_center_textview.setOnClickListener(this);
		qlk_id_titlebar_right_imageview.setOnClickListener(this);
		qlk_id_titlebar_right2_imageview.setOnClickListener(this);
		qlk_id_titlebar_right2_textview.setOnClickListener(this);
	}

	/** 把保存的状态应用到视图，视图未创建时什么也不做 */
	private void apply() {
		// Only the center view is tested; it stands for all five because initWidget binds them
		// together before calling apply.
		if (qlk_id_titlebar_center_textview == null) {
			return;
		}
		setViewGone(center_show, qlk_id_titlebar_center_textview);
		qlk_id_titlebar_center_textview.setText(center_text);
		// The icon sits to the right of the title only while center_drawable_show is true;
		// otherwise 0 clears it.
		qlk_id_titlebar_center_textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				center_drawable_show ? center_drawable : 0, 0);

		// Example: setTitleRight(true, 0) still hides the icon, because a zero resource means no
		// image.
		setViewGone(right_show && right_drawable != 0, qlk_id_titlebar_right_imageview);
		if (right_drawable != 0) {
			qlk_id_titlebar_right_imageview.setImageResource(right_drawable);
		}

		// 有文字时显示文字，否则显示图标
		boolean right2_has_text = right2_text != null;
		// Example: setTitleRight2(true, icon, "保存") shows only the text; with null text the icon
		// shows if it is non-zero, and with show false neither appears.
		setViewGone(right2_show && right2_has_text, qlk_id_titlebar_right2_textview);
		qlk_id_titlebar_right2_textview.setText(right2_text);
		setViewGone(right2_show && !right2_has_text && right2_drawable != 0, qlk_id_titlebar_right2_imageview);
		if (right2_drawable != 0) {
			// The image is set even while hidden, so a later show uses it.
			qlk_id_titlebar_right2_imageview.setImageResource(right2_drawable);
		}
	}

	public void setTitleCenter(boolean show, String text) {
		center_show = show;
		center_text = text;
		apply();
	}

	public void setTitleCenterRightDrawable(boolean show, int drawable) {
		center_drawable_show = show;
		center_drawable = drawable;
		apply();
	}

	public void setTitleRight(boolean show, int drawable) {
		right_show = show;
		right_drawable = drawable;
		apply();
	}

	/**
	 * Pass null text to put the icon in this slot instead of text.
	 */
	public void setTitleRight2(boolean show, int drawable, String text) {
		right2_show = show;
		right2_drawable = drawable;
		right2_text = text;
		apply();
	}

	/** 视图创建之前为 null */
	public TextView getQlk_id_titlebar_center_textview() {
		return qlk_id_titlebar_center_textview;
	}

	public void setSharedMoreListener(SharedMoreListener shared_more_listener) {
		this.shared_more_listener = shared_more_listener;
	}

	/** 不设置时，左侧返回关闭当前Activity */
	public void setLeft_listener(LeftListener left_listener) {
		// Setting it replaces the finish() fallback entirely.
		this.left_listener = left_listener;
	}

	public void setCenter_listener(CenterListener center_listener) {
		this.center_listener = center_listener;
	}

	public void setOnRightClickListener(RightClickListener right_listener) {
		this.right_listener = right_listener;
	}

	public void setOnRight2TextViewClickListener(Right2TextViewClickListener right2_textview_listener) {
		this.right2_textview_listener = right2_textview_listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qlk_id_titlebar_left_textview:
			if (left_listener != null) {
				left_listener.leftClick();
			} else {
				finish();
			}
			break;
		case R.id.qlk_id_titlebar_center_textview:
			if (center_listener != null) {
				center_listener.centerClick();
			}
			break;
		case R.id.qlk_id_titlebar_right_imageview:
			if (right_listener != null) {
				right_listener.onRightClickListener();
			}
			break;
		case R.id.qlk_id_titlebar_right2_imageview:
			if (shared_more_listener != null) {
				// Unlike the other slots, this listener receives the clicked view itself.
				shared_more_listener.onClick(v);
			}
			break;
		case R.id.qlk_id_titlebar_right2_textview:
			if (right2_textview_listener != null) {
				right2_textview_listener.onRight2TextViewClick();
			}
			break;
		default:
			break;
		}
	}

	public interface LeftListener {
		void leftClick();
	}

	public interface CenterListener {
		void centerClick();
	}

	public interface RightClickListener {
		void onRightClickListener();
	}

	public interface Right2TextViewClickListener {
		void onRight2TextViewClick();
	}
}
