/*
 * Lists category names in rows one third of the screen wide and highlights the row at choiceIndex
 * with a white background. getView inflates a row only when no recycled view is given and caches
 * its name view in a tagged holder. Because both branches set background and text colour, a
 * recycled row always shows the state of its new position.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.application.MyApplication;
import com.talralin.market.model.CategoryModel;

import java.util.ArrayList;

public class WB_CategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CategoryModel> mCategoryList;
	private CategoryItemClickListener mItemSelectedListener;
	private int mCurrentSelectedIndex, mPreviousSelectedIndex;// 当前的选择的分类
	private Context mCtx;
	/**
	 * Position drawn as selected. It is 0 at start and after cleanChoiceIndex, and a change shows
	 * only after the list redraws.
	 */
	private int choiceIndex = 0;

	public void setChoiceIndex(int choiceIndex) {
		this.choiceIndex = choiceIndex;
	}

	public void cleanChoiceIndex() {
		choiceIndex = 0;
	}

	public WB_CategoryAdapter(Context ctx, ArrayList<CategoryModel> categoryModels) {
		mCtx = ctx;
		mCategoryList = categoryModels;
		mCurrentSelectedIndex = 0;
		mPreviousSelectedIndex = 0;
	}

	@Override
	public int getCount() {
		// There is no null check, so the constructor's list must not be null.
		return mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			inflater = LayoutInflater.from(mCtx);
			convertView = inflater.inflate(R.layout.search_category_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CategoryModel category = mCategoryList.get(position);
		// The width is set on each bind; with a px_width of 1080 each name is 360 pixels wide.
		viewHolder.nameTv.setWidth(MyApplication.px_width / 3);
		viewHolder.nameTv.setText(category.getName());
		// Reset on every bind, so the name view's tag always matches the row it currently shows.
		viewHolder.nameTv.setTag(position);
		if (position == choiceIndex) {
			viewHolder.nameTv.setBackgroundColor(Color.WHITE);
			viewHolder.nameTv.setTextColor(Color.parseColor("#666666"));
		} else {
			viewHolder.nameTv.setBackgroundColor(Color.parseColor("#eaeaeb"));
			viewHolder.nameTv.setTextColor(Color.parseColor("#333333"));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;

		ViewHolder(View parent) {
			nameTv = (TextView) parent.findViewById(R.id.searchCategoryListItem_name_tv);
		}
	}

	public void setOnCategoryItemClickListener(CategoryItemClickListener listener) {
		mItemSelectedListener = listener;
	}

	/**
	 * 商品大类点击选择回调方法
	 */
	public interface CategoryItemClickListener {
		void onCategoryItemClick(int position);
	}
}
