/*
 * Shows the logged-in user's shopping cart as a pull-to-refresh list and keeps the footer's money
 * and points totals matched to the current selection. initWidget builds the adapter, registers the
 * cart-changed receiver and calls updateCart. When the "isLogin" preference is true, updateCart
 * requests the list from the server; otherwise it shows the empty layout. A successful response
 * flows through show into the adapter, loginedUpdatePrice and whichShow. The checkout button
 * collects the selected on-sale items, checks their points cost against the user's balance, and
 * opens either a prescription warning dialog or the order confirmation screen.
 */
package com.talralin.market.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.OrderConfirmActivity;
import com.talralin.market.activity.PrescriptioPayActivity;
import com.talralin.market.activity.ScoreActivity;
import com.talralin.market.adapter.CartAdapter;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.CartBean;
import com.talralin.market.bean.CartsBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.db.DaoFactory;
import com.talralin.market.db.IDao;
import com.talralin.market.fragment.content.ScoresFragment;
import com.talralin.market.fragment.title.TitleFragmentJustTitle;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.StringUtil;
import com.talralin.market.utils.helper.DialogsHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class TabCartFragment extends BaseAbsListFragment<ListView> {

	/**
	 * Holds the rows and their selection flags; checkout reads adapter.list back, and
	 * isCartChanged reports adapter.isChanged.
	 */
	CartAdapter adapter;
	Button qlk_id_cart_tohomepage_button;
	Button qlk_id_cart_topay_button;
	TextView qlk_id_cart_pay_score;
	TextView qlk_id_cart_pay_money;
	TextView qlk_id_cart_score_hint;
	RelativeLayout qlk_id_cart_empty_layout;
	RelativeLayout qlk_id_cart_full_layout;
	public ImageView qlk_id_cart_select_all;
	IDao<CartBean> dao;
	/**
	 * The list most recently built by show; it stays null until the first successful response.
	 */
	LinkedList<CartBean> cart;
	CartSocreOrderReceiver receiver;
	/**
	 * Set on every response, true on success and false on failure; callers read it through
	 * isNetSuccess().
	 */
	boolean isNetSuccess;
	/**
	 * True from initWidget until the first successful response, so only the first load shows a
	 * loading dialog. A failure leaves it true, so a retry shows the dialog again.
	 */
	boolean isFirstTimeRequest;
	/**
	 * Preference key written when the home button is pressed while the fragment is hosted outside
	 * MainActivity.
	 */
	public static String TAG_IS_TO_MEDICINE = "is_to_medicine_fragment";
	/**
	 * Intent extra carrying the comma-joined cart ids of every selected on-sale item at checkout.
	 */
	public static String TAG_TO_PAY_CART_ID_ALL = "to_pay_cart_id_all";
	/**
	 * Intent extra carrying only the ids of the selected items whose prescription flag is "1".
	 */
	public static String TAG_TO_PAY_CART_ID_PRESCRIPTION = "to_pay_cart_id_description";
	/**
	 * GOODS_ID and ACTIVITY_ID are the request keys paired with values when a non-points row opens
	 * CommonGoodActivity.
	 */
	public static String GOODS_ID = "goods_id";
	public static String ACTIVITY_ID = "activity_id";
	public static String MERGER_ITEMS = "selected_cart_item";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_tab_cart);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title child fragment is added, and its layout made visible, only when the host is
		// MainActivity.
		if (getActivity() instanceof MainActivity) {
			TitleFragmentJustTitle fragment = new TitleFragmentJustTitle();
			fragment.setTitle("购物车");
			addChildFragment(R.id.qlk_id_cart_title_layout, fragment,
					fragment.getClass().getSimpleName());
			getViewById(R.id.qlk_id_cart_title_layout).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void initWidget() {
		qlk_id_cart_full_layout = getViewById(R.id.qlk_id_cart_full_layout);
		qlk_id_cart_empty_layout = getViewById(R.id.qlk_id_cart_empty_layout);
		qlk_id_cart_tohomepage_button = getViewById(R.id.qlk_id_cart_tohomepage_button);
		qlk_id_cart_topay_button = getViewById(R.id.qlk_id_cart_topay_button);
		qlk_id_cart_pay_score = getViewById(R.id.qlk_id_cart_pay_score);
		qlk_id_cart_pay_money = getViewById(R.id.qlk_id_cart_pay_money);
		qlk_id_cart_select_all = getViewById(R.id.qlk_id_cart_select_all);
		qlk_id_cart_score_hint = getViewById(R.id.qlk_id_cart_score_hint);
		base_refresh_abs_listview = getViewById(R.id.qlk_id_cart_listview);
		base_abs_listview = base_refresh_abs_listview.getRefreshableView();

		initList(base_abs_listview, base_refresh_abs_listview, 10, false,
				false);
		dao = DaoFactory.getDaoInstance(getActivity(),
				"CartDaoImpl");

		ScrollListener listener = new ScrollListener();
		adapter = new CartAdapter(getActivity(), null,
				MyApplication.base_imageloader, listener, this);
		base_abs_listview.setOnScrollListener(listener);
		base_abs_listview.setAdapter(adapter);

		// Registered here and unregistered in onDestroy; a view created again first drops the
		// receiver of the one before.
		if (receiver != null) {
			myUnregisterReceiver(receiver);
		}
		receiver = new CartSocreOrderReceiver();
		myRegisterReceiver(1000, CartSocreOrderReceiver.CART_CHANGED_ACTION,
				receiver);
		// Makes the first request from a freshly built view show the loading dialog.
		isFirstTimeRequest = true;
		updateCart();
	}

	public boolean isCartChanged() {
		return adapter.isChanged;
	}

	public void updateCart() {
		// A logged-out user gets no request; the empty layout is shown, as for a cart of size 0.
		if (MyApplication.base_sp.getBoolean("isLogin")) {
			requestCartListInfo();
		} else {
			whichShow(0);
		}
	}

	public void resetCart() {
		// Drops the adapter's cached row views and clears the select-all icon before reloading, so
		// the rows are built again from the new data.
		adapter.maps_convert_view = new LinkedHashMap<Integer, View>();
		qlk_id_cart_select_all.setImageResource(R.drawable.qlk_d_cart_unselect);
		updateCart();
	}

	public void whichShow(int size) {
		MyApplication.base_logs.i("System.out", "cart--" + size);
		// A non-zero size and a zero size switch the full and empty layouts in opposite
		// directions.
		if (size != 0) {
			setViewGone(true, qlk_id_cart_full_layout);
			setViewGone(false, qlk_id_cart_empty_layout);
		} else {
			setViewGone(false, qlk_id_cart_full_layout);
			setViewGone(true, qlk_id_cart_empty_layout);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myUnregisterReceiver(receiver);
	}

	/**
	 * 登录了则根据网络请求加载
	 */
	public void requestCartListInfo() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		boolean isShowDialog = false;
		// Only the first load shows a loading dialog; refreshes and reloads after a broadcast run
		// without one.
		if (isFirstTimeRequest) {
			isShowDialog = true;
		}
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.SHOPCART_LIST_API);
		MyHttpAsyn.get(true, isShowDialog, getActivity(),
				MyConfig.SHOPCART_LIST_API, params,
				new MyHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						isNetSuccess = true;
						isFirstTimeRequest = false;
						// list总json串
						if (result) {
							show(origin_bean);
						}

						/**
						 * 更新了购物车，则发广播更新首页按钮的提示
						 */
						mySendBroadcastReceiver(
								CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION,
								CartSocreOrderReceiver.COMMAND_KEY,
								CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						super.onFailure(statusCode, headers, responseBody,
								throwable);
						// isFirstTimeRequest is left unchanged here, so a failed first load still
						// counts as the first.
						isNetSuccess = false;
					}
				});

	}

	public boolean isNetSuccess() {
		return isNetSuccess;
	}

	public void show(JsonBean origin_bean) {
		// This instance is used only for its field values, which serve as the JSON key names read
		// below.
		CartsBean carts_bean_flag = new CartsBean();
		getBaseFragmentActivity().updateInfo(null);
		List<JsonBean> list = origin_bean.getList(carts_bean_flag.goods);
		// A new list is built on each response and replaces the previous one, so rows removed on
		// the server disappear.
		cart = new LinkedList<CartBean>();

		for (JsonBean jsonbean : list) {
			CartBean cartbean = new CartBean();
			cartbean.setActivity_id(jsonbean
					.getString(carts_bean_flag.activity_id));
			cartbean.setGoods_id(jsonbean
					.getString(carts_bean_flag.goods_id));
			cartbean.setGoods_img(jsonbean
					.getString(carts_bean_flag.goods_logo));
			cartbean.setGoods_name(jsonbean
					.getString(carts_bean_flag.goods_name));
			cartbean.setGoods_number_wanted(jsonbean
					.getString(carts_bean_flag.goods_number));// 购买数
			cartbean.setRestriction_number(jsonbean
					.getString(carts_bean_flag.restriction_number));

			cartbean.setTo_db_price(jsonbean
					.getString(carts_bean_flag.goods_price));

			cartbean.setCart_id(jsonbean.getString(carts_bean_flag.cart_id));
			cartbean.setMarket_price(jsonbean
					.getString(carts_bean_flag.market_price));

			cartbean.setIs_score_goods(jsonbean
					.getString(carts_bean_flag.is_score_goods));

			cartbean.setGoods_score(jsonbean
					.getString(carts_bean_flag.goods_score));
			cartbean.setIs_prescription(jsonbean
					.getString(carts_bean_flag.is_prescription));
			// Each row starts unselected; setSelectedAll below is what selects them.
			cartbean.setIs_selected(false);

			cartbean.setActivity_expired(jsonbean
					.getString(carts_bean_flag.activity_expired));
			cartbean.setStatus(jsonbean
					.getString(carts_bean_flag.activity_status));
			cartbean.setIs_on_sale(jsonbean
					.getString(carts_bean_flag.is_on_sale));
			cartbean.setMessage(jsonbean.getString(carts_bean_flag.message));

			cartbean.setSku_attr(jsonbean.getString(carts_bean_flag.sku_attr));

			// 非积分商品在前面,积分商品在后面
			if ("0".equals(jsonbean.getString(carts_bean_flag.is_score_goods))) {
				cart.addFirst(cartbean);
			} else {
				cart.addLast(cartbean);
			}
		}

		// 更新界面
		adapter.update(cart);
		// Selection is applied before the totals are computed, because loginedUpdatePrice counts
		// only selected rows.
		adapter.setSelectedAll();
		adapter.notifyDataSetChanged();

		loginedUpdatePrice(cart);

		// The select-all icon follows the adapter's own check of whether every row is selected.
		if (adapter.isAllSelected()) {
			qlk_id_cart_select_all
					.setImageResource(R.drawable.qlk_d_cart_selected);
		} else {
			qlk_id_cart_select_all
					.setImageResource(R.drawable.qlk_d_cart_unselect);
		}

		// 更新界面UI
		whichShow(cart.size());
	}

	/**
	 * 更新价格
	 * 
	 * @param list
	 */
	public void loginedUpdatePrice(List<CartBean> list) {
		// Only rows that are selected and whose on-sale flag is "1" count toward the totals.
		List<CartBean> beans = new ArrayList<CartBean>();
		int index = 0;
		for (CartBean bean : list) {
			if (bean.isIs_selected() && "1".equals(bean.getIs_on_sale())) {
				beans.add(bean);
			}
			index++;
		}
		double total_price = 0;
		double total_score = 0;
		// Plain goods add price × quantity to money, and every other row adds score × quantity to
		// points. For example, 12.50 × 2 plus 3 × 1 gives 28.00, and 100 points × 2 gives 200.0.
		for (CartBean b : beans) {
			if ("0".equals(b.getIs_score_goods())) {
				total_price += Double.parseDouble(b.getTo_db_price())
						* Double.parseDouble(b.getGoods_number_wanted());
			} else {
				total_score += Double.parseDouble(b.getGoods_score())
						* Double.parseDouble(b.getGoods_number_wanted());
			}
		}

		DecimalFormat df = new DecimalFormat("0.00");
		// With no money total the text stays "0.0"; any positive total is formatted to two
		// decimals.
		String total_price_str = "0.0";
		if (total_price > 0) {
			total_price_str = df.format(total_price);
		}

		// With no points goods selected, the points field shows the points earned, which is the
		// floor of the money total (28.75 gives 28). Otherwise it shows the points spent, as a
		// double string such as "200.0".
		if (total_score == 0) {
			int present_score = (int) Math.floor(total_price);
			qlk_id_cart_score_hint.setText("获赠积分");
			qlk_id_cart_pay_money.setText(total_price_str);
			qlk_id_cart_pay_score.setText(present_score + "");
		} else {
			qlk_id_cart_score_hint.setText("消费积分");
			qlk_id_cart_pay_money.setText(total_price_str);
			qlk_id_cart_pay_score.setText(total_score + "");
		}
	}

	@Override
	public void listener() {
		// All three buttons are handled by onClick, which switches on the view id.
		qlk_id_cart_topay_button.setOnClickListener(this);
		qlk_id_cart_select_all.setOnClickListener(this);
		qlk_id_cart_tohomepage_button.setOnClickListener(this);
	}

	/**
	 * 是否有下架商品
	 * 
	 * @return
	 */
	private boolean checkDue() {
		if (cart != null) {
			for (CartBean c : cart) {
				if ("0".equals(c.getIs_on_sale())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 得到已登录结算的cart_id(字符串，用逗号隔开)
	 * 
	 * @return
	 */
	private String getLoginedToPayCartId() {
		StringBuilder cart_id_selected = new StringBuilder();
		for (CartBean c : adapter.list) {
			if (c.isIs_selected()) {
				cart_id_selected.append(c.getCart_id()).append(",");
			}
		}
		String result = cart_id_selected.toString();
		if (result.lastIndexOf(",") > 0) {
			result = result.substring(0, result.lastIndexOf(","));
		}
		return result;
	}

	/**
	 * 得到已登录结算的cart_id(字符串，用逗号隔开;只包含处方药)
	 * 
	 * @return
	 */
	private String getLoginedToPayCartIdOnlyPrescription() {
		StringBuilder cart_id_selected_prescription = new StringBuilder();
		for (CartBean c : adapter.list) {
			if (c.isIs_selected() && "1".equals(c.getIs_prescription())) {
				cart_id_selected_prescription.append(c.getCart_id()).append(
						",");
			}
		}
		String result = cart_id_selected_prescription.toString();
		if (result.lastIndexOf(",") > 0) {
			result = result.substring(0, result.lastIndexOf(","));
		}
		return result;
	}

	@Override
	public void noNetRefresh() {
		requestCartListInfo();
	}

	@Override
	public void requestForPage(int currentPage) {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.qlk_id_cart_select_all:
			// The toggle chooses between select-none and select-all from the adapter's
			// isSelectedAll flag and sets the icon to match.
			if (adapter.isSelectedAll) {
				adapter.setSelectedNone();
				qlk_id_cart_select_all
						.setImageResource(R.drawable.qlk_d_cart_unselect);
			} else {
				adapter.setSelectedAll();
				qlk_id_cart_select_all
						.setImageResource(R.drawable.qlk_d_cart_selected);
			}
			break;
		case R.id.qlk_id_cart_topay_button:
			// When the user is not logged in, pressing checkout does nothing.
			if (MyApplication.base_sp.getBoolean("isLogin")) {
				// The user's points balance, parsed as a long, is compared against the points cost
				// of the selected points goods.
				long total_score = Long.parseLong(getUserPoints());
				int freez_score = 0;
				boolean isAtLeastSelectedOne = false;
				boolean isIncludePrescription = false;
				
				StringBuilder cart_id_selected = new StringBuilder();
				StringBuilder cart_id_selected_prescription = new StringBuilder();
				// Each selected on-sale row adds its cart id to the all-ids builder, and also to
				// the prescription builder if it is a prescription item. Points rows add score ×
				// quantity to freez_score; for example, 50 × 3 = 150 against a balance of 120
				// leads to the not-enough dialog.
				for (CartBean c : adapter.list) {
					if (c.isIs_selected() && "1".equals(c.getIs_on_sale())) {
						isAtLeastSelectedOne=true;
						if ("1".equals(c.getIs_score_goods())) {
							freez_score += Integer.parseInt(c.getGoods_score())
									* Integer.parseInt(c
											.getGoods_number_wanted());
						}
						if(!isIncludePrescription){
							if("1".equals(c.getIs_prescription())){
								isIncludePrescription=true;
							}
						}
						cart_id_selected.append(c.getCart_id()).append(",");
						if ("1".equals(c.getIs_prescription())) {
							cart_id_selected_prescription.append(
									c.getCart_id()).append(",");
						}
					}
				}
				// With nothing eligible selected, a dialog is shown and the break leaves the
				// switch without checking points.
				if(!isAtLeastSelectedOne){
					showNoneSelectedDialog();
					break;
				}
				// A cost equal to the balance is allowed.
				if (freez_score <= total_score) {
					if(isIncludePrescription){
						// Both id strings pass through StringUtil.getStringWithoutLast, because
						// each builder ends with a comma after the last id.
						showRXDialog(StringUtil.getStringWithoutLast(cart_id_selected.toString()), StringUtil
								.getStringWithoutLast(cart_id_selected_prescription.toString()));
					}else{
						intent = new Intent(getActivity(),
								OrderConfirmActivity.class);
						// The prescription extra is still sent on this path; its builder is empty,
						// because no selected row was a prescription item.
						intent.putExtra(TAG_TO_PAY_CART_ID_PRESCRIPTION, StringUtil
								.getStringWithoutLast(cart_id_selected_prescription.toString()));
						intent.putExtra(TAG_TO_PAY_CART_ID_ALL, StringUtil
								.getStringWithoutLast(cart_id_selected.toString()));
						MyApplication.base_logs
								.i("System.out",
										StringUtil
												.getStringWithoutLast(cart_id_selected_prescription
														.toString()) + "-->rx");
						MyApplication.base_logs
								.i("System.out",
										StringUtil.getStringWithoutLast(cart_id_selected
												.toString())
												+ "-->all cart ids");
						myStartActivity(intent);
					}
				} else {
					showScoreNotEnoughDialog();
				}
			}
			break;
		case R.id.qlk_id_cart_tohomepage_button:
			// Inside MainActivity the app switches to fragment index 0. From any other host it
			// writes the TAG_IS_TO_MEDICINE preference and then opens the main activity.
			if (getActivity() instanceof MainActivity) {
				getBaseFragmentActivity().getMyApplication().toMainActivity()
						.toWantedFragment(0);
			} else {
				MyApplication.base_sp.putBoolean(TAG_IS_TO_MEDICINE, true);
				getBaseFragmentActivity().getMyApplication().toMainActivity();
			}
			break;
		}
	}

	/**
	 * 处方药提示,确认后去处方药结算页面
	 */
	public void showRXDialog(final String cart_ids, final String cart_ids_rx) {
		// The dialog helper is a single shared object, so each dialog method configures it in
		// order: define the dialog, set its text, install the callback, then show it.
		MyApplication.base_dialogs_helper.getDefineDialog(getActivity(),
				DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[] { "取消",
						"继续购买" }, false,null,0.5f);
		MyApplication.base_dialogs_helper.getContent_textview().setText(
				"您好,以上药品为处方药,根据国家规定需要上传处方单或专业医师开单才可以购买");
		MyApplication.base_dialogs_helper
				.setDialogCallBack(new DialogsHelper.DialogCallBack() {

					@Override
					public void confirm() {
						// Confirming dismisses the warning and opens the prescription checkout
						// screen with both id lists.
						MyApplication.base_dialogs_helper.dismiss();
						Intent intent = new Intent(getActivity(),
								PrescriptioPayActivity.class);
						intent.putExtra(TAG_TO_PAY_CART_ID_PRESCRIPTION,cart_ids_rx);
						intent.putExtra(TAG_TO_PAY_CART_ID_ALL,cart_ids);
						MyApplication.base_logs.i("System.out", cart_ids_rx
								+ "-->rx");
						MyApplication.base_logs.i("System.out", cart_ids
								+ "-->all cart ids");
						myStartActivity(intent);
					}

					@Override
					public void cancle() {
						MyApplication.base_dialogs_helper.dismiss();
					}
				});
		MyApplication.base_dialogs_helper.show();
	}

	/**
	 * 积分不足
	 */
	public void showScoreNotEnoughDialog() {
		MyApplication.base_dialogs_helper.getDefineDialog(getActivity(),
				DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[] { "确定" });
		MyApplication.base_dialogs_helper.getContent_textview().setText(
				"您的积分不足!");

		MyApplication.base_dialogs_helper
				.setDialogCallBack(new DialogsHelper.DialogCallBack() {

					@Override
					public void confirm() {
						MyApplication.base_dialogs_helper.dismiss();
					}

					@Override
					public void cancle() {
					}
				});
		MyApplication.base_dialogs_helper.show();
	}
	
	/**
	 * 未选中任何商品
	 */
	public void showNoneSelectedDialog() {
		MyApplication.base_dialogs_helper.getDefineDialog(getActivity(),
				DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[] { "确定" });
		MyApplication.base_dialogs_helper.getContent_textview().setText(
				"您的未选中任何商品!");

		MyApplication.base_dialogs_helper
				.setDialogCallBack(new DialogsHelper.DialogCallBack() {

					@Override
					public void confirm() {
						MyApplication.base_dialogs_helper.dismiss();
					}

					@Override
					public void cancle() {
					}
				});
		MyApplication.base_dialogs_helper.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CartBean bean = (CartBean) parent.getItemAtPosition(position);
		if (bean != null) {
			// Points goods open ScoreActivity with only the goods id; every other row opens
			// CommonGoodActivity with parallel key and value arrays.
			if ("1".equals(bean.getIs_score_goods())) {
				Intent intent = new Intent(getActivity(), ScoreActivity.class);
				intent.putExtra(ScoresFragment.GOODS_ID, bean.getGoods_id());
				myStartActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						CommonGoodActivity.class);
				String[] keys = { ACTIVITY_ID, GOODS_ID };
				String[] values = { bean.getActivity_id(), bean.getGoods_id() };
				intent.putExtra(CommonGoodActivity.REQUEST_KEY, keys);
				intent.putExtra(CommonGoodActivity.REQUEST_VALUE, values);

				// An activity id that is null, empty or "0" selects the plain goods detail URL;
				// any other id selects the special-offer detail URL.
				if (values[0] == null || "".equals(values[0])
						|| "0".equals(values[0])) {
					intent.putExtra(CommonGoodActivity.GOODS_URL,
							MyConfig.DETAIL_GOODS);
				} else {
					intent.putExtra(CommonGoodActivity.GOODS_URL,
							MyConfig.DETAIL_SPECIAL);
				}
				myStartActivity(intent);
			}
		}
	}

	public void showCartListInfoFromDb() {
	}

	public void noLoginToPay() {
	}

	public void noLoginUpdatePrice(LinkedHashMap<Integer, Boolean> recoder,
			List<CartBean> list) {
	}

	@Override
	public void netFail() {
		super.netFail();
		// On a network failure inside MainActivity, justSelectedButton(4) is called on the host.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).justSelectedButton(4);
		}
	}
}
