/*
 * Shows one order's detail and lets the user cancel it, confirm its receipt or open
 * LogisticsActivity for it. initWidget reads the order id from the hosting intent, binds the views
 * and an empty goods adapter, then requestOrder fetches the order from ORDER_API. showOrder fills
 * the views from the reply's basicinfo, consignee, payinfo and wlinfo blocks and hands the goods
 * list to the adapter. A cancel or receipt tap posts through requestChange, which on success
 * broadcasts ORDER_CHANGED_ACTION and CARD_CHANGED_ACTION and calls requestOrder again, so the
 * screen re-reads the order from the server instead of editing it locally.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ListViewForIn;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.LogisticsActivity;
import com.talralin.market.adapter.OrdelDetailAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.OrderBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import org.apache.http.Header;

/**
 * 订单详情: the order id comes in the hosting intent under OrdersFragment.ORDER_ID.
 */
public class OrderFragment extends BaseFragment {

	/**
	 * Filled only by showOrder; until the first successful reply they keep whatever text the
	 * layout gives them.
	 */
	private TextView qlk_id_order_sn, qlk_id_order_add_time, qlk_id_order_status,
			qlk_id_order_consignee_name, qlk_id_order_consignee_mobile, qlk_id_order_consignee_address,
			qlk_id_order_goods_amount, qlk_id_order_shipping_fee, qlk_id_order_bonus,
			qlk_id_order_amount, qlk_id_order_obtain_score, qlk_id_order_pay_name,
			qlk_id_order_wl_company, qlk_id_order_wl_number;
	private ListViewForIn qlk_id_order_goods_listview;
	private OrdelDetailAdapter adapter;
	/**
	 * Read only for its fields, which showOrder passes as keys to getModel and getString.
	 */
	private OrderBean order_bean_flag = new OrderBean();
	/**
	 * Set once in initWidget and sent with every request; getStringExtra gives null if the intent
	 * lacks the extra.
	 */
	private String order_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_order);
	}

	@Override
	public void initWidget() {
		// Must be read before requestOrder at the end of this method, which sends it as order_id.
		order_id = myGetIntent().getStringExtra(OrdersFragment.ORDER_ID);
		qlk_id_order_sn = getViewById(R.id.qlk_id_order_sn);
		qlk_id_order_add_time = getViewById(R.id.qlk_id_order_add_time);
		qlk_id_order_status = getViewById(R.id.qlk_id_order_status);
		qlk_id_order_consignee_name = getViewById(R.id.qlk_id_order_consignee_name);
		qlk_id_order_consignee_mobile = getViewById(R.id.qlk_id_order_consignee_mobile);
		qlk_id_order_consignee_address = getViewById(R.id.qlk_id_order_consignee_address);
		qlk_id_order_goods_amount = getViewById(R.id.qlk_id_order_goods_amount);
		qlk_id_order_shipping_fee = getViewById(R.id.qlk_id_order_shipping_fee);
		qlk_id_order_bonus = getViewById(R.id.qlk_id_order_bonus);
		qlk_id_order_amount = getViewById(R.id.qlk_id_order_amount);
		qlk_id_order_obtain_score = getViewById(R.id.qlk_id_order_obtain_score);
		qlk_id_order_pay_name = getViewById(R.id.qlk_id_order_pay_name);
		qlk_id_order_wl_company = getViewById(R.id.qlk_id_order_wl_company);
		qlk_id_order_wl_number = getViewById(R.id.qlk_id_order_wl_number);
		qlk_id_order_goods_listview = getViewById(R.id.qlk_id_order_goods_listview);
		// Created with a null second argument; its goods arrive later through update in showOrder.
		adapter = new OrdelDetailAdapter(getActivity(), null, MyApplication.base_imageloader, new ScrollListener());
		qlk_id_order_goods_listview.setAdapter(adapter);
		// Started only after the adapter is attached, because the reply path ends in
		// adapter.update.
		requestOrder();
	}

	@Override
	public void listener() {
		// All three buttons share onClick, which dispatches on the view id.
		getViewById(R.id.qlk_id_order_cancel).setOnClickListener(this);
		getViewById(R.id.qlk_id_order_receipt).setOnClickListener(this);
		getViewById(R.id.qlk_id_order_logistics).setOnClickListener(this);
	}

	private void requestOrder() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("order_id", order_id);
		// The URL constant is refreshed before it is read, in the same order used in onClick.
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.ORDER_API, params, new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Only a reply the handler marks as result is shown; otherwise the views keep
				// their previous content.
				if (result) {
					showOrder(origin_bean);
				}
			}
		});
	}

	private void showOrder(JsonBean bean) {
		// The basicinfo block supplies the number, time, status and the four amounts; amounts get
		// a ￥ prefix and the number a 订单号: label.
		JsonBean basic = bean.getModel(order_bean_flag.basicinfo);
		qlk_id_order_sn.setText("订单号:" + basic.getString(order_bean_flag.order_sn));
		qlk_id_order_add_time.setText(basic.getString(order_bean_flag.add_time));
		qlk_id_order_status.setText(basic.getString(order_bean_flag.status));
		// only an unpaid order can be cancelled, only one on its way received
		setViewGone("待付款".equals(basic.getString(order_bean_flag.status)), getViewById(R.id.qlk_id_order_cancel));
		// With status 待收货 only the receipt button shows; a status matching neither string leaves
		// both buttons hidden.
		setViewGone("待收货".equals(basic.getString(order_bean_flag.status)), getViewById(R.id.qlk_id_order_receipt));
		qlk_id_order_goods_amount.setText("￥" + basic.getString(order_bean_flag.goods_amount));
		qlk_id_order_shipping_fee.setText("￥" + basic.getString(order_bean_flag.shipping_fee));
		qlk_id_order_bonus.setText("￥" + basic.getString(order_bean_flag.bonus_pirce));
		qlk_id_order_amount.setText("￥" + basic.getString(order_bean_flag.order_amount));
		qlk_id_order_obtain_score.setText(basic.getString(order_bean_flag.obtain_score));

		// Each of consignee, payinfo and wlinfo is checked for null; a missing block leaves its
		// views with their earlier text.
		JsonBean consignee = bean.getModel(order_bean_flag.consignee);
		if (consignee != null) {
			qlk_id_order_consignee_name.setText(consignee.getString(order_bean_flag.name));
			qlk_id_order_consignee_mobile.setText(consignee.getString(order_bean_flag.mobile));
			qlk_id_order_consignee_address.setText(consignee.getString(order_bean_flag.address));
		}
		JsonBean payinfo = bean.getModel(order_bean_flag.payinfo);
		if (payinfo != null) {
			qlk_id_order_pay_name.setText(payinfo.getString(order_bean_flag.pay_name));
		}
		JsonBean wlinfo = bean.getModel(order_bean_flag.wlinfo);
		if (wlinfo != null) {
			qlk_id_order_wl_company.setText(wlinfo.getString(order_bean_flag.wl_company_name));
			qlk_id_order_wl_number.setText(wlinfo.getString(order_bean_flag.wl_number));
		}
		// Each load passes the whole goods list to update, then notifyDataSetChanged redraws the
		// list.
		adapter.update(bean.getList(order_bean_flag.goods));
		adapter.notifyDataSetChanged();
	}

	/** ORDER_CANCLE or ORDER_RECEIPT; on success the lists and the card are told, and the detail reloads */
	private void requestChange(String url, final String done_hint) {
		// Sends the same user_id and order_id pair as requestOrder; the caller must refresh url
		// before passing it in.
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("order_id", order_id);
		MyHttpAsyn.post(true, getActivity(), url, params, new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (result) {
					MyApplication.base_logs.shortToast(done_hint);
					// Both broadcasts use COMMAND_KEY with different values; OrdersFragment
					// registers its receiver for ORDER_CHANGED_ACTION.
					mySendBroadcastReceiver(CartSocreOrderReceiver.ORDER_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_ORDER_CHANGED);
					mySendBroadcastReceiver(CartSocreOrderReceiver.CARD_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_CARD_CHANGED);
					// Reloading runs showOrder again, so the cancel and receipt buttons follow the
					// status the server now reports.
					requestOrder();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qlk_id_order_cancel:
			// refreshed before it is read, as the url is passed by value
			MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_CANCLE);
			requestChange(MyConfig.ORDER_CANCLE, "订单已取消");
			break;
		case R.id.qlk_id_order_receipt:
			MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_RECEIPT);
			requestChange(MyConfig.ORDER_RECEIPT, "已确认收货");
			break;
		case R.id.qlk_id_order_logistics:
			// Opening the tracking screen sends no request; it only passes the same order id under
			// OrdersFragment.ORDER_ID.
			Intent intent = new Intent(getActivity(), LogisticsActivity.class);
			intent.putExtra(OrdersFragment.ORDER_ID, order_id);
			myStartActivity(intent);
			break;
		}
	}

	@Override
	public void noNetRefresh() {
		// A network retry repeats only the detail fetch, not a cancel or receipt that failed.
		requestOrder();
	}
}
