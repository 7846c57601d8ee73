/*
 * Fills goods rows from JsonBean entries, reading fields by keys held in a GoodsBean: a thumbnail
 * loaded through the supplied ImageLoader, a name, the buy price, a struck-through market price
 * and an optional discount label. getView finds or creates a ViewHolder and asks it for image
 * views and URLs as two arrays matched by index, then loads each pair. The holder and the current
 * bean are kept in fields and overwritten by every getView call, so they describe only the last
 * row bound.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.bean.GoodsBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class WB_CommonGoodsAdapter extends BaseAdapter {
	private List<JsonBean> list;
	private Context context;
	private ViewHolder holder;
	private JsonBean bean;
	private ImageLoader imageloader;
	private ScrollListener listener;
	private DisplayImageOptions options;
	/**
	 * Only its field values are read; they serve as the keys passed to JsonBean.getString.
	 */
	private GoodsBean goods_bean_flag;

	public WB_CommonGoodsAdapter(Context context, List<JsonBean> list,
			ImageLoader imageloader, ScrollListener listener) {
		super();
		this.list = list;
		this.context = context;
		this.listener = listener;
		options = ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader = imageloader;
		goods_bean_flag = new GoodsBean();
	}

	public List<JsonBean> getList() {
		return list;
	}

	/**
	 * Only the reference changes; this method does not call notifyDataSetChanged.
	 */
	public void update(List<JsonBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view makes no getView calls for it.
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
		bean = list.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.qlk_l_adapter_goods_item, null);
			holder.qlk_id_item_goods_imageview = (ImageView) convertView
					.findViewById(R.id.qlk_id_item_goods_imageview);
			holder.qlk_id_item_goods_desc_textview = (TextView) convertView
					.findViewById(R.id.qlk_id_item_goods_desc_textview);
			holder.qlk_id_item_goods_sellprice_textview = (TextView) convertView
					.findViewById(R.id.qlk_id_item_goods_sellprice_textview);
			holder.qlk_id_item_goods_marketprice_textview = (TextView) convertView
					.findViewById(R.id.qlk_id_item_goods_marketprice_textview);
			holder.qlk_id_item__goods_discount_textview = (TextView) convertView
					.findViewById(R.id.qlk_id_item_goods_discount_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both arrays hold one entry, so count from holder.getCount is 1 and the loop loads the
		// single thumbnail for this position.
		String[] paths = holder.getUrl(position);
		ImageView[] images = holder.getImageView();

		int count = holder.getCount();
		for (int current = 0; current < count; current++) {
			String path = paths[current];
			ImageView imageview = images[current];
			// Every row uses the same options object, fetched once from ImageLoaderHelper in the
			// constructor.
			imageloader.displayImage(path, imageview, options);
		}

		holder.qlk_id_item_goods_desc_textview.setText(bean.getString(goods_bean_flag.goods_name));
		// The raw market_price string is appended as is, so "99" shows as "原价: ￥99".
		holder.qlk_id_item_goods_marketprice_textview.setText("原价: ￥" + bean.getString(goods_bean_flag.market_price));
		String discount = bean.getString(goods_bean_flag.discount);
		// A discount that is missing or not a number counts as zero. A value of zero or less hides
		// the label. INVISIBLE keeps its layout space, so rows stay aligned.
		double discount_value = 0;
		try {
			discount_value = Double.parseDouble(discount);
		} catch (Exception e) {
		}
		if (discount_value > 0){
			holder.qlk_id_item__goods_discount_textview.setVisibility(View.VISIBLE);
			// For example "8.5" parses to 8.5, which is above 0, so the label shows the original
			// string as "8.5折".
			holder.qlk_id_item__goods_discount_textview.setText(discount+"折");
		}else{
			holder.qlk_id_item__goods_discount_textview.setVisibility(View.INVISIBLE);
			// The text is still reset, so a recycled row never keeps an earlier row's discount.
			holder.qlk_id_item__goods_discount_textview.setText("0.0折");
		}
		holder.qlk_id_item_goods_sellprice_textview.setText("￥" + bean.getString(goods_bean_flag.buy_price));
		// This runs on every bind. Strike-through is added to the paint's other flags.
		holder.qlk_id_item_goods_marketprice_textview.getPaint()
				.setFlags(holder.qlk_id_item_goods_marketprice_textview.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		return convertView;
	}

	/**
	 * Exposes the row's one ImageView and its URL as arrays of equal length, so getView can pair
	 * them by index.
	 */
	public class ViewHolder implements ISlideLoadHolder {

		public ImageView qlk_id_item_goods_imageview;

		public TextView qlk_id_item_goods_desc_textview;

		public TextView qlk_id_item_goods_sellprice_textview;

		public TextView qlk_id_item_goods_marketprice_textview;

		public TextView qlk_id_item__goods_discount_textview;


		@Override
		public ImageView[] getImageView() {
			return new ImageView[] { qlk_id_item_goods_imageview };
		}

		@Override
		public String[] getUrl(int position) {
			// Reads the thumb_img field of the entry at position from the adapter's current list.
			return new String[] { list.get(position).getString(goods_bean_flag.thumb_img) };
		}

		@Override
		public int getCount() {
			// getImageView builds a new one-element array on each call, so this returns 1.
			return getImageView() != null ? getImageView().length : 0;
		}

	}

}
