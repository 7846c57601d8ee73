/*
 * Adapts a list of JsonBean rows for a list widget, showing each row's "name" string in one text
 * view; update swaps in another list.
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
import com.talralin.market.bean.JsonBean;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

/**
 * 省、市、区列表，每行显示 "name"
 */
public class AddressCityAdapter extends BaseAdapter {
	private Context context;
	private List<JsonBean> list;

	public AddressCityAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only the reference is replaced; the widget shows the new rows once notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void update(List<JsonBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget draws no rows.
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
			// A row layout is inflated only when no recycled view is handed in; a recycled row
			// just gets its name text rewritten.
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_address_city_item, null);
		}
		((TextView) convertView.findViewById(R.id.qlk_id_address_city_name)).setText(list.get(position).getString("name"));
		return convertView;
	}
}
