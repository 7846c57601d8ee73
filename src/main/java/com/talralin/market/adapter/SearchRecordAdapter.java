/*
 * Adapts search-history records for a list widget, one row per SearchRecordBean showing its
 * keyword; update swaps in a new list and a null list shows as empty.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.bean.SearchRecordBean;

import java.util.List;

/**
 * 搜索历史，每行显示关键字
 */
public class SearchRecordAdapter extends BaseAdapter {
	private Context context;
	private List<SearchRecordBean> list;

	public SearchRecordAdapter(Context context, List<SearchRecordBean> list, ImageLoader imageloader) {
		this.context = context;
		this.list = list;
	}

	/** list 可以为 null */
	public void update(List<SearchRecordBean> list) {
		// Only the reference changes; the rows redraw once notifyDataSetChanged is called on this
		// adapter.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A layout is inflated only when the widget has no recycled row to give back; either
			// way the keyword text is set afresh for this position.
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_search_record_item, null);
		}
		((TextView) convertView.findViewById(R.id.qlk_id_search_record_keyword)).setText(list.get(position).getKey_word());
		return convertView;
	}
}
