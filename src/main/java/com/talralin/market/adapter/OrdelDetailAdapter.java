/*
 * Binds the line items of an order, each a JsonBean, to rows showing the goods name, quantity and
 * a price text. getView inflates a row once, caches its text views in a ViewHolder kept as the
 * view's tag, and then asks that holder for image URLs and image views to pass to the shared
 * ImageLoader with options from ImageLoaderHelper. The holder here returns empty arrays, so the
 * image pass does nothing and only the texts are filled. The owner reads and replaces the backing
 * list through getList and update.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.OrderBean;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class OrdelDetailAdapter extends BaseAdapter {
	private List<JsonBean> list;
	private Context context;
	private JsonBean bean;
	private ViewHolder holder;
	private ScrollListener listener;
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	/**
	 * Its field values are the keys for reading the goods name, number, price, score and exchange
	 * flag from each entry.
	 */
	private OrderBean order_bean_flag;
	public OrdelDetailAdapter(Context context, List<JsonBean> list,ImageLoader imageloader,ScrollListener listener) {
		this.list = list;
		this.context = context;
		this.listener=listener;
		this.options=ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader=imageloader;
		order_bean_flag=new OrderBean();
	}
	public List<JsonBean> getList() {
		return list;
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bean=list.get(position);
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_confirm_item, null);
			holder.qlk_id_cart_confirm_des=(TextView)convertView.findViewById(R.id.qlk_id_cart_confirm_des);
			holder.qlk_id_cart_confirm_amount=(TextView)convertView.findViewById(R.id.qlk_id_cart_confirm_amount);
			holder.qlk_id_cart_confirm_price=(TextView)convertView.findViewById(R.id.qlk_id_cart_confirm_price);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		// The holder's getCount is 0 because getImageView returns an empty array, so the loop body
		// never runs. If the holder returned real arrays, urls and imageviews would each need at
		// least getCount entries.
		String[] urls=holder.getUrl(position);
		ImageView[] imageviews=holder.getImageView();
		for(int i=0,counter=holder.getCount();i<counter;i++)
		{
			String url=urls[i];
			ImageView imageview=imageviews[i];
			imageloader.displayImage(url, imageview, options);
		}
		holder.qlk_id_cart_confirm_des.setText(bean.getString(order_bean_flag.goods_name));
		 // The quantity is parsed and printed back, so a value such as "03" shows as "3". A
		 // non-numeric value throws NumberFormatException.
		 int amount=Integer.parseInt(bean.getString(order_bean_flag.goods_number));
		 holder.qlk_id_cart_confirm_amount.setText(""+amount);
		 // An exchange flag of "0" shows the money price after a yuan sign. Any other value,
		 // including a missing one, shows the score value with no prefix.
		 if("0".equals(bean.getString(order_bean_flag.for_exchange)))
		 {
			 holder.qlk_id_cart_confirm_price.setText("￥"+bean.getString(order_bean_flag.goods_price));
		 }
		 else
		 {
			 holder.qlk_id_cart_confirm_price.setText(bean.getString(order_bean_flag.goods_score));
		 }
		 return convertView;
	}
	public class ViewHolder implements ISlideLoadHolder
	{
		public TextView qlk_id_cart_confirm_des;
		public TextView qlk_id_cart_confirm_amount;
		public TextView qlk_id_cart_confirm_price;
		@Override
		public ImageView[] getImageView() {

			return new ImageView[0];
		}
		@Override
		public String[] getUrl(int position) {

			return new String[0];
		}
		@Override
		public int getCount() {

			// A null array counts as 0 images; otherwise the count is the array length, which is 0
			// here.
			return getImageView()!=null?getImageView().length:0;
		}
		
	}
}
