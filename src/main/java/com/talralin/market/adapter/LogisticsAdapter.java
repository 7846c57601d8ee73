/*
 * Binds a list of JsonBean entries to rows of a tracking timeline. Each row shows a time and an
 * address text read by key from its entry, plus a marker image chosen by the row's place in the
 * list. getView inflates a row once, caches its views in a ViewHolder stored as the view's tag,
 * and refills them on every call, so recycled rows take on the data of their new position. update
 * swaps only the backing list; the list view shows the change after notifyDataSetChanged is
 * called.
 */
package com.talralin.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LogisticsBean;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {
	private List<JsonBean> list;
	private Context context;
	private JsonBean bean;
	private ViewHolder holder;
	/**
	 * Its field values serve as the keys passed to JsonBean.getString for the time and address
	 * texts.
	 */
	private LogisticsBean logistics_bean_flag;
	public LogisticsAdapter(Context context,List<JsonBean> list)
	{
		this.list=list;
		this.context=context;
		logistics_bean_flag=new LogisticsBean();
	}
	public void update(List<JsonBean> list)
	{
		this.list=list;
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No null check is needed here, because getCount reports 0 for a null list and getView is
		// then not called.
		bean=list.get(position);
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_logistics_item, null);
			holder.logistics_point=(ImageView)convertView.findViewById(R.id.logistics_point);
			holder.logistics_time=(TextView)convertView.findViewById(R.id.logistics_time);
			holder.logistics_address=(TextView)convertView.findViewById(R.id.logistics_address);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		// New params are built on each call, so a gravity set for the first or last row does not
		// stay on a recycled view reused in the middle, where gravity keeps its default.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.weight=1;
		// The first-row test runs before the last-row test, so a one-entry list shows the
		// first-row marker with bottom gravity.
		if(position==0)
		{
			params.gravity=Gravity.BOTTOM;
			holder.logistics_point.setImageResource(R.drawable.logistics1);
			holder.logistics_point.setLayoutParams(params);
		}
		else if(position==list.size()-1)
		{
			params.gravity=Gravity.TOP;
			holder.logistics_point.setImageResource(R.drawable.logistics3);
			holder.logistics_point.setLayoutParams(params);
		}
		else
		{
			holder.logistics_point.setImageResource(R.drawable.logistics2);
			holder.logistics_point.setLayoutParams(params);
		}
		holder.logistics_time.setText(bean.getString(logistics_bean_flag.time));
		holder.logistics_address.setText(bean.getString(logistics_bean_flag.context));
		return convertView;
	}

	public class ViewHolder
	{
		public ImageView logistics_point;
		public TextView logistics_time;
		public TextView logistics_address;
	}
}
