/*
 * Lists the user's orders page by page, filtered by a status code, on a pull-to-refresh list.
 * requestForOrders stores the status and page in fields, asks ORDERS_API for that page, and on
 * reply clears the rows for page 1, appends the orders, recomputes the page count from the total
 * and shows an empty background when there are no rows. Paging and network retries reuse the
 * stored status. A CartSocreOrderReceiver is registered for ORDER_CHANGED_ACTION in initWidget and
 * unregistered in onDestroy, and tapping an order opens it in OrderActivity.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.OrderActivity;
import com.talralin.market.adapter.OrdersAdapter;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.OrdersBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import java.util.List;

import org.apache.http.Header;

/**
 * 我的订单
 */
public class OrdersFragment extends BaseAbsListFragment<ListView> {
	/** Intent extra key of an order id (order detail, logistics) */
	public static String ORDER_ID = "order_id";

	/** "0" 待付款, "1" 待收货, "2" 全部 */
	private String current_status = "2";
	private OrdersAdapter adapter;
	private OrdersBean orders_bean_flag = new OrdersBean();
	/**
	 * Kept in a field so onDestroy unregisters the same instance that initWidget registered.
	 */
	CartSocreOrderReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_orders);
	}

	@Override
	public void initWidget() {
		receiver = new CartSocreOrderReceiver();
		myRegisterReceiver(1000, CartSocreOrderReceiver.ORDER_CHANGED_ACTION, receiver);
		base_refresh_abs_listview = getViewById(R.id.qlk_id_orders_listview);
		base_abs_listview = base_refresh_abs_listview.getRefreshableView();
		initList(base_abs_listview, base_refresh_abs_listview, 0, true, true);
		// One ScrollListener instance is shared by the list and the adapter.
		ScrollListener listener = new ScrollListener();
		base_abs_listview.setOnScrollListener(listener);
		adapter = new OrdersAdapter(getActivity(), null, MyApplication.base_imageloader, listener);
		base_abs_listview.setAdapter(adapter);
		// The first load asks for page 1 of status "2", all orders.
		requestForOrders(current_status, 1);
	}

	public void requestForOrders(String status, int page) {
		// Stored before sending so requestForPage and noNetRefresh repeat this status and page.
		current_status = status;
		base_currentPage = page;
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("status", status);
		params.put("page", page + "");
		params.put("page_size", PER_PAGE_NUM + "");
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDERS_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.ORDERS_API, params, new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (result && !isBottom()) {
					// Page 1 drops earlier rows, so a refresh starts over; later pages append to
					// what is already shown.
					if (base_currentPage == 1) {
						base_all_beans.clear();
					}
					int totalnum = Integer.parseInt(origin_bean.getString(orders_bean_flag.total));
					// Ceiling division: with a page size of 10, a total of 25 gives 2 + 1 = 3
					// pages, a total of 20 gives 2, and 0 gives 0.
					base_totalPage = totalnum % PER_PAGE_NUM == 0 ? totalnum / PER_PAGE_NUM : totalnum / PER_PAGE_NUM + 1;
					List<JsonBean> beans = origin_bean.getList(orders_bean_flag.orders);
					base_all_beans.addAll(beans);
					adapter.update(base_all_beans);
					adapter.notifyDataSetChanged();
					// With no rows at all, the zero background and the 暂无订单 text are shown for the
					// list.
					whichShowBackgroundWhenZero(base_all_beans.size(), R.id.qlk_id_list_backgrond,
							R.drawable.qlk_d_search_zero_bg, base_abs_listview, "暂无订单");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Called from onFinish so the pull indicator stops whether the request succeeded
				// or not.
				completeRefresh();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myUnregisterReceiver(receiver);
	}

	@Override
	public void listener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the list's own adapter, so the position needs no header
		// offset here.
		JsonBean bean = (JsonBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtra(ORDER_ID, bean.getString(orders_bean_flag.order_id));
		myStartActivity(intent);
	}

	@Override
	public void requestForPage(int currentPage) {
		requestForOrders(current_status, currentPage);
	}

	@Override
	public void noNetRefresh() {
		// Retries the page that was requested last, with the same status.
		requestForOrders(current_status, base_currentPage);
	}
}
