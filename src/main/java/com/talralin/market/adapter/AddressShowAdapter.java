/*
 * Shows each address JsonBean as a row with consignee, phone and a combined address line, and
 * marks the default address with a prefix and a grey background. Each row's edit label is tagged
 * with the row's position in getView. onClick reads that tag back to pick the bean from the same
 * list and open the add/modify activity with it. The list and the position tags therefore have to
 * stay in step.
 */
package com.talralin.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.activity.AddressAddModfyActivity;
import com.talralin.market.bean.AddressBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.content.AddressShowFragment;
import com.talralin.market.fragment.content.OrderConfirmFragment;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

/**
 * 地址管理adapter
 */
public class AddressShowAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<JsonBean> list;
	/**
	 * bean and holder are shared fields that each getView call overwrites; they hold no per-row
	 * state between calls.
	 */
	private JsonBean bean;
	private ViewHolder holder;
	private ScrollListener listener;

	public AddressShowAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
	}

	public List<JsonBean> getList() {
		return list;
	}

	/**
	 * Only swaps the backing list; rows are not redrawn until the caller notifies the adapter.
	 */
	public void update(List<JsonBean> list) {
		this.list = list;
	}

	public class ViewHolder{
		TextView qlk_id_show_item_name_textview;
		TextView qlk_id_show_item_tel_textview;
		TextView qlk_id_show_item_address_textview;
		TextView qlk_id_show_item_edit;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		bean = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.qlk_l_adapter_address_show_item, null);
			holder.qlk_id_show_item_name_textview = (TextView) convertView.findViewById(R.id.qlk_id_show_item_name_textview);
			holder.qlk_id_show_item_tel_textview = (TextView) convertView.findViewById(R.id.qlk_id_show_item_tel_textview);
			holder.qlk_id_show_item_address_textview = (TextView) convertView.findViewById(R.id.qlk_id_show_item_address_textview);
			holder.qlk_id_show_item_edit = (TextView) convertView.findViewById(R.id.qlk_id_show_item_edit);
			// One listener, the adapter itself, serves every row's edit label; which row was
			// tapped comes only from the position tag set during binding.
			holder.qlk_id_show_item_edit.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * base bean
		 */
		AddressBean address_bean_flag = new AddressBean();
		
		holder.qlk_id_show_item_name_textview.setText(bean.getString(address_bean_flag.consignee));
		
		holder.qlk_id_show_item_tel_textview.setText(bean.getString(address_bean_flag.mobile));
		
		// The tag is set on every bind, because a recycled row may last have shown another
		// position.
		holder.qlk_id_show_item_edit.setTag(position);
		
		
		// When isdefault matches YES_DEFAULT_ADDRESS, the text becomes "[默认] " + address_big + ","
		// + address_small on a grey row.
		if(AddressShowFragment.YES_DEFAULT_ADDRESS.equals(bean.getString(address_bean_flag.isdefault))){
			holder.qlk_id_show_item_address_textview.setText("[默认] " + bean.getString(address_bean_flag.address_big)+","+bean.getString(address_bean_flag.address_small));
			
			convertView.setBackgroundColor(0xffefefef);
		}else{
			holder.qlk_id_show_item_address_textview.setText(bean.getString(address_bean_flag.address_big)+","+bean.getString(address_bean_flag.address_small));
			// White has to be set here explicitly, since a recycled row may still carry the
			// default row's grey.
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}


	@Override
	public void onClick(View v) {
		Integer position = (Integer)v.getTag();
		JsonBean bean = list.get(position);
		Intent intent = new Intent(context, AddressAddModfyActivity.class);
		// The context must be an Activity for this cast. The current address id from the host's
		// launching intent is passed on unchanged.
		intent.putExtra(OrderConfirmFragment.CURRENT_ADDRESS_ID,((Activity)context).getIntent().getStringExtra(OrderConfirmFragment.CURRENT_ADDRESS_ID));
		// This sets the update flag on the list's own bean object, so the flag is still there
		// after the activity starts.
		bean.setString(AddressShowFragment.ACT_ADDRESS_KEY, AddressShowFragment.UPDATE_ADDRESS_VALUE);

		intent.putExtra(OrderConfirmFragment.BEAN, bean);
		context.startActivity(intent);
	}

}
