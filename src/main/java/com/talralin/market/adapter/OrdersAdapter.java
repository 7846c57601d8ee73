/*
 * Binds order records (JsonBean objects read through key names held in an OrdersBean) to list rows
 * showing add time, order number, goods name, item count, amount, status and one thumbnail.
 * getView inflates the row layout only for a new row, caches its views in a ViewHolder stored as
 * the view's tag, and reuses that holder for recycled rows. Through ISlideLoadHolder, the holder
 * pairs image views with thumbnail URLs by index, and getView passes each pair to the injected
 * ImageLoader with the shared display options. update only swaps the list reference, so the list
 * view redraws only after notifyDataSetChanged.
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
import com.talralin.market.bean.OrdersBean;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class OrdersAdapter extends BaseAdapter {
	private List<JsonBean> list ;
	private Context context ;
	private ImageLoader imageloader ;
	private ScrollListener listener ;
	private DisplayImageOptions options ;
	private ViewHolder holder ;
	private JsonBean bean ;
	/**
	 * Holds the key names used to read each JsonBean, and is shared by getView and
	 * ViewHolder.getUrl so both read the same fields.
	 */
	private OrdersBean orders_bean_flag ;
	public OrdersAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
		super();
		this.list = list;
		this.context = context;
		this.listener = listener ;
		this.options = ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader = imageloader ;
		this.orders_bean_flag = new OrdersBean();
	}
	public List<JsonBean> getList() {
		return list;
	}
	public void update(List<JsonBean>list){
		this.list = list ;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and getView is never asked for
		// one.
		return list != null ? list.size() : 0 ;
	}
	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null ;
	}
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not follow a record when update reorders the
		// list.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept in a field and read by the setText calls below for the position being bound.
		bean = list.get(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_orders_item, null);
			holder.qlk_id_logined_allorders_images = (ImageView) convertView.findViewById(R.id.qlk_id_logined_allorders_images);
			holder.qlk_id_logined_allorders_addtime= (TextView) convertView.findViewById(R.id.qlk_id_logined_allorders_addtime);
			holder.qlk_id_logined_allorders_order_sn= (TextView) convertView.findViewById(R.id.qlk_id_logined_allorders_order_sn);
			holder.qlk_id_logined_allorders_order_goods_name_textview= (TextView) convertView.findViewById(R.id.qlk_id_logined_allorders_order_goods_name_textview);
			holder.qlk_id_logined_allorders_order_goods_num_textview= (TextView) convertView.findViewById(R.id.qlk_id_logined_allorders_order_goods_num_textview);
			holder.qlk_id_logined_allorders_order_amount_textview= (TextView) convertView.findViewById(R.id.qlk_id_logined_allorders_order_amount_textview);
			holder.qlk_id_logined_allorders_order_status_textview= (TextView) convertView.findViewById(R.id.qlk_id_logined_allorders_order_status_textview);
			// The tag carries the holder, so a recycled row skips every findViewById lookup.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.qlk_id_logined_allorders_addtime.setText(bean.getString(this.orders_bean_flag.add_time));
		holder.qlk_id_logined_allorders_order_amount_textview.setText("￥"+bean.getString(this.orders_bean_flag.order_amount));
		holder.qlk_id_logined_allorders_order_goods_name_textview.setText(bean.getString(this.orders_bean_flag.name));
		// The raw goods_total string is wrapped in a fixed prefix and suffix; a value of "3" is
		// shown with that text around it.
		holder.qlk_id_logined_allorders_order_goods_num_textview.setText("共"+bean.getString(this.orders_bean_flag.goods_total)+"件商品");
		holder.qlk_id_logined_allorders_order_sn.setText("订单号:"+bean.getString(this.orders_bean_flag.order_sn));
		holder.qlk_id_logined_allorders_order_status_textview.setText(bean.getString(this.orders_bean_flag.status));
		// paths and images line up by index, and getCount is 1 for this holder, so the loop loads
		// goods_thumb into the single image view once; because every bind reloads it, a recycled
		// row's old thumbnail is replaced.
		String[] paths = holder.getUrl(position);
		ImageView[] images = holder.getImageView();
		int count = holder.getCount();
		for ( int current_position = 0; current_position < count; ++current_position ) {
			String path = paths[current_position] ;
			ImageView imageview = images [ current_position ] ;
			imageloader.displayImage(path, imageview, options);
		}
		return convertView;
	}
	public class ViewHolder implements ISlideLoadHolder{
		public ImageView qlk_id_logined_allorders_images;
		public TextView qlk_id_logined_allorders_addtime;
		public TextView qlk_id_logined_allorders_order_sn;
		public TextView qlk_id_logined_allorders_order_goods_name_textview;
		public TextView qlk_id_logined_allorders_order_goods_num_textview;
		public TextView qlk_id_logined_allorders_order_amount_textview;
		public TextView qlk_id_logined_allorders_order_status_textview;
		@Override
		public ImageView[] getImageView() {
			return new ImageView[] { qlk_id_logined_allorders_images } ;
		}
		@Override
		public String[] getUrl(int position) {
			// Reads the adapter's current list, so it must be given the same position getView is
			// binding.
			return new String[]{ list.get( position ).getString(orders_bean_flag.goods_thumb) } ;
		}
		@Override
		public int getCount() {
			return  getImageView() != null ? getImageView().length : 0 ;
		}
	}
	
}
