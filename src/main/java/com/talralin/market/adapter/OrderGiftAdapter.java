/*
 * Shows the gifts offered with an order as a single-choice list and tells the OrderConfirmFragment
 * the price of the chosen gift. getView tags each row's selection marker with its position, draws
 * it selected or unselected by comparing the entry's gift_id with the stored selection, and makes
 * the adapter the row's click listener. onClick looks up the clicked entry through that tag,
 * selects, clears or moves the selection, and then passes the resulting price to updateGoodsPrice.
 * The stored id and marker view are shared between these two methods, and getGiftRecordSelectedId
 * exposes the id, which is empty when nothing is chosen.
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

public class OrderGiftAdapter extends BaseAdapter implements OnClickListener{
	private List<JsonBean> list;
	private Context context;
	private JsonBean bean;
	private ViewHolder holder;
	private ScrollListener listener;
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	private OrderConfirmFragment fragment;
	private OrderConfirmBean order_confirm_bean_flag;
	/**
	 * Marker currently drawn as selected. It is the view onClick turns back to unselected when the
	 * choice changes or is cleared.
	 */
	ImageView record_selected_imageview;
	/**
	 * Selected gift id, matched against each entry's gift_id value; the empty string stands for no
	 * selection.
	 */
	String record_selected_id="";
	public OrderGiftAdapter(Context context, List<JsonBean> list,ImageLoader imageloader,ScrollListener listener,OrderConfirmFragment fragment)
	{
		this.list=list;
		this.context=context;
		this.listener=listener;
		this.options=ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader=imageloader;
		this.fragment=fragment;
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
		// Refreshed on every bind so a recycled row's tag names its current position, which
		// onClick uses as the list index.
		holder.qlk_id_preorder_selected_quan.setTag(position);
		// A recycled marker shows whether this row's gift is the selected one, and the selected
		// gift's row takes over record_selected_imageview, so onClick resets the row that shows it.
		if(!"".equals(record_selected_id)&&record_selected_id.equals(bean.getString("gift_id")))
		{
			record_selected_imageview=holder.qlk_id_preorder_selected_quan;
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_selected);
		}
		else
		{
			holder.qlk_id_preorder_selected_quan.setImageResource(R.drawable.qlk_d_cart_unselect);
		}
		// Description and price are read with the literal keys "desc" and "price", not through
		// order_confirm_bean_flag.
		holder.qlk_id_preorder_desc.setText(bean.getString("desc"));
		holder.qlk_id_preorder_price.setText("￥"+bean.getString("price"));
		// Only the last row hides the point view. For a list of two gifts, position 1 satisfies
		// 1+1 == 2.
		if((position+1)==list.size())
		{
			holder.qlk_id_preorder_point.setVisibility(View.GONE);
		}
		else
		{
			holder.qlk_id_preorder_point.setVisibility(View.VISIBLE);
		}
		// A single listener instance handles every row, and the marker's position tag identifies
		// which row was clicked.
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
	// Single selection: select, toggle off, or move the selection to the clicked gift
	@Override
	public void onClick(View v) {
		ImageView imageView=(ImageView)v.findViewById(R.id.qlk_id_preorder_selected_quan);
		Integer position=(Integer)imageView.getTag();
		// The tag holds the position from the row's last bind, so list must still match the rows
		// on screen for this index to pick the clicked gift.
		JsonBean bean=list.get(position);
		if("".equals(record_selected_id))
		{
			record_selected_imageview=(ImageView)v.findViewById(R.id.qlk_id_preorder_selected_quan);
			record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_selected);
			record_selected_id=bean.getString("gift_id");
		}
		else if(record_selected_id.equals(bean.getString("gift_id")))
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
			record_selected_id=bean.getString("gift_id");
		}
		// The flag false marks this as a gift change, as opposed to the coupon adapter's true.
		// Clearing the selection leaves the id empty, so 0.0 is passed.
		fragment.updateGoodsPrice(getGiftPrice(bean,record_selected_id),false);
	}
	/**
	 * Gives 0.0 when the id is null or empty; otherwise it parses the price of the given entry, so
	 * a price of "3" yields 3.0f. A non-numeric price throws NumberFormatException.
	 */
	public Float getGiftPrice(JsonBean bean,String gift_id)
	{
		Float result=0.0f;
		if(gift_id!=null&&!"".equals(gift_id))
		{
			String gift_price=bean.getString(order_confirm_bean_flag.price);
			result=Float.parseFloat(gift_price);
		}
		return result;
	}
	/**
	 * Empty string when no gift is selected; otherwise the gift_id of the selected entry.
	 */
	public String getGiftRecordSelectedId()
	{
		return record_selected_id;
	}
}
