/*
 * Shows the user's saved addresses, fetched from the server, and lets one be picked and returned
 * to the calling activity as its result. initWidget binds the list, the add button and the empty
 * layout, and registers an address-change receiver that onDestroy releases. listener wires the
 * clicks and issues the first request, and noNetRefresh repeats it. Each successful response
 * replaces address_list and gives the adapter a reordered copy with default addresses first.
 * getAddressIdBean searches the last loaded address_list for the id passed in the launching
 * intent.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.AddressAddModfyActivity;
import com.talralin.market.adapter.AddressShowAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.AddressBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class AddressSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	LinearLayout qlk_id_address_empty_layout;
	ListView qlk_id_show_address_listview;
	Button qlk_id_show_add_address_button;
	AddressShowAdapter adapter;
	/**
	 * Raw list from the last successful response, kept in server order; it stays null until a
	 * response arrives, and getAddressIdBean iterates it.
	 */
	List<JsonBean> address_list;

	CartSocreOrderReceiver receiver;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_address_show);
	}

	@Override
	public void initWidget() {
		qlk_id_show_address_listview = getViewById(R.id.qlk_id_show_address_listview);
		ScrollListener listener = new ScrollListener();
		qlk_id_show_address_listview.setOnScrollListener(listener);
		// The adapter starts with no data; requestAddressList fills it through update on every
		// successful load.
		adapter = new AddressShowAdapter(getActivity(), null, null, null);
		qlk_id_show_address_listview.setAdapter(adapter);
		setListViewStyle(qlk_id_show_address_listview, 9, false);

		qlk_id_show_add_address_button = getViewById(R.id.qlk_id_show_add_address_button);

		qlk_id_address_empty_layout = getViewById(R.id.qlk_id_address_empty_layout);

		receiver = new CartSocreOrderReceiver();
		// Registered with priority 1000 for the address-changed action and unregistered in
		// onDestroy, so keep the two calls paired if either one moves.
		myRegisterReceiver(1000, CartSocreOrderReceiver.ADDRESS_CHANGED_ACTION, receiver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myUnregisterReceiver(receiver);
	}

	@Override
	public void listener() {
		qlk_id_show_add_address_button.setOnClickListener(this);
		qlk_id_address_empty_layout.setOnClickListener(this);
		qlk_id_show_address_listview.setOnItemClickListener(this);
		// Uses the views bound in initWidget, so it must run after it; it also starts the first
		// load of the list.
		requestAddressList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//添加
		case R.id.qlk_id_show_add_address_button:
		// Both the add button and the empty-list placeholder open the add/edit address screen with
		// no bean attached.
		case R.id.qlk_id_address_empty_layout:
			myStartActivity(new Intent(getActivity(), AddressAddModfyActivity.class));
			break;
		}
	}

	@Override
	public void noNetRefresh() {
		requestAddressList();
	}

	public void requestAddressList() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.ADDRESS_LIST_API);
		MyHttpAsyn.get(true, true, getActivity(), MyConfig.ADDRESS_LIST_API, params,
				new MyHttpResponseHandler(this) {
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						super.onSuccess(statusCode, headers, body);
						if (result) {
							setViewGone(true, qlk_id_show_add_address_button);

							AddressBean address_bean_flag = new AddressBean();
							address_list = origin_bean.getList(address_bean_flag.list);
							// A missing list becomes an empty one, so the loop below runs zero
							// times and the empty placeholder is shown instead of failing.
							if (address_list == null) {
								address_list = new LinkedList<JsonBean>();
							}

							if (address_list != null) {
								// The list and the empty placeholder are switched in opposite
								// directions, depending on whether any address came back.
								if (address_list.size() > 0) {
									setViewGone(true, qlk_id_show_address_listview);
									setViewGone(false, qlk_id_address_empty_layout);
								} else {
									setViewGone(false, qlk_id_show_address_listview);
									setViewGone(true, qlk_id_address_empty_layout);
								}
							}
							// Default addresses go to the front and the others keep server order,
							// e.g. [A, B default, C] becomes [B, A, C]; with two defaults A then B
							// the result starts [B, A], because each addFirst goes before the
							// previous one.
							LinkedList<JsonBean> beans = new LinkedList<JsonBean>();
							for (JsonBean bean : address_list) {
								if (AddressShowFragment.YES_DEFAULT_ADDRESS
										.equals(bean.getString(address_bean_flag.isdefault))) {
									beans.addFirst(bean);
								} else {
									beans.addLast(bean);
								}
							}
							adapter.update(beans);
							adapter.notifyDataSetChanged();
						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JsonBean bean = (JsonBean) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra(OrderConfirmFragment.BEAN, bean);
		// Returns the tapped row's bean under OrderConfirmFragment.BEAN with result code 200
		// before closing, so the caller must check for that code and key.
		getActivity().setResult(200, intent);
		finish();
	}

	/**
	 * Finds the bean whose address_id equals the CURRENT_ADDRESS_ID intent extra; returns null
	 * when the extra is empty or nothing matches, and also returns null as soon as a null entry is
	 * met before a match.
	 */
	public JsonBean getAddressIdBean() {
		String address_id = myGetIntent().getStringExtra(OrderConfirmFragment.CURRENT_ADDRESS_ID);
		if (!TextUtils.isEmpty(address_id)) {
			AddressBean address_bean_flag = new AddressBean();
			for (JsonBean bean : address_list) {
				if (bean == null) {
					return null;
				}
				if (address_id.equals(bean.getString(address_bean_flag.address_id))) {
					return bean;
				}

			}
		}
		return null;
	}
}
