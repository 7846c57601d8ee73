/*
 * Shows one line of text per JsonBean, taken from its "item_value" field, using the same
 * inflate-once, tag-cached holder pattern as the other adapters. The holder implements
 * ISlideLoadHolder but reports no images, and getView does no image loading.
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
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {
	private List<JsonBean> list ;
	private Context context ;
	private ImageLoader imageloader ;
	private ScrollListener listener ;
	private DisplayImageOptions options ;
	private ViewHolder holder ;
	private JsonBean bean ;
	public ScoreAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
		super();
		this.list = list;
		this.context = context;
		this.listener = listener ;
		options = ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader = imageloader ;
	}
	public List<JsonBean> getList() {
		return list;
	}
	public void update(List<JsonBean>list){
		this.list = list ;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested.
		return list != null ? list.size() : 0 ;
	}
	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null ;
	}
	@Override
	public long getItemId(int position) {
		// The row id is the position, so it does not follow a record across update.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bean = list.get(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_score_item, null);
			holder.qlk_id_score_sku_textview = (TextView) convertView.findViewById ( R.id.qlk_id_score_sku_textview ) ;
			// The tag holds the holder, so recycled rows reuse the found TextView instead of
			// searching the layout again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The key is written out here instead of being read from a bean of key names.
		holder.qlk_id_score_sku_textview.setText(bean.getString("item_value"));
		return convertView;
	}
	public class ViewHolder implements ISlideLoadHolder{
		public TextView qlk_id_score_sku_textview;
		@Override
		public ImageView[] getImageView() {
			// An empty array makes getCount return 0, so a loop driven by it never indexes the
			// null that getUrl returns.
			return new ImageView[]{ } ;
		}
		@Override
		public String[] getUrl(int position) {
			return null ;
		}
		@Override
		public int getCount() {
			return  getImageView() != null ? getImageView().length : 0 ;
		}
	}
	
}
