package com.talralin.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talralin.market.application.MainActivity;
import com.talralin.market.fragment.content.AddressSelectFragment;
import com.talralin.market.fragment.content.AddressShowFragment;
import com.talralin.market.fragment.content.LoginFragment;
import com.talralin.market.fragment.content.PrescriptionsFragment;
import com.talralin.market.fragment.content.WB_PrescriptionFragment;
import com.talralin.market.fragment.tab.TabCardYesLoginFragment;
import com.talralin.market.fragment.tab.TabCartFragment;

/**
 * 购物车、健康卡、地址、处方、订单等变化的通知
 * 每个注册者 new 一个实例，经 myRegisterReceiver 注册时记下注册者(owner)，收到通知后只刷新它
 */
public class CartSocreOrderReceiver extends BroadcastReceiver {

	public static String ADDRESS_CHANGED_ACTION = "com.talralin.market.action.ADDRESS_CHANGED";
	public static String CARD_CHANGED_ACTION = "com.talralin.market.action.CARD_CHANGED";
	public static String CART_CHANGED_ACTION = "com.talralin.market.action.CART_CHANGED";
	public static String MAIN_CART_CHANGED_HINT_ACTION = "com.talralin.market.action.MAIN_CART_CHANGED_HINT";
	public static String ORDER_CHANGED_ACTION = "com.talralin.market.action.ORDER_CHANGED";
	public static String PRESCRIPTION_CHANGED_ACTION = "com.talralin.market.action.PRESCRIPTION_CHANGED";
	public static String WEIXIN_LOGINING = "com.talralin.market.action.WEIXIN_LOGINING";

	public static String COMMAND_KEY = "command_key";
	public static String COMMAND_KEY_2 = "command_key_2";

	public static String COMMAND_VALUE_ADDRESS_CHANGED = "address_changed";
	public static String COMMAND_VALUE_CARD_CHANGED = "card_changed";
	public static String COMMAND_VALUE_CART_NUM_CHANGED = "cart_num_changed";
	public static String COMMAND_VALUE_CART_RESET = "cart_reset";
	public static String COMMAND_VALUE_MAIN_CART_HINT_CHANGED = "main_cart_hint_changed";
	public static String COMMAND_VALUE_ORDER_CHANGED = "order_changed";
	public static String COMMAND_VALUE_PRESCRIPTION_CHANGED = "prescription_changed";

	private Object owner;

	/** 由 BaseActivity / BaseFragment 的 myRegisterReceiver 调用 */
	public void setOwner(Object owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String command = intent.getStringExtra(COMMAND_KEY);
		if (MAIN_CART_CHANGED_HINT_ACTION.equals(action) && owner instanceof MainActivity) {
			((MainActivity) owner).showUpdateCartNum();
		} else if (CART_CHANGED_ACTION.equals(action) && owner instanceof TabCartFragment) {
			if (COMMAND_VALUE_CART_RESET.equals(intent.getStringExtra(COMMAND_KEY_2))) {
				((TabCartFragment) owner).resetCart();
			} else if (COMMAND_VALUE_CART_NUM_CHANGED.equals(command)) {
				((TabCartFragment) owner).updateCart();
			}
		} else if (CARD_CHANGED_ACTION.equals(action) && owner instanceof TabCardYesLoginFragment) {
			((TabCardYesLoginFragment) owner).reqeustUpdateInfo();
		} else if (ADDRESS_CHANGED_ACTION.equals(action)) {
			if (owner instanceof AddressShowFragment) {
				((AddressShowFragment) owner).requestAddressList();
			} else if (owner instanceof AddressSelectFragment) {
				((AddressSelectFragment) owner).requestAddressList();
			}
		} else if (PRESCRIPTION_CHANGED_ACTION.equals(action)) {
			if (owner instanceof PrescriptionsFragment) {
				((PrescriptionsFragment) owner).requestPrescriptions(1);
			} else if (owner instanceof WB_PrescriptionFragment) {
				((WB_PrescriptionFragment) owner).getPrescription(1);
			}
		} else if (WEIXIN_LOGINING.equals(action) && owner instanceof LoginFragment) {
			((LoginFragment) owner).showWXLoginDialog();
		}
	}
}
