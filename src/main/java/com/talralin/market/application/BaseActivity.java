/*
 * Base for the app's activities. onCreate registers the activity in the application's stack and
 * onDestroy removes it again. It wraps fragment transactions, receiver registration and
 * broadcasts, and reads the logged-in user's id and name from MyApplication.base_sp. It also
 * refreshes cart count and points from the server. Together with BaseFragment it swaps a failing
 * fragment for one shared no-network page in R.id.xc_id_model_body and back, remembering which
 * fragment that page currently stands in for.
 */
package com.talralin.market.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.fragment.nonet.NoNetFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.http.MyNetResult;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import org.apache.http.Header;

/**
 * 所有Activity的基类
 * 子类在 super.onCreate 之前 setContentView，然后由这里依次调用 initWidget()、listener()
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context mContext;
	/** 网络失败时显示在 R.id.xc_id_model_body 里，由 BaseFragment.netFail 创建 */
	public NoNetFragment no_net_fragment;
	/** no_net_fragment 当前替代的Fragment */
	private BaseFragment no_net_owner;

	public abstract void initWidget();

	public abstract void listener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set before initWidget runs, so subclasses can use it there.
		mContext = this;
		getMyApplication().addActivityToStack(this);
		initWidget();
		listener();
	}

	@Override
	protected void onDestroy() {
		getMyApplication().delActivityFromStack(this);
		super.onDestroy();
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}

	/** 立即提交，调用后即可 getFragmentByTag */
	public void addFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction().add(containerId, fragment, tag);
		if (addToBackStack) {
			// The back stack entry is named with the same tag as the fragment.
			ft.addToBackStack(tag);
		}
		ft.commit();
		fm.executePendingTransactions();
	}

	public Fragment getFragmentByTag(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** 也用于子Fragment：走它自己的FragmentManager */
	public void showFragment(Fragment fragment) {
		// A fragment attached to no manager gives null here and the call does nothing;
		// commitAllowingStateLoss keeps the commit from throwing after the activity has saved its
		// state.
		FragmentManager fm = fragment.getFragmentManager();
		if (fm != null) {
			fm.beginTransaction().show(fragment).commitAllowingStateLoss();
		}
	}

	public void hideFragment(Fragment fragment) {
		FragmentManager fm = fragment.getFragmentManager();
		if (fm != null) {
			fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
		}
	}

	public void setTitleLayoutVisible(boolean show) {
		setViewGone(show, findViewById(R.id.xc_id_model_titlebar));
	}

	public void setViewGone(boolean show, View view) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void myRegisterReceiver(int priority, String action, BroadcastReceiver receiver) {
		// A CartSocreOrderReceiver is given this activity as its owner before it is registered.
		if (receiver instanceof CartSocreOrderReceiver) {
			((CartSocreOrderReceiver) receiver).setOwner(this);
		}
		IntentFilter filter = new IntentFilter(action);
		// Priority sets the order among receivers of an ordered broadcast with the same action.
		filter.setPriority(priority);
		registerReceiver(receiver, filter);
	}

	public void myUnregisterReceiver(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	public void mySendBroadcastReceiver(String action, String key, String value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		sendBroadcast(intent);
	}

	public String getUserId_2() {
		return MyApplication.base_sp.getString("user_id");
	}

	public String getUserName() {
		return MyApplication.base_sp.getString("user_name");
	}

	public Intent myGetIntent() {
		return getIntent();
	}

	public void myStartActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 购物车或健康卡变化后刷新用户信息：重新取购物车个数和积分，存入base_sp，并通知主界面的购物车红点和健康卡。
	 * 未登录时不请求。
	 */
	public void updateInfo(MyNetResult net_result) {
		// A logged-out user gets no request at all, so net_result then receives no callback.
		if (!MyApplication.base_sp.getBoolean("isLogin")) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId_2());
		MyConfig.refreshNotNullURL(this, MyConfig.LOGIN_REFRESH_API);
		MyHttpAsyn.post(true, false, this, MyConfig.LOGIN_REFRESH_API, params, new MyHttpResponseHandler(net_result) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// result and origin_bean are read only after the base handler's onSuccess has
				// processed the response.
				if (result) {
					LoginBean flag = new LoginBean();
					// The LoginBean fields serve only as key names: the cart count is stored under
					// "cart_num", and points are stored under the same key they arrive under, only
					// when an info object is present.
					MyApplication.base_sp.putString("cart_num", origin_bean.getString(flag.cart_goods_num));
					JsonBean info = origin_bean.getModel(flag.info);
					if (info != null) {
						MyApplication.base_sp.putString(flag.points, info.getString(flag.points));
					}
					// Two broadcasts follow, one for the main screen's cart badge and one for the
					// health card, each carrying its command under COMMAND_KEY.
					mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION,
							CartSocreOrderReceiver.COMMAND_KEY,
							CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
					mySendBroadcastReceiver(CartSocreOrderReceiver.CARD_CHANGED_ACTION,
							CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_CARD_CHANGED);
				}
			}
		});
	}

	/**
	 * 在 xc_id_model_body 中以 no_net_fragment 替代 fragment；点击刷新时先换回 fragment（表单保留所填内容），
	 * 再回调 fragment.noNetRefresh()，仍失败时再显示本界面
	 */
	void showNoNetFragment(final BaseFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// Nothing is shown when the current layout has no xc_id_model_body container or the
		// manager is already destroyed.
		if (findViewById(R.id.xc_id_model_body) == null || fm.isDestroyed()) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		// The no-network fragment is added once under its class name and only shown on later
		// failures, so one instance serves every fragment of this activity.
		if (no_net_fragment == null) {
			no_net_fragment = new NoNetFragment();
			ft.add(R.id.xc_id_model_body, no_net_fragment, NoNetFragment.class.getSimpleName());
		} else {
			ft.show(no_net_fragment);
		}
		// The listener is replaced on each call, so a refresh always goes to the most recent
		// failing fragment; its netSuccess and netFail do nothing.
		no_net_fragment.setMyNetResult(new MyNetResult() {
			@Override
			public void netSuccess() {
			}

			@Override
			public void netFail() {
			}

			@Override
			public void noNetRefresh() {
				hideNoNetFragment(fragment);
				fragment.noNetRefresh();
			}
		});
		no_net_owner = fragment;
		// Only a fragment held by the activity's own manager is hidden; a child fragment belongs
		// to another manager and is left as it is.
		if (fragment.getFragmentManager() == fm) {
			ft.hide(fragment);
		}
		ft.commitAllowingStateLoss();
	}

	/** 网络恢复：仅当 no_net_fragment 正替代着 fragment 时，换回 fragment */
	void hideNoNetFragment(BaseFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// Returns unless this fragment is the one being stood in for. For example, if A failed and
		// B then succeeds, B's call leaves the page up for A. An already hidden page is also left
		// alone.
		if (no_net_fragment == null || no_net_owner != fragment || no_net_fragment.isHidden() || fm.isDestroyed()) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction().hide(no_net_fragment);
		if (fragment.getFragmentManager() == fm) {
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
	}
}
