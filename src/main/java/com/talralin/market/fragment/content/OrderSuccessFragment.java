/*
 * Shows a just-placed order taken from the intent's OrderConfirmFragment.BEAN and lets the user
 * switch its payment method. initWidget fills the number, amount and address from that bean and
 * checks the radio matching its PAY_CODE, or hides the radio group for a points-only order. A
 * radio change whose code differs from pay_code is posted to ORDER_PAY_CHANGE; when the request
 * finishes, checkPayRadio re-checks the radio for whatever pay_code then holds. The detail button
 * opens OrderActivity with the order id and the come-from-success flag.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.OrderActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.OrderSuccessBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;

import org.apache.http.Header;

/**
 * 下单成功: the created order (OrderConfirmFragment.BEAN) with its payment choice, which
 * ORDER_PAY_CHANGE changes; "查看订单" opens its detail.
 */
public class OrderSuccessFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
	/** boolean extra of OrderActivity: opened from here, so its back goes to the main screen */
	public static String TAG_IS_COME_FROM_ORDER_SUCCESS_KEY = "is_come_from_order_success";

	private TextView qlk_id_order_success_sn, qlk_id_order_success_amount, qlk_id_order_success_address;
	private RadioGroup qlk_id_order_success_pay_radiogroup;
	/**
	 * Read only for its fields, used as key names into bean.
	 */
	private OrderSuccessBean success_bean_flag = new OrderSuccessBean();
	/**
	 * The order as handed over by the previous screen; it is never re-fetched here.
	 */
	private JsonBean bean;
	/**
	 * The code the server last accepted: starts as the bean's PAY_CODE and changes only on a
	 * successful ORDER_PAY_CHANGE reply.
	 */
	private String pay_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_order_success);
	}

	@Override
	public void initWidget() {
		// The intent must carry BEAN, since the next line dereferences it.
		bean = (JsonBean) myGetIntent().getSerializableExtra(OrderConfirmFragment.BEAN);
		pay_code = bean.getString(OrderConfirmFragment.PAY_CODE);
		qlk_id_order_success_sn = getViewById(R.id.qlk_id_order_success_sn);
		qlk_id_order_success_amount = getViewById(R.id.qlk_id_order_success_amount);
		qlk_id_order_success_address = getViewById(R.id.qlk_id_order_success_address);
		qlk_id_order_success_pay_radiogroup = getViewById(R.id.qlk_id_order_success_pay_radiogroup);
		qlk_id_order_success_sn.setText("订单号:" + bean.getString(success_bean_flag.order_sn));
		qlk_id_order_success_amount.setText("￥" + bean.getString(success_bean_flag.order_amount));
		qlk_id_order_success_address.setText(bean.getString(OrderConfirmFragment.FULL_ADDRESS));
		// points-only orders have nothing to pay
		if (OrderConfirmFragment.SCORE_ONLY.equals(pay_code)) {
			setViewGone(false, qlk_id_order_success_pay_radiogroup);
		} else {
			// Checking the radio that matches pay_code never posts a request, because
			// onCheckedChanged posts only when the mapped code differs.
			checkPayRadio();
		}
	}

	/** checks the radio of the current pay_code */
	private void checkPayRadio() {
		if (OrderConfirmFragment.COD.equals(pay_code)) {
			qlk_id_order_success_pay_radiogroup.check(R.id.qlk_id_order_success_cod_radio);
		} else if (OrderConfirmFragment.WEIXINPAY.equals(pay_code)) {
			qlk_id_order_success_pay_radiogroup.check(R.id.qlk_id_order_success_weixin_radio);
		} else {
			// Any code other than COD or WEIXINPAY, null included, falls back to the alipay radio.
			qlk_id_order_success_pay_radiogroup.check(R.id.qlk_id_order_success_alipay_radio);
		}
	}

	@Override
	public void listener() {
		qlk_id_order_success_pay_radiogroup.setOnCheckedChangeListener(this);
		getViewById(R.id.qlk_id_order_success_detail).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Mirrors checkPayRadio: an id that is neither the cod nor the weixin radio maps to
		// ALIPAY.
		String new_pay_code = OrderConfirmFragment.ALIPAY;
		if (checkedId == R.id.qlk_id_order_success_cod_radio) {
			new_pay_code = OrderConfirmFragment.COD;
		} else if (checkedId == R.id.qlk_id_order_success_weixin_radio) {
			new_pay_code = OrderConfirmFragment.WEIXINPAY;
		}
		// Example: with pay_code COD, tapping the weixin radio gives WEIXINPAY and posts; when
		// onFinish re-checks the radio, its id maps back to pay_code and no second request
		// follows.
		if (!new_pay_code.equals(pay_code)) {
			requestPayChange(new_pay_code);
		}
	}

	private void requestPayChange(final String new_pay_code) {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("order_id", bean.getString(success_bean_flag.order_id));
		params.put("paycode", new_pay_code);
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_PAY_CHANGE);
		MyHttpAsyn.post(true, getActivity(), MyConfig.ORDER_PAY_CHANGE, params, new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (result) {
					// new_pay_code is final so this callback sees the requested code; a refused
					// reply leaves pay_code unchanged.
					pay_code = new_pay_code;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// a refused or failed change puts the radio back
				checkPayRadio();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qlk_id_order_success_detail) {
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			// Uses the same ORDER_ID key as the orders list, so OrderActivity reads it the same
			// way.
			intent.putExtra(OrdersFragment.ORDER_ID, bean.getString(success_bean_flag.order_id));
			intent.putExtra(TAG_IS_COME_FROM_ORDER_SUCCESS_KEY, true);
			myStartActivity(intent);
		}
	}

	/**
	 * Nothing is retried after a network failure; a lost payment change leaves pay_code as it was.
	 */
	@Override
	public void noNetRefresh() {
	}
}
