/*
 * Shows the coupons available for an order as a single-choice list and reports the chosen coupon's
 * price to the OrderConfirmFragment. getView tags each row's selection marker with its position
 * and sets the adapter itself as the row's click listener. onClick reads that tag back to find the
 * entry, updates the selected id and marker, and then calls the fragment's updateGoodsPrice with
 * the coupon's price or 0. getView and onClick share the selected coupon's id and the marker view
 * that shows it; getCouponRecordSelectedId exposes the id, and an empty string means no coupon is
 * chosen.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.OrderConfirmBean;
import com.talralin.market.fragment.content.OrderConfirmFragment;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class OrderCouponAdapter extends BaseAdapter implements OnClickListener{
	private List<JsonBean> list;
	private Context context;
	private JsonBean bean;
	private ViewHolder holder;
	private ScrollListener listener;
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	private OrderConfirmBean order_confirm_bean_flag;
	private OrderConfirmFragment fragment;
	/**
	 * Marker view that was last drawn or clicked as selected. onClick resets this view to
	 * unselected before it moves or clears the selection.
	 */
	ImageView record_selected_imageview;
	/**
	 * Id of the selected coupon, compared with each entry's coupons_id value. An empty string
	 * means no selection, and getView and onClick both test for it.
	 */
	String record_selected_id="";
	public OrderCouponAdapter(Context context, List<JsonBean> list,ImageLoader imageloader,ScrollListener listener,OrderConfirmFragment fragment)
	{
		this.list=list;
		this.context=context;
		this.listener=listener;
		this.options=ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader=imageloader;
		order_confirm_bean_flag=new OrderConfirmBean();
		this.fragment=fragment;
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
		bean=list.get(position);
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_order_coupon_gift_item, null);
			holder.qlk_id_preorder_selected_quan=(ImageView)convertView.findViewById(R.id.qlk_id_preorder_selected_quan);
			holder.qlk_id_preorder_desc=(TextView)convertView.findViewById(R.id.qlk_id_preorder_desc);
			holder.qlk_id_preorder_price=(TextView)convertView.findViewById(R.id.qlk_id_preorder_price);
			holder.qlk_id_preorder_point=convertView.findViewById(R.id.qlk_id_preorder_point);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		// onClick reads this tag to find the clicked entry, so it is refreshed on every bind to
		// follow the recycled row's new position.
		holder.qlk_id_preorder_selected_quan.setTag(position);
		// A recycled marker shows whether this row's coupon is the selected one, and the selected
		// coupon's row takes over record_selected_imageview, so onClick resets the row that shows it.
		if(!"".equals(record_selected_id)&&record_selected_id.equals(bean.getString(order_confirm_bean_flag.coupons_id)))
		{
			record_selected_imageview=holder.qlk_id_preorder_selected_quan;
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_selected);
		}
		else
		{
			holder.qlk_id_preorder_selected_quan.setImageResource(R.drawable.qlk_d_cart_unselect);
		}
		holder.qlk_id_preorder_desc.setText(bean.getString(order_confirm_bean_flag.desc));
		holder.qlk_id_preorder_price.setText("￥"+bean.getString(order_confirm_bean_flag.price));
		// The point view is hidden only on the last row. With three coupons, position 2 gives 2+1
		// == 3, so that row hides it.
		if((position+1)==list.size())
		{
			holder.qlk_id_preorder_point.setVisibility(View.GONE);
		}
		else
		{
			holder.qlk_id_preorder_point.setVisibility(View.VISIBLE);
		}
		// The listener is set again on each bind. One listener serves every row, and rows are told
		// apart only by the marker's tag.
		convertView.setOnClickListener(this);
		return convertView;
	}
	public class ViewHolder
	{
		ImageView qlk_id_preorder_selected_quan;
		TextView qlk_id_preorder_desc;
		TextView qlk_id_preorder_price;
		View qlk_id_preorder_point;
	}
	// Single selection: select, toggle off, or move the selection to the clicked coupon
	@Override
	public void onClick(View v) {
		ImageView imageView=(ImageView)v.findViewById(R.id.qlk_id_preorder_selected_quan);
		Integer position=(Integer)imageView.getTag();
		// The tag holds the position from the row's last bind, so this lookup depends on list
		// still matching what the rows show.
		JsonBean bean=list.get(position);
		if("".equals(record_selected_id))
		{
			record_selected_imageview=(ImageView)v.findViewById(R.id.qlk_id_preorder_selected_quan);
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_selected);
			record_selected_id=bean.getString(order_confirm_bean_flag.coupons_id);
		}
		else if(record_selected_id.equals(bean.getString(order_confirm_bean_flag.coupons_id)))
		{
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_unselect);
			record_selected_id="";
		}
		else
		{
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_unselect);
			record_selected_id="";
			record_selected_imageview=(ImageView)v.findViewById(R.id.qlk_id_preorder_selected_quan);
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_selected);
			record_selected_id=bean.getString(order_confirm_bean_flag.coupons_id);
		}
		// The flag true marks this as a coupon change, while the gift adapter passes false.
		// Selecting a coupon priced "10" passes 10.0; clicking it again clears the id and passes
		// 0.0.
		fragment.updateGoodsPrice(getCouponPrice(bean,record_selected_id),true);
	}
	/**
	 * Returns 0.0 for a null or empty id; otherwise it parses the price key of the entry passed
	 * in, so "8.5" gives 8.5f. The price comes from that entry, not from a lookup by id, and a
	 * non-numeric price throws NumberFormatException.
	 */
	public Float getCouponPrice(JsonBean bean,String coupon_id)
	{
		Float result=0.0f;
		if(coupon_id!=null&&!"".equals(coupon_id))
		{
			String coupon_price=bean.getString(order_confirm_bean_flag.price);
			result=Float.parseFloat(coupon_price);
		}
		return result;
	}
	/**
	 * Returns the empty string when no coupon is selected.
	 */
	public String getCouponRecordSelectedId()
	{
		return record_selected_id;
	}
}
