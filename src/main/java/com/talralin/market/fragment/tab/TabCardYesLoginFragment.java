/*
 * Shows the signed-in member card: name, card number, points, phone or a bind prompt, and badge
 * counts, all read from the cached values in MyApplication.base_sp, with LoginBean fields used as
 * the key names. initWidget binds the views, fills them through setCardValue and registers a
 * CartSocreOrderReceiver, which onDestroy unregisters. Each tap in onClick opens the matching
 * activity. reqeustUpdateInfo, which noNetRefresh calls, posts the user id to the refresh API. On
 * success it writes the reply back into base_sp, redraws the card from those values and broadcasts
 * that the cart hint changed.
 */
package com.talralin.market.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.AddressShowActivity;
import com.talralin.market.activity.OrdersActivity;
import com.talralin.market.activity.PersonActivity;
import com.talralin.market.activity.ScoresActivity;
import com.talralin.market.activity.SettingActivity;
import com.talralin.market.activity.WB_BindPhoneActivity;
import com.talralin.market.activity.WB_BindPhoneVIPActivity;
import com.talralin.market.activity.WB_CouponActivitiy;
import com.talralin.market.activity.WB_MyPrescriptionActivity;
import com.talralin.market.activity.WB_RedEnvelopesActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import org.apache.http.Header;

/**
 * Logged-in card tab; the view fields mirror the layout ids they are bound to in initWidget.
 */
