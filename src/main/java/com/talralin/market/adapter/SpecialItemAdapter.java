/*
 * Binds special-sale records to rows with a logo, description, discount badge and countdown, and
 * keeps those countdowns ticking. getView registers each row's countdown TextView in map under its
 * position. A TimeRunnable, posted on MyApplication.base_handler by the first getView, walks that
 * map and recomputes each remaining time as end_time minus the fragment's total elapsed gap. It
 * reposts itself every SpecialFragment.REFRESH_GAP while SpecialFragment.isQuit is false. Each
 * countdown view's tag holds the position it was last registered under, so a recycled view is
 * moved to its new key and only views that are currently bound get updated.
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
import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.SpecialBean;
import com.talralin.market.fragment.content.SpecialFragment;
import com.talralin.market.fragment.content.SpecialItemFragment;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.utils.DataUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpecialItemAdapter extends BaseAdapter {
	private List<JsonBean> list ;
	private Context context ;
	private ImageLoader imageloader ;
	private ScrollListener listener ;
	private DisplayImageOptions options ;
	private ViewHolder holder ;
	private JsonBean bean ;
	/**
	 * JSON key whose value is the row's end time as an integer, from which the fragment's elapsed
	 * gap is subtracted.
	 */
	public String end_time = "end_time" ;
	/**
	 * Null until the first getView; after that it is the one runnable the handler keeps reposting.
	 */
	private TimeRunnable time_runnable ;
	/**
	 * Maps position to the countdown view that is currently bound there; TimeRunnable iterates it
	 * on every tick.
	 */
	private LinkedHashMap<Integer, TextView> map ;
	/**
	 * Supplies getTotal_time_gap, the amount subtracted from every end_time here and in
	 * TimeRunnable.
	 */
	private SpecialItemFragment item_fragment ;
	private SpecialBean special_bean_flag ;
	public SpecialItemAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener, SpecialItemFragment item_fragment) {
		super();
		this.list = list;
		this.context = context;
		this.imageloader = imageloader ;
		this.listener = listener ;
		options = ImageLoaderHelper.getDisplayImageOptions();
		this.item_fragment = item_fragment ;
		map = new LinkedHashMap<Integer, TextView>( 6 ) ;
		this.special_bean_flag = new SpecialBean();
	}
	public List<JsonBean> getList() {
		return list;
	}
	public void update(List<JsonBean>list){
		this.list = list ;
	}
	@Override
	public int getCount() {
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
		// Posting only while the field is null keeps a single ticking runnable in the handler
		// queue, however many rows are bound.
		if(time_runnable == null){
			time_runnable = new TimeRunnable();
			MyApplication.base_handler.post(time_runnable);
		}
		bean = list.get(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_special_item, null);
			holder.qlk_id_item_special_imageview = (ImageView) convertView.findViewById(R.id.qlk_id_item_special_imageview);
			holder.qlk_id_item_special_desc_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_special_desc_textview);
			holder.qlk_id_item_special_discount_textview = (TextView) convertView.findViewById( R.id.qlk_id_item_special_discount_textview ) ;
			holder.qlk_id_item_special_remaining_time_textview = (TextView) convertView.findViewById ( R.id.qlk_id_item_special_remaining_time_textview );
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// 清除以前的移除当前的TextView 到 map中
		map.remove( ( Integer ) holder.qlk_id_item_special_remaining_time_textview.getTag() ) ;
		// A freshly inflated view has no tag, so the removal above finds nothing. For a recycled
		// view moving from position 2 to 9, the entry at key 2 is dropped and the view is put
		// under 9, replacing any view left there.
		map.put( position , holder.qlk_id_item_special_remaining_time_textview ) ;
		holder.qlk_id_item_special_remaining_time_textview.setTag( position ) ;// 当前位置传递去作用于计时 
		
		// differ stays null when end_time is missing or is not an integer. Then, as for an expired
		// countdown, the text is emptied, as TimeRunnable does.
		Integer differ = null ;
		try {
			differ = Integer.parseInt( bean.getString(end_time) ) ;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		// For example, end_time "3600" with a total gap of 600 shows DataUtil.getTime(3000); a gap
		// of 3600 or more empties the text.
		if( differ != null && differ - item_fragment.getTotal_time_gap( ) > 0 ){
			long remain_time = differ - item_fragment.getTotal_time_gap( ) ;
			holder.qlk_id_item_special_remaining_time_textview.setText( DataUtil.getTime( remain_time ) ) ;
		}else{
			holder.qlk_id_item_special_remaining_time_textview.setText( "" ) ;
		}
		holder.qlk_id_item_special_desc_textview.setText( bean.getString( this.special_bean_flag.desc ) );
		// A discount of "0" or "0.0" hides the badge. Any other value, such as "8.5", is shown
		// with a fixed suffix and made visible again, which a recycled row that was hidden needs.
		if( "0.0".equals( bean.getString( this.special_bean_flag.discount ) ) ||"0".equals( bean.getString( this.special_bean_flag.discount ) ) ){
			holder.qlk_id_item_special_discount_textview.setVisibility ( View.GONE ) ;
		}else{
			holder.qlk_id_item_special_discount_textview.setText( bean.getString ( this.special_bean_flag.discount ) + "折起" ) ;
			holder.qlk_id_item_special_discount_textview.setVisibility ( View.VISIBLE ) ;
		}
		// One logo per row: the arrays have one element each, so the loop runs once.
		String[] paths = holder.getUrl( position );
		ImageView[] images = holder.getImageView();
		int count = holder.getCount();
		for ( int current_position = 0; current_position < count; ++current_position ) {
			String path = paths[current_position] ;
			ImageView imageview = images [ current_position ] ;
			imageloader.displayImage( path, imageview, options ) ;
		}
		return convertView;
	}
	public class ViewHolder implements ISlideLoadHolder{
		public ImageView qlk_id_item_special_imageview;
		public TextView qlk_id_item_special_desc_textview;
		public TextView qlk_id_item_special_discount_textview ;
		public TextView qlk_id_item_special_remaining_time_textview ;
		@Override
		public ImageView[] getImageView() {
			return new ImageView[]{ qlk_id_item_special_imageview } ;
		}
		@Override
		public String[] getUrl(int position) {
			// Reads the logo field from the adapter's current list at the bound position.
			return new String[]{ list.get( position ).getString( special_bean_flag.logo ) } ;
		}
		@Override
		public int getCount() {
			return  getImageView() != null ? getImageView().length : 0 ;
		}
	}
	public class TimeRunnable implements Runnable{
		@Override
		public void run() {
			for (Map.Entry<Integer, TextView> entry : map.entrySet()) {
				// 只刷新仍在列表范围内的位置
				if( entry.getKey() <= list.size( ) - 1 ){
					// A row whose end_time is missing or not an integer counts as expired, as in
					// getView, so the loop goes on to the repost below.
					long time = 0 ;
					try {
						time = Integer.parseInt( list.get( entry.getKey( ) ).getString( end_time ) ) - item_fragment.getTotal_time_gap ( ) ;
					} catch ( Exception e ) {
					}
					// Skipping the formatting step leaves an expired row blank, the same text
					// getView gives it.
					if( time <= 0 ){
						entry.getValue().setText( "" ) ;
						continue ;
					}
					entry.getValue().setText( DataUtil.getTime( time ) ) ;
				}
			}
			// Rescheduling continues only while the fragment has not quit and the handler exists;
			// otherwise this run is the last tick.
			if( !SpecialFragment.isQuit && MyApplication.base_handler != null ) {
				MyApplication.base_handler.postDelayed( time_runnable , SpecialFragment.REFRESH_GAP);
			}
		}
	}
}
