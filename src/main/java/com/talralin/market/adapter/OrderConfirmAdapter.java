/*
 * Binds the goods of an order awaiting confirmation to rows showing name, quantity, price and a
 * prescription marker, each read by key from a JsonBean entry. getView inflates a row once, caches
 * its views in a ViewHolder set as the view's tag, and sets every field again on each call, so
 * recycled rows carry nothing over from earlier items. The image step hands the holder's URLs and
 * views to the shared ImageLoader with options from ImageLoaderHelper. The owner reads the list
 * through getList and replaces it through update, which needs notifyDataSetChanged afterwards for
 * the rows to redraw.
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
import com.talralin.market.bean.OrderConfirmBean;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class OrderConfirmAdapter extends BaseAdapter {
	private List<JsonBean> list;
	private Context context;
	private JsonBean bean;
	private ViewHolder holder;
	private ScrollListener listener;
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	/**
	 * Supplies the field values used as keys for goods name, count, price, score, score-goods flag
	 * and prescription flag.
	 */
	private OrderConfirmBean order_confirm_bean_flag;
	public OrderConfirmAdapter(Context context, List<JsonBean> list,ImageLoader imageloader,ScrollListener listener)
	{
		this.list=list;
		this.context=context;
		this.listener=listener;
		this.options=ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader=imageloader;
		order_confirm_bean_flag=new OrderConfirmBean();
	}
	public List<JsonBean> getList()
	{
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
		// getView runs only for positions below getCount, which is 0 for a null list, so list is
		// not null here.
		bean=list.get(position);
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_order_confirm_item, null);
			holder.qlk_id_cart_confirm_des=(TextView)convertView.findViewById(R.id.qlk_id_cart_confirm_des);
			holder.qlk_id_cart_confirm_amount=(TextView)convertView.findViewById(R.id.qlk_id_cart_confirm_amount);
			holder.qlk_id_cart_confirm_price=(TextView)convertView.findViewById(R.id.qlk_id_cart_confirm_price);
			holder.qlk_id_cart_otc_imageview=(ImageView)convertView.findViewById(R.id.qlk_id_cart_otc_imageview);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		// The holder returns empty arrays, so counter is 0 and no image is loaded. The urls and
		// imageviews arrays must be at least counter long if that changes.
		String[] urls=holder.getUrl(position);
		ImageView[] imageviews=holder.getImageView();
		for(int i=0,counter=holder.getCount();i<counter;i++)
		{
			String url=urls[i];
			ImageView imageview=imageviews[i];
			imageloader.displayImage(url, imageview, options);
		}
		holder.qlk_id_cart_confirm_des.setText(bean.getString(order_confirm_bean_flag.goods_name));
		// The count text is shown exactly as received, with no numeric parsing, so a non-numeric
		// value cannot throw here.
		holder.qlk_id_cart_confirm_amount.setText(bean.getString(order_confirm_bean_flag.goods_num));
		// A score-goods flag of "0" shows a money price such as "￥12.5". Any other value, or none,
		// shows the points label followed by the score.
		if("0".equals(bean.getString(order_confirm_bean_flag.is_score_goods)))
		{
			holder.qlk_id_cart_confirm_price.setText("￥"+bean.getString(order_confirm_bean_flag.goods_price));
		}
		else
		{
			holder.qlk_id_cart_confirm_price.setText("积分"+bean.getString(order_confirm_bean_flag.goods_score));
		}
		// Both branches set visibility, so a recycled row that showed the marker hides it again
		// for a non-prescription item. A flag of "0" hides the marker and any other value shows
		// it.
		if("0".equals(bean.getString(order_confirm_bean_flag.is_prescription)))
		{
			holder.qlk_id_cart_otc_imageview.setVisibility(View.GONE);
		}
		else
		{
			holder.qlk_id_cart_otc_imageview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	public class ViewHolder implements ISlideLoadHolder
	{
		public TextView qlk_id_cart_confirm_des;
		public TextView qlk_id_cart_confirm_amount;
		public TextView qlk_id_cart_confirm_price;
		public ImageView qlk_id_cart_otc_imageview;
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
        	
			// Counts 0 for a null array and otherwise the array length, which is always 0 for this
			// holder.
			return getImageView()!=null?getImageView().length:0;
		}
	}
}