public class TabCardYesLoginFragment extends BaseFragment {
	TextView qlk_id_card_number, qlk_id_card_name, qlk_id_card_tel,
			qlk_id_card_reamin, qlk_id_card_score, qlk_id_card_yes_prescription_num, qlk_id_card_yes_orders_num,
			qlk_id_card_yes_bonus_num, qlk_id_card_yes_gift_num;
	LinearLayout qlk_id_card_settings, qlk_id_card_yes_prescription,
			qlk_id_card_yes_orders, qlk_id_card_yes_address,
			qlk_id_card_yes_score_store, qlk_id_card_yes_bonus,
			qlk_id_card_yes_gift;
	RelativeLayout qlk_id_card_yes_layout;
	/**
	 * Held so that onDestroy can unregister the same instance initWidget registered.
	 */
	CartSocreOrderReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_tab_card_yeslogin);
	}

	@Override
	public void initWidget() {
		qlk_id_card_yes_layout = getViewById(R.id.qlk_id_card_yes_layout);
		qlk_id_card_settings = getViewById(R.id.qlk_id_card_settings);
		qlk_id_card_number = getViewById(R.id.qlk_id_card_number);
		qlk_id_card_name = getViewById(R.id.qlk_id_card_name);
		qlk_id_card_tel = getViewById(R.id.qlk_id_card_tel);
		qlk_id_card_reamin = getViewById(R.id.qlk_id_card_reamin);
		qlk_id_card_score = getViewById(R.id.qlk_id_card_score);

		qlk_id_card_yes_prescription = getViewById(R.id.qlk_id_card_yes_prescription);

		qlk_id_card_yes_orders = getViewById(R.id.qlk_id_card_yes_orders);
		qlk_id_card_yes_address = getViewById(R.id.qlk_id_card_yes_address);
		qlk_id_card_yes_score_store = getViewById(R.id.qlk_id_card_yes_score_store);
		qlk_id_card_yes_bonus = getViewById(R.id.qlk_id_card_yes_bonus);
		qlk_id_card_yes_gift = getViewById(R.id.qlk_id_card_yes_gift);

		qlk_id_card_yes_prescription_num = getViewById(R.id.qlk_id_card_yes_prescription_num);
		qlk_id_card_yes_orders_num = getViewById(R.id.qlk_id_card_yes_orders_num);
		qlk_id_card_yes_bonus_num = getViewById(R.id.qlk_id_card_yes_bonus_num);
		qlk_id_card_yes_gift_num = getViewById(R.id.qlk_id_card_yes_gift_num);
		// Runs only after every view above is bound, because setCardValue and setNum write
		// straight into these fields.
		setCardValue();

		//注册广播接收处理之后，订单数量立即更新
		receiver = new CartSocreOrderReceiver();
		myRegisterReceiver(1000, CartSocreOrderReceiver.CARD_CHANGED_ACTION, receiver);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initWidget, so the receiver is not left registered after
		// the fragment is gone.
		myUnregisterReceiver(receiver);
	}

	/**
	 * Redraws the card from base_sp only, with no network call, so it shows whatever saveUserData
	 * or an earlier login stored last. A missing nickname falls back to "会员" and a missing card
	 * number leaves just "No.".
	 */
	public void setCardValue() {
		LoginBean login_bean_flag = new LoginBean();
		qlk_id_card_name.setText(MyApplication.base_sp.getString(
				login_bean_flag.nickname, "会员"));
		qlk_id_card_number.setText("No." + MyApplication.base_sp.getString(
				login_bean_flag.card_no, ""));
		qlk_id_card_score.setText(MyApplication.base_sp.getString(login_bean_flag.points));
		// Only the exact stored value "0" counts as unbound and shows the bind prompt; any other
		// value shows the stored phone number.
		if (!"0".equals(MyApplication.base_sp.getString(
				login_bean_flag.mobile_phone_bind))) {
			qlk_id_card_tel.setText(MyApplication.base_sp.getString(login_bean_flag.mobile_phone));
		} else {
			qlk_id_card_tel.setText("绑定手机号");
		}

		setNum(qlk_id_card_yes_orders_num,login_bean_flag.total_order_num);
		setNum(qlk_id_card_yes_bonus_num, login_bean_flag.bonus_num);
		setNum(qlk_id_card_yes_gift_num,login_bean_flag.gift);

	}

	/**
	 * Shows a badge count or hides the badge. A missing key defaults to "0", so an absent value
	 * and a zero both hide the view. For example, bonus_num "3" makes the badge visible with text
	 * "3", and bonus_num "0" hides it.
	 */
	public void setNum(TextView view, String key) {
		String num = MyApplication.base_sp.getString(key, "0");

		if("0".equals(num)){
			setViewVisible(false, view);
		}else{
			setViewVisible(true, view);
			view.setText(num);
		}
	}
	@Override
	public void listener() {
		// The phone text and the whole header layout are clickable as well as the menu rows;
		// onClick routes each of them by view id.
		qlk_id_card_settings.setOnClickListener(this);
		qlk_id_card_yes_prescription.setOnClickListener(this);
		qlk_id_card_yes_orders.setOnClickListener(this);
		qlk_id_card_yes_address.setOnClickListener(this);
		qlk_id_card_yes_score_store.setOnClickListener(this);
		qlk_id_card_yes_bonus.setOnClickListener(this);
		qlk_id_card_yes_gift.setOnClickListener(this);
		qlk_id_card_yes_layout.setOnClickListener(this);
		qlk_id_card_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qlk_id_card_yes_layout:// 个人信息设置
			myStartActivity(new Intent(getActivity(), PersonActivity.class));
			break;
		// Uses the same "0" test as setCardValue. Unbound users who signed in through a third
		// party (isThirdLogin) go to the VIP binding screen, other unbound users go to the normal
		// binding screen, and bound users go to the profile.
		case R.id.qlk_id_card_tel:// 绑定或查看手机
			LoginBean login_bean_flag = new LoginBean();
			if (MyApplication.base_sp.getString(
					login_bean_flag.mobile_phone_bind).equals(
					"0")) {
				if(MyApplication.base_sp.getBoolean("isThirdLogin")){
					myStartActivity(new Intent(getActivity(), WB_BindPhoneVIPActivity.class));
				}else{
					myStartActivity(new Intent(getActivity(), WB_BindPhoneActivity.class));
				}
			} else {
				myStartActivity(new Intent(getActivity(), PersonActivity.class));
			}
			break;
		case R.id.qlk_id_card_yes_prescription:// 处方单
			myStartActivity(new Intent(getActivity(), WB_MyPrescriptionActivity.class));
			break;
		case R.id.qlk_id_card_yes_orders:// 订单
			myStartActivity(new Intent(getActivity(), OrdersActivity.class));
			break;
		case R.id.qlk_id_card_yes_address:// 地址
			myStartActivity(new Intent(getActivity(), AddressShowActivity.class));
			break;
		case R.id.qlk_id_card_yes_score_store:// 积分明细
			myStartActivity(new Intent(getActivity(), ScoresActivity.class));
			break;
		case R.id.qlk_id_card_yes_bonus:// 我的红包
			myStartActivity(new Intent(getActivity(), WB_RedEnvelopesActivity.class));
			break;
		case R.id.qlk_id_card_yes_gift:// 代金券
			myStartActivity(new Intent(getActivity(), WB_CouponActivitiy.class));
			break;
		case R.id.qlk_id_card_settings:// 设置
			myStartActivity(new Intent(getActivity(), SettingActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Refreshes the cached profile from the server for the current user id; the UI changes only
	 * when the handler reports success.
	 */
	public void reqeustUpdateInfo() {

		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		MyConfig.refreshNotNullURL(getActivity(),
				MyConfig.LOGIN_REFRESH_API);
		MyHttpAsyn.post(true, false, getActivity(),
				MyConfig.LOGIN_REFRESH_API, params,
				new MyHttpResponseHandler(null) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// result and origin_bean come from the handler base class and are read
						// only after super.onSuccess has run, so the super call must stay first.
						if (result) {
							// Saving comes before setCardValue because the redraw reads base_sp,
							// not the response; swapping them would show the old values.
							saveUserData(origin_bean);
							setCardValue();
							// Sent after cart_num has been rewritten, so listeners for the main
							// cart hint pick up the new count.
							mySendBroadcastReceiver(
									CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION,
									CartSocreOrderReceiver.COMMAND_KEY,
									CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
						}
					}

					@Override
					public void fail() {

					}

				});
	}

	/**
	 * Copies the refresh reply into base_sp. Identity fields come from the info sub-object, order
	 * counts from the order sub-object, and collect, bonus, gift and cart counts from the top
	 * level.
	 */
	private void saveUserData(JsonBean origin_bean) {
		LoginBean login_bean_flag = new LoginBean();

		JsonBean info_bean = origin_bean.getModel(login_bean_flag.info);
		JsonBean order_bean = origin_bean.getModel(login_bean_flag.order);
		MyApplication.base_sp.putString(login_bean_flag.user_id,
				info_bean.getString(login_bean_flag.user_id));
		MyApplication.base_sp.putString(login_bean_flag.user_name,
				info_bean.getString(login_bean_flag.user_name));
		MyApplication.base_sp.putString(login_bean_flag.card_no,
				info_bean.getString(login_bean_flag.card_no));
		MyApplication.base_sp.putString(login_bean_flag.points,
				info_bean.getString(login_bean_flag.points));
		MyApplication.base_sp.putString(login_bean_flag.p_key,
				info_bean.getString(login_bean_flag.p_key));
		MyApplication.base_sp.putString(login_bean_flag.mobile_phone_bind,
				info_bean.getString(login_bean_flag.mobile_phone_bind));
		MyApplication.base_sp.putString(login_bean_flag.mobile_phone,
				info_bean.getString(login_bean_flag.mobile_phone));
		MyApplication.base_sp.putString(login_bean_flag.nickname,
				info_bean.getString(login_bean_flag.nickname));
		MyApplication.base_sp.putString(login_bean_flag.paid_order_num,
				order_bean.getString(login_bean_flag.paid_order_num));
		MyApplication.base_sp.putString(login_bean_flag.toship_order_num,
				order_bean.getString(login_bean_flag.toship_order_num));
		MyApplication.base_sp.putString(login_bean_flag.total_order_num,
				order_bean.getString(login_bean_flag.total_order_num));
		MyApplication.base_sp.putString(login_bean_flag.collect_num, origin_bean.getString(login_bean_flag.collect_num));
		MyApplication.base_sp.putString(login_bean_flag.bonus_num, origin_bean.getString(login_bean_flag.bonus_num));
		MyApplication.base_sp.putString(login_bean_flag.gift, origin_bean.getString(login_bean_flag.gift));
		// The cart count is stored under the literal key "cart_num", not under a LoginBean key
		// name, so readers of the cart hint must use that string.
		MyApplication.base_sp.putString("cart_num", origin_bean.getString(login_bean_flag.cart_goods_num));
		// Marks the session as logged in after every field is written.
		MyApplication.base_sp.putBoolean("isLogin", true);
	}
	@Override
	public void noNetRefresh() {
		reqeustUpdateInfo();
	}
}
