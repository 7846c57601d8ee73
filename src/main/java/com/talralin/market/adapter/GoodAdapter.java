/*
 * Lists sku entries as single text rows, each showing the item_value entry of a JsonBean. Its
 * ViewHolder implements ISlideLoadHolder but reports no images, so nothing here loads pictures;
 * the image loader and its options are only stored.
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
import com.talralin.market.bean.GoodBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

/**
 * 商品sku列表adapter
 */
public class GoodAdapter extends BaseAdapter {

	private Context context;
	private List<JsonBean> list;
	private JsonBean bean;
	private ViewHolder holder;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private ScrollListener listener;
	/**
	 * Built once in the constructor; only its item_value field is used, as the key read from each
	 * JsonBean.
	 */
	private GoodBean good_bean_flag;



	public GoodAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
		/***
		 * 图片加载
		 ***/
		this.options = ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader = imageloader;
		
		good_bean_flag = new GoodBean();
	}

	public List<JsonBean> getList() {
		return list;
	}

	/**
	 * Replaces the backing list without notifying; rows redraw only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void update(List<JsonBean> list) {
		this.list = list;
	}

	/**
	 * No images: getImageView returns an empty array, getUrl returns null, and getCount is
	 * therefore 0.
	 */
	public class ViewHolder implements ISlideLoadHolder {
		
		public TextView qlk_id_good_sku_textview;

		@Override
		public ImageView[] getImageView() {
			return new ImageView[] {  };
		}

		@Override
		public String[] getUrl(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return getImageView() != null ? getImageView().length : 0;
		}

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
					.inflate(R.layout.qlk_l_adapter_good_item, null);

			holder.qlk_id_good_sku_textview = (TextView)convertView.findViewById(R.id.qlk_id_good_sku_textview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The holder is taken from the view's tag on reuse, so only the text needs setting for
		// each bind.
		holder.qlk_id_good_sku_textview.setText(bean.getString(good_bean_flag.item_value));
		
		return convertView;
	}
}
