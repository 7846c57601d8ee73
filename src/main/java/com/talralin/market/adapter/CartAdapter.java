/*
 * Backs the cart list: it binds each CartBean to a row with image, name, price or score, quantity,
 * selection box and off-sale message. Tapping a row control either sends a quantity change, asks
 * to delete the item, or toggles its selection. Quantity and delete changes reach the list only
 * after the server call succeeds; after that the total price and the host's info are refreshed.
 * maps_convert_view links positions to the row views now bound to them, so one quantity label can
 * be updated without rebinding the whole list.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.CartBean;
import com.talralin.market.db.DaoFactory;
import com.talralin.market.db.IDao;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.utils.StringUtil;
import com.talralin.market.utils.helper.DialogsHelper;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 购物车管理adapter
 */
public class CartAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * The row data; click handlers, the delete callback and the select-all helpers all change it
	 * in place.
	 */
	public List<CartBean> list;
	private CartBean bean;
	private ViewHolder holder;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private ScrollListener listener;

	/**
	 * Tracks the select-all box. It is set by the toggles and helpers here, and also set to true
	 * as a side effect of isAllSelected.
	 */
	public boolean isSelectedAll;
	/**
	 * Turns true after any successful delete or quantity change and is never reset in this
	 * adapter.
	 */
	public boolean isChanged;

	private TabCartFragment cart_fragment;

	/**
	 * Maps each position to the row view last bound to it. Each view remembers that position in
	 * its R.id.screen_on tag, so a rebind can drop the old entry.
	 */
	public LinkedHashMap<Integer, View> maps_convert_view;

	private IDao<CartBean> dao;



	public CartAdapter(Context context, List<CartBean> list, ImageLoader imageloader, ScrollListener listener, TabCartFragment cart_fragment) {
		this.list = list;
		this.context = context;
		this.listener = listener;
		/***
		 * 图片加载
		 ***/
		this.options = ImageLoaderHelper.getDisplayImageOptions();
		this.imageloader = imageloader;
		this.cart_fragment = cart_fragment;
		maps_convert_view = new LinkedHashMap<Integer, View>();

		dao = DaoFactory.<CartBean> getDaoInstance(context, "CartDaoImpl");

		isChanged = false;
	}

	public List<CartBean> getList() {
		return list;
	}

	public void update(List<CartBean> list) {
		this.list = list;
	}

	/**
	 * Each row has exactly one image, so both arrays have length 1; getUrl reads the adapter's
	 * list at the given position.
	 */
	public class ViewHolder implements ISlideLoadHolder {
		public ImageView qlk_id_item_cart_imageview;
		public TextView qlk_id_item_cart_des_textview;
		public TextView qlk_id_item_cart_price_textview;
		public ImageView qlk_id_cart_add;
		public ImageView qlk_id_cart_sub;
		public TextView qlk_id_cart_want_num;
		public TextView qlk_id_item_cart_sku_info;
		private RelativeLayout qlk_id_item_cart_delete_layout;
		private ImageView qlk_id_item_cart_select;// 选择框
		private ImageView qlk_id_item_cart_otc_imageview;// otc处方药标志
		private LinearLayout qlk_id_item_cart_info_layout;// 上面正常信息的layout和下面invalid信息的layout，用2个layout做区别
		private TextView qlk_id_item_cart_invalid_textview;// invalid信息显示
		public TextView qlk_id_item_cart_origin_textview;
		private LinearLayout qlk_id_cart_item_scoregoods;// 积分商品，显示积分信息

		@Override
		public ImageView[] getImageView() {
			return new ImageView[] { qlk_id_item_cart_imageview };
		}

		@Override
		public String[] getUrl(int position) {
			return new String[] { list.get(position).getGoods_img() };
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
			convertView = LayoutInflater.from(context).inflate(R.layout.qlk_l_adapter_cart_item, null);
			convertView.setTag(holder);

			holder.qlk_id_item_cart_origin_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_cart_origin_textview);
			holder.qlk_id_cart_item_scoregoods = (LinearLayout) convertView.findViewById(R.id.qlk_id_cart_item_scoregoods);
			holder.qlk_id_item_cart_imageview = (ImageView) convertView.findViewById(R.id.qlk_id_item_cart_imageview);
			holder.qlk_id_item_cart_des_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_cart_des_textview);
			holder.qlk_id_item_cart_price_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_cart_price_textview);

			holder.qlk_id_cart_want_num = (TextView) convertView.findViewById(R.id.qlk_id_cart_want_num);

			holder.qlk_id_item_cart_sku_info = (TextView) convertView.findViewById(R.id.qlk_id_item_cart_sku_info);

			holder.qlk_id_cart_sub = (ImageView) convertView.findViewById(R.id.qlk_id_cart_sub);
			holder.qlk_id_cart_add = (ImageView) convertView.findViewById(R.id.qlk_id_cart_add);

			holder.qlk_id_item_cart_otc_imageview = (ImageView) convertView.findViewById(R.id.qlk_id_item_cart_otc_imageview);

			holder.qlk_id_item_cart_delete_layout = (RelativeLayout) convertView.findViewById(R.id.qlk_id_item_cart_delete_layout);
			holder.qlk_id_item_cart_info_layout = (LinearLayout) convertView.findViewById(R.id.qlk_id_item_cart_info_layout);
			holder.qlk_id_item_cart_invalid_textview = (TextView) convertView.findViewById(R.id.qlk_id_item_cart_invalid_textview);
			holder.qlk_id_item_cart_select = (ImageView) convertView.findViewById(R.id.qlk_id_item_cart_select);

			// The adapter is the listener for all four controls; onClick tells them apart by view
			// id and finds the row by its position tag.
			holder.qlk_id_item_cart_delete_layout.setOnClickListener(this);
			holder.qlk_id_cart_sub.setOnClickListener(this);
			holder.qlk_id_cart_add.setOnClickListener(this);
			holder.qlk_id_item_cart_select.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If a view that showed position 2 is rebound to position 9, key 2 is removed and 9 is
		// put. On a freshly inflated view the tag is null and the remove does nothing.
		maps_convert_view.remove((Integer)convertView.getTag(R.id.screen_on));
		// 自定义tag
		convertView.setTag(R.id.screen_on, position);
		maps_convert_view.put(position, convertView);

		holder.qlk_id_item_cart_delete_layout.setTag(position);
		holder.qlk_id_cart_sub.setTag(position);
		holder.qlk_id_cart_add.setTag(position);
		holder.qlk_id_item_cart_select.setTag(position);

		// Both icon states are set explicitly, because recycled rows keep whatever the previous
		// item left.
		if (!bean.isIs_selected())
			holder.qlk_id_item_cart_select.setImageResource(R.drawable.qlk_d_cart_unselect);
		else
			holder.qlk_id_item_cart_select.setImageResource(R.drawable.qlk_d_cart_selected);

		// getCount is 1 here, so the loop loads the single goods_img URL into the single image
		// view.
		String[] paths = holder.getUrl(position);
		ImageView[] images = holder.getImageView();
		int count = holder.getCount();
		for (int current = 0; current < count; current++) {
			String path = paths[current];
			ImageView imageview = images[current];
			this.imageloader.displayImage(path, imageview, options);
		}

		// An is_on_sale of "0" swaps the info layout for the server message and hides the
		// selection box.
		if ("0".equals(bean.getIs_on_sale())) {
			// 无效商品显示
			holder.qlk_id_item_cart_info_layout.setVisibility(View.GONE);
			holder.qlk_id_item_cart_invalid_textview.setVisibility(View.VISIBLE);
			holder.qlk_id_item_cart_invalid_textview.setText(bean.getMessage());

			// INVISIBLE keeps the box's space in the layout but leaves it untappable.
			holder.qlk_id_item_cart_select.setVisibility(View.INVISIBLE);
		} else {
			// 未下架的正常显示
			holder.qlk_id_item_cart_info_layout.setVisibility(View.VISIBLE);
			holder.qlk_id_item_cart_invalid_textview.setVisibility(View.GONE);

			holder.qlk_id_item_cart_select.setVisibility(View.VISIBLE);
		}

		// 下面对购物车项的显示信息控制
		holder.qlk_id_item_cart_des_textview.setText(bean.getGoods_name());

		// 购买数量
		holder.qlk_id_cart_want_num.setText(bean.getGoods_number_wanted());

		// Normal goods show the price with a struck-through market price. Score goods show
		// goods_score + "积分" and hide the market price while keeping its space.
		if ("0".equals(bean.getIs_score_goods())) {
			// 普通商品，显示私价和原价
			holder.qlk_id_cart_item_scoregoods.setVisibility(View.GONE);
			holder.qlk_id_item_cart_price_textview.setText("￥" + bean.getTo_db_price());
			holder.qlk_id_item_cart_origin_textview.setText("￥" + bean.getMarket_price());
			holder.qlk_id_item_cart_origin_textview.setVisibility(View.VISIBLE);
			// 添加删除线
			holder.qlk_id_item_cart_origin_textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间加线
		} else {
			// 如果是积分商品，没有私价和原价的显示情况
			holder.qlk_id_cart_item_scoregoods.setVisibility(View.VISIBLE);
			holder.qlk_id_item_cart_price_textview.setText(bean.getGoods_score() + "积分");
			holder.qlk_id_item_cart_origin_textview.setVisibility(View.INVISIBLE);
		}

		// otc 如果是1则显示otc的标志
		if ("1".equals(bean.getIs_prescription()))
			holder.qlk_id_item_cart_otc_imageview.setVisibility(View.VISIBLE);
		else
			holder.qlk_id_item_cart_otc_imageview.setVisibility(View.GONE);

		// sku 属性
		if (StringUtil.isBlank(bean.getSku_attr())) {
			holder.qlk_id_item_cart_sku_info.setVisibility(View.INVISIBLE);
		} else {
			holder.qlk_id_item_cart_sku_info.setText(bean.getSku_attr());
			holder.qlk_id_item_cart_sku_info.setVisibility(View.VISIBLE);
		}
		
		MyApplication.base_logs.i("System.out", maps_convert_view.size()+"--->maps_convert_view.size()"+maps_convert_view.toString());

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// Every clickable control carries its row position as an Integer tag set during binding.
		final int modify_position = (Integer) v.getTag();
		final CartBean modify_bean = (CartBean) getItem(modify_position);
		switch (v.getId()) {

			case R.id.qlk_id_cart_sub:
				// A count of "1" or less only shows a toast, with wording that depends on score
				// goods, and sends nothing. "3" sends goods_number 2.
				int current_num_sub = Integer.parseInt(modify_bean.getGoods_number_wanted());
				if (current_num_sub <= 1) {
					if ("0".equals(modify_bean.getIs_score_goods())) {
						MyApplication.base_logs.shortToast("最少购买1件");
					} else {
						MyApplication.base_logs.shortToast("最少兑换1件");
					}
					break;
				}
				current_num_sub--;
				requestModifyCartItemNum(modify_bean.getCart_id(), current_num_sub, modify_position, modify_bean);

			break;
			// There is no local ceiling: "3" sends 4. The shown count changes only after the
			// server reports success.
			case R.id.qlk_id_cart_add:
				int current_num_add = Integer.parseInt(modify_bean.getGoods_number_wanted());
				current_num_add++;
				requestModifyCartItemNum(modify_bean.getCart_id(), current_num_add, modify_position, modify_bean);
			break;
			case R.id.qlk_id_item_cart_delete_layout:

				// When the "isLogin" preference is false, a delete tap does nothing.
				if (MyApplication.base_sp.getBoolean("isLogin")) {
					showDeleteDialog(modify_position);
				}

			break;
			case R.id.qlk_id_item_cart_select:
				// Selecting updates the select-all box only once isAllSelected holds. Deselecting
				// always clears it. In both cases the total is then recomputed.
				Boolean isSelected = modify_bean.isIs_selected();
				if (!isSelected) {
					((ImageView) v).setImageResource(R.drawable.qlk_d_cart_selected);
					modify_bean.setIs_selected(true);
					if (isAllSelected()) {
						cart_fragment.qlk_id_cart_select_all.setImageResource(R.drawable.qlk_d_cart_selected);
						isSelectedAll = true;
					}
				} else {
					((ImageView) v).setImageResource(R.drawable.qlk_d_cart_unselect);
					modify_bean.setIs_selected(false);
					cart_fragment.qlk_id_cart_select_all.setImageResource(R.drawable.qlk_d_cart_unselect);
					isSelectedAll = false;
				}

				updatePrice();

			break;
		}
	}

	/**
	 * 更新购物车总价和数量
	 */
	private void updatePrice() {

		// Totals are recomputed by the fragment only for logged-in users; otherwise selection
		// changes leave the price as it was.
		if (MyApplication.base_sp.getBoolean("isLogin")) {
			cart_fragment.loginedUpdatePrice(list);

		}
	}

	/**
	 * 更新数量
	 * 
	 * @param result_num
	 * @param position
	 * @param modify_bean
	 */
	private void updateItemNum(int result_num, int position, CartBean modify_bean) {
		// 修改内存数据
		modify_bean.setGoods_number_wanted(result_num + "");
		// 局部更新
		// The bean's current position is looked up, since a delete may have shifted the rows.
		View view = maps_convert_view.get(list.indexOf(modify_bean));
		// The view is null when no bound row is registered for the position. The new count then
		// shows up at that row's next getView.
		if(view != null){
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.qlk_id_cart_want_num.setText(modify_bean.getGoods_number_wanted());
		}
	}

	/**
	 * The position is the one captured when the delete was tapped, and it is used both for the
	 * cart_id sent and for the removal after success.
	 */
	public void requestDeleteCart(final int position) {

		RequestParams params = new RequestParams();
		params.put("cart_id", list.get(position).getCart_id());
		params.put("user_id", cart_fragment.getUserId());
		MyConfig.refreshNotNullURL(context, MyConfig.SHOPCART_DEL_API);

		MyHttpAsyn.get(true, context, MyConfig.SHOPCART_DEL_API, params, new MyHttpResponseHandler(null) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// result is the handler's success flag, read after super.onSuccess; when it is
				// false nothing changes locally.
				if (result) {

					list.remove(position);

					// 清空缓存的item视图
					maps_convert_view.clear();

					// Deleting the last unselected on-sale item can leave every remaining item
					// selected. setSelectedAll then both redraws and updates the price.
					if (isAllSelected()) {
						setSelectedAll();
						cart_fragment.qlk_id_cart_select_all.setImageResource(R.drawable.qlk_d_cart_selected);
					} else {
						notifyDataSetChanged();

						// 更新UI总价
						updatePrice();
					}

					// The fragment receives the new item count, for example 0 after the last item
					// is removed.
					cart_fragment.whichShow(list.size());

					((BaseActivity) context).updateInfo(null);

					isChanged = true;

				} 
			}
		});
	}

	/**
	 * Sends the new absolute quantity, not a delta. On success the stored count, the price and the
	 * host info are updated and isChanged is set.
	 */
	private void requestModifyCartItemNum(String cart_id, final int wanted_num, final int modify_position, final CartBean modify_bean) {

		RequestParams params = new RequestParams();
		params.put("user_id", cart_fragment.getUserId());
		params.put("cart_id", cart_id);
		params.put("goods_number", wanted_num + "");
		MyConfig.refreshNotNullURL(context, MyConfig.SHOPCART_UPDATE_API);

		MyHttpAsyn.get(false, context, MyConfig.SHOPCART_UPDATE_API, params, new MyHttpResponseHandler(null) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (result) {
					updateItemNum(wanted_num, modify_position, modify_bean);
					updatePrice();
					((BaseActivity) context).updateInfo(null);

					isChanged = true;

				} 
			}
		});
	}

	/**
	 * 所有数据是否在选择状态，用于 设置全选 是否选择状态
	 * 
	 * @return
	 */
	public boolean isAllSelected() {
		// Off-sale items are ignored. For [selected on-sale, unselected off-sale] the result is
		// true, and for an empty list it is also true.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (!list.get(i).isIs_selected() && "1".equals(list.get(i).getIs_on_sale()))
				return false;
		}
		// Besides returning true, this sets isSelectedAll, so callers change adapter state just by
		// asking.
		isSelectedAll = true;
		return true;
	}

	/**
	 * 设置全选
	 */
	public void setSelectedAll() {

		// Marks every item selected, off-sale ones included, then redraws rows and recomputes the
		// total.
		for (CartBean bean : list) {
			bean.setIs_selected(true);
		}
		isSelectedAll = true;
		notifyDataSetChanged();

		updatePrice();
	}

	/**
	 * 设置取消
	 */
	public void setSelectedNone() {
		// Clears every selection, redraws rows and recomputes the total, which for logged-in users
		// is delegated to the fragment.
		for (CartBean bean : list) {
			bean.setIs_selected(false);
		}
		isSelectedAll = false;
		notifyDataSetChanged();
		updatePrice();
	}

	public void showDeleteDialog(final int modify_position) {
		// The dialog helper is shared through MyApplication: its content text is set after
		// getDefineDialog builds it, and each call replaces the previous callback.
		MyApplication.base_dialogs_helper.getDefineDialog(context, DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[] { "取消", "确定" });

		// 对话框内容
		MyApplication.base_dialogs_helper.getContent_textview().setText("您确定删除此商品?");

		// 回调
		MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {

			@Override
			public void confirm() {
				MyApplication.base_dialogs_helper.dismiss();
				// The dialog is closed first, then the delete request is sent for the position
				// tapped when the dialog opened.
				requestDeleteCart(modify_position);
			}

			@Override
			public void cancle() {
				MyApplication.base_dialogs_helper.dismiss();
			}
		});

		MyApplication.base_dialogs_helper.show();
	}
}
