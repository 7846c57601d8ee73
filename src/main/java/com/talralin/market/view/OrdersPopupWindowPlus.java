/*
 * A popup offering three order filters, built from its layout in the constructor, with every row
 * wired to one click handler. A click closes the popup first and then reports the choice to the
 * listener, if one is set.
 */
package com.talralin.market.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.talralin.market.R;

/**
 * 订单筛选：待收货 / 待付款 / 全部订单
 */
public class OrdersPopupWindowPlus extends PopupWindow implements View.OnClickListener {

	private OnOrderPopupItemClickListener listener;

	public OrdersPopupWindowPlus(Context context, int width, int height) {
		// Passing true makes the popup focusable, so it takes key events such as back while it is
		// shown.
		super(LayoutInflater.from(context).inflate(R.layout.qlk_l_popup_orders, null), width, height, true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.framework_popup_bg)));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.qlk_id_pop_orders_receiving).setOnClickListener(this);
		getContentView().findViewById(R.id.qlk_id_pop_orders_nopay).setOnClickListener(this);
		getContentView().findViewById(R.id.qlk_id_pop_orders_all).setOnClickListener(this);
	}

	public void setOnOrderPopupItemClickListener(OnOrderPopupItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the null check means a row click closes the popup even when no
		// listener is set.
		dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.qlk_id_pop_orders_receiving:
			listener.onReceivingOrders();
			break;
		case R.id.qlk_id_pop_orders_nopay:
			listener.onNoPayrdersOrders();
			break;
		case R.id.qlk_id_pop_orders_all:
			listener.onAllOrders();
			break;
		default:
			break;
		}
	}

	public interface OnOrderPopupItemClickListener {
		void onReceivingOrders();

		void onNoPayrdersOrders();

		void onAllOrders();
	}
}
