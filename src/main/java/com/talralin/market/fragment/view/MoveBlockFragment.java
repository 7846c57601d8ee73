/*
 * Builds a row of equal-width tabs from contents when the view is created and moves a selection
 * highlight between them. setContents must run before that, since only initWidget builds the tabs.
 * allMove updates each label's selected state, color, block and arrow, and callers may use it
 * without firing the listener. A tap selects a tab, or flips is_current_down on the tab already
 * selected, then redraws and reports the position.
 */
package com.talralin.market.fragment.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;

/**
 * 平移块：一排标签，选中的标签下显示色块
 * 再次点击已选中的标签时切换 is_current_down（配合 setDrawable 显示升降序箭头）
 */
public class MoveBlockFragment extends BaseFragment {

	LinearLayout qlk_id_move_block_layout;
	TextView[] labels;
	View[] blocks;

	/**
	 * Empty by default, giving a row with no tabs.
	 */
	String[] contents = new String[0];
	float text_size;
	boolean show_block = true;
	/**
	 * The selected tab index, set by setInitSelected before creation and by allMove afterwards.
	 */
	int selected;
	int down_drawable;
	int up_drawable;
	OnClickMoveListener listener;

	/** true 为降序 */
	public boolean is_current_down = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_move_block);
	}

	/**
	 * @param text_size 标签字号(sp)，0 为默认
	 * @param show_block 是否显示选中色块
	 */
	public void setContents(String[] contents, float text_size, boolean show_block) {
		this.contents = contents;
		this.text_size = text_size;
		this.show_block = show_block;
	}

	public void setInitSelected(int position) {
		selected = position;
	}

	/** 选中标签右侧的降序/升序箭头 */
	public void setDrawable(int down_drawable, int up_drawable) {
		this.down_drawable = down_drawable;
		this.up_drawable = up_drawable;
	}

	public void setOnClickMoveListener(OnClickMoveListener listener) {
		this.listener = listener;
	}

	@Override
	public void initWidget() {
		qlk_id_move_block_layout = getViewById(R.id.qlk_id_move_block_layout);
		labels = new TextView[contents.length];
		blocks = new View[contents.length];
		for (int i = 0; i < contents.length; i++) {
			// Inflated without attaching; the width 0 and weight 1 below give every tab an equal
			// share of the row.
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.qlk_l_item_move_block, qlk_id_move_block_layout, false);
			labels[i] = (TextView) item.findViewById(R.id.qlk_id_move_block_label);
			blocks[i] = item.findViewById(R.id.qlk_id_move_block_block);
			labels[i].setText(contents[i]);
			labels[i].setGravity(Gravity.CENTER);
			if (text_size > 0) {
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
			}
			// The index stored here is what onClick reads back.
			item.setTag(i);
			qlk_id_move_block_layout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// An out-of-range index matches no tab, leaving every label unselected.
		allMove(selected);
	}

	@Override
	public void listener() {
		// Attaches to the tab items added in initWidget; with no items it attaches nothing.
		for (int i = 0; i < qlk_id_move_block_layout.getChildCount(); i++) {
			qlk_id_move_block_layout.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// Example: with tab 1 selected, tapping 1 again flips the order; tapping 2 resets it to
		// descending.
		if (position == selected) {
			is_current_down = !is_current_down;
		} else {
			is_current_down = true;
		}
		allMove(position);
		if (listener != null) {
			listener.onClickMoveListener(position);
		}
	}

	/** 把色块移到 position，不回调监听 */
	public void allMove(int position) {
		selected = position;
		// Before initWidget only selected is stored, and initWidget applies it later.
		if (labels == null) {
			return;
		}
		for (int i = 0; i < labels.length; i++) {
			boolean is_selected = i == position;
			labels[i].setSelected(is_selected);
			labels[i].setTextColor(getResources().getColor(is_selected ? R.color.framework_selected : R.color.framework_text));
			setViewVisible(show_block && is_selected, blocks[i]);
			// If setDrawable was never called both arrows are 0, so no arrow is drawn.
			int arrow = is_current_down ? down_drawable : up_drawable;
			labels[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, is_selected ? arrow : 0, 0);
		}
	}

	@Override
	public void noNetRefresh() {
	}

	public interface OnClickMoveListener {
		void onClickMoveListener(int position);
	}
}
