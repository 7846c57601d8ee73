/*
 * Binds exchangeable goods records to rows with a thumbnail, name, point price, exchange count and
 * a struck-through market price. Field keys come from a ScoresBean created once per adapter and
 * shared with the ViewHolder. getView inflates the layout only for new rows and keeps the views in
 * a tagged holder. It then loads the single thumbnail through the injected ImageLoader, using the
 * index-paired arrays from ISlideLoadHolder, and fills the text fields.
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
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.ScoresBean;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class ScoresAdapter extends BaseAdapter {
	private List<JsonBean> list ;
	private Context context ;
	private ImageLoader imageloader ;
	private ScrollListener listener ;
	private DisplayImageOptions options ;
	private ViewHolder holder ;
	private JsonBean bean ;
	/**
	 * Key names used to read each JsonBean, shared with ViewHolder.getUrl.
	 */
	private ScoresBean scores_bean_flag ;
	public ScoresAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
		super();
		this.list = list;
		this.context = context;
		this.listener = listener ;
		options = ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader = imageloader ;
		this.scores_bean_flag = new ScoresBean();
	}
	public List<JsonBean> getList() {
		return list;
	}
	public void update(List<JsonBean>list){
		this.list = list ;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0 ;
	}
	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null ;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stored in a field and read by the setText calls after the image loop.
		bean = list.get(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_scores_item, null);
			holder.qlk_id_item_goods_imageview = (ImageView) convertView.findViewById(R.id.qlk_id_item_goods_imageview);
			holder.qlk_id_item_goods_desc_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_goods_desc_textview);
			holder.qlk_id_item_goods_sellprice_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_goods_sellprice_textview);
			holder.qlk_id_item_goods_marketprice_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_goods_marketprice_textview);
			holder.qlk_id_item__goods_discount_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_goods_discount_textview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getUrl and getImageView each return a one-element array, and getCount returns 1, so
		// goods_thumb is loaded into the single image view on every bind, replacing what a
		// recycled row showed.
		String[] paths = holder.getUrl(position);
		ImageView[] images = holder.getImageView();
		int count = holder.getCount();
		for ( int current_position = 0; current_position < count; ++current_position ) {
			String path = paths[current_position] ;
			ImageView imageview = images [ current_position ] ;
			imageloader.displayImage(path, imageview, options);
		}
		holder.qlk_id_item_goods_desc_textview.setText(bean.getString(this.scores_bean_flag.goods_name));
		// Each value is shown inside fixed text: the market price has a currency prefix, the
		// exchange count sits between a prefix and a suffix, and the point price has its own
		// label.
		holder.qlk_id_item_goods_marketprice_textview.setText("原价: ￥"+bean.getString(this.scores_bean_flag.market_price));
		holder.qlk_id_item__goods_discount_textview.setText("已兑"+bean.getString(this.scores_bean_flag.exchange_number)+"件");
		holder.qlk_id_item_goods_sellprice_textview.setText("积分: "+bean.getString(this.scores_bean_flag.exchange_integral));
		// OR-ing the strike-through flag into the existing paint flags keeps the others. Repeating
		// it on a recycled row changes nothing, because the flag is already set.
		holder.qlk_id_item_goods_marketprice_textview.getPaint().setFlags ( holder.qlk_id_item_goods_marketprice_textview.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
		return convertView;
	}
	public class ViewHolder implements ISlideLoadHolder{
		public ImageView qlk_id_item_goods_imageview;
		public TextView qlk_id_item_goods_desc_textview;
		public TextView qlk_id_item_goods_sellprice_textview ;
		public TextView qlk_id_item_goods_marketprice_textview ;
		public TextView qlk_id_item__goods_discount_textview ;
		@Override
		public ImageView[] getImageView() {
			return new ImageView[]{ qlk_id_item_goods_imageview } ;
		}
		@Override
		public String[] getUrl(int position) {
			// Reads the adapter's current list, so the position must match the row being bound.
			return new String[]{ list.get( position ).getString(scores_bean_flag.goods_thumb) } ;
		}
		@Override
		public int getCount() {
			return  getImageView() != null ? getImageView().length : 0 ;
		}
	}
	
}
