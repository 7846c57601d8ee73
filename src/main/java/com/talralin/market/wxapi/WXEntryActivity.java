/*
 * Control enters through initWidget, where the SDK dispatches the launching intent back to onResp.
 * onResp posts the authorization code, and on a successful answer loginSuccess stores the user,
 * moves customer-service messages to that user and resets the cart through broadcasts. It then
 * either returns to the screen that asked for login or opens the main activity. Each failure path
 * finishes the activity without logging in.
 */
package com.talralin.market.wxapi;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lorrolor.cache.MyMethod;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.content.LoginFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * 微信登录的回调：拿到授权code后经 LOGIN_WECHAT 登录，存用户数据(第三方登录)，然后同 LoginFragment 登录成功一样离开。
 * 登录中发 WEIXIN_LOGINING，由 LoginFragment 显示"正在登录.."，请求结束时关闭。
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	public void initWidget() {
		// If handleIntent reports that the intent was not handled, there is no response to wait
		// for, so the screen closes at once.
		if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void listener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A cancelled or denied authorization ends here, before WEIXIN_LOGINING is sent.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			finish();
			return;
		}
		mySendBroadcastReceiver(CartSocreOrderReceiver.WEIXIN_LOGINING, CartSocreOrderReceiver.COMMAND_KEY, "");
		RequestParams params = new RequestParams();
		params.put("code", ((SendAuth.Resp) resp).code);
		MyConfig.refreshNotNullURL(this, MyConfig.LOGIN_WECHAT);
		MyHttpAsyn.post(false, this, MyConfig.LOGIN_WECHAT, params, new MyHttpResponseHandler(null) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// The superclass's onSuccess sets result and origin_bean, which is why it runs
				// first.
				if (result) {
					loginSuccess(origin_bean);
				} else {
					finish();
				}
			}

			@Override
			public void fail() {
				finish();
			}
		});
	}

	/** 同 LoginFragment.loginSuccess，只是记为第三方登录 */
	private void loginSuccess(JsonBean origin_bean) {
		LoginFragment.saveUserData(origin_bean);
		MyApplication.base_sp.putBoolean("isThirdLogin", true);
		MyMethod.mRMsg(this, getUserId_2()); // 客服消息改收登录用户的
		mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION,
				CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
		mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION,
				CartSocreOrderReceiver.COMMAND_KEY_2, CartSocreOrderReceiver.COMMAND_VALUE_CART_RESET);
		// IS_BACK_TO_CURRENT is consumed here. It is cleared so that a later login takes the else
		// branch unless the flag is set again. Only the login screen and this one close, which
		// leaves the screen that asked for login on top.
		if (MyApplication.base_sp.getBoolean(LoginFragment.IS_BACK_TO_CURRENT, false)) {
			MyApplication.base_sp.putBoolean(LoginFragment.IS_BACK_TO_CURRENT, false);
			getMyApplication().finishActivity(LoginActivity.class);
			finish();
		} else {
			MyApplication.base_sp.putBoolean(LoginFragment.IS_JUST_LOGINED, true);
			getMyApplication().toMainActivity();
		}
	}
}
