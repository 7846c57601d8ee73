/*
 * Hosts the main screen, whose RadioGroup tabs swap fragments inside xc_id_model_body through
 * selectItem, which hides every known fragment and then adds or shows one, creating each on first
 * use. radioButtonId records the tab currently shown so that onCheckedChanged ignores re-checks of
 * the same button, while the consult tab starts an activity instead of showing a fragment.
 * onCreate fetches remote config and selects the search tab when that request finishes, whether or
 * not it succeeded. onStart reads one-shot flags in base_sp that other screens set, jumps to the
 * matching tab and clears the flag. The class also keeps a cart-count badge, runs an Umeng update
 * check, and registers two receivers in onCreate that onDestroy unregisters.
 */
package com.talralin.market.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrolor.cache.MyMethod;
import com.talralin.market.R;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.activity.MyChatActivity;
import com.talralin.market.fragment.content.LoginFragment;
import com.talralin.market.fragment.content.PersonFragment;
import com.talralin.market.fragment.tab.TabCardNoLoginFragment;
import com.talralin.market.fragment.tab.TabCardYesLoginFragment;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.fragment.tab.TabDiscoverFragment;
import com.talralin.market.fragment.tab.TabSearchFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.http.MyNetResult;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;
import org.json.JSONObject;

/** 这个类管理app主界面的各个tab **/
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabGroup;
	private RadioButton radioButton;
    private RadioButton search_button, card_button, ask_button, cart_button;

	// 购物车个数
	private TextView qlk_id_good_cart_num_textview;

	private Fragment mSearchFragment, mHealthyCardNoFragment,
			mHealthyCardYesFragment, mConsultFragment, mDiscoverFragment,
			mCartFragment;

	private int radioButtonId;

	long back_quit_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// views already inflated.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab);
		tabGroup.setOnCheckedChangeListener(this);
		
		search_button = (RadioButton) findViewById(R.id.main_tab_search);
		card_button = (RadioButton) findViewById(R.id.main_tab_health_card);
		ask_button = (RadioButton) findViewById(R.id.main_tab_consult);
		cart_button = (RadioButton) findViewById(R.id.main_tab_cart);
		
		qlk_id_good_cart_num_textview = getViewById(R.id.qlk_id_good_cart_num_textview);
        showUpdateCartNum();
        // 先取远程配置(取不到时各处用本地appconf), 再初始化Fragment, 显示搜索药界面
        MyHttpAsyn.get(false, this, MyConfig.API_URL, null, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                MyConfig.reviewApiUrl(origin_bean);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                selectItem(0);
            }
        });
        // Set before the request returns, so onResume re-checks the search button and
        // onCheckedChanged treats that check as no change.
        radioButtonId = R.id.main_tab_search;

        UMUpdate();//UM检测更新

        //lorrolor
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorrolor.broadcast");
		mb = new MyBroadcastReciver();
		registerReceiver(mb, intentFilter);
        MyMethod.showChatNum(this);
        MyMethod.mRMsg(this, getUserId_2());
        //接受 购物车上面的个数变化通知
		receiver = new CartSocreOrderReceiver();
        myRegisterReceiver(1000, CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION, receiver);
	}
	
	CartSocreOrderReceiver receiver;
	public void showUpdateCartNum(){
		// 显示个数
		String cart_num = MyApplication.base_sp.getString("cart_num", "0");
		if ("0".equals(cart_num)) {
			 setViewGone(false, qlk_id_good_cart_num_textview);
		} else {
			if (Integer.parseInt(cart_num) <= 99) {
				qlk_id_good_cart_num_textview.setText(cart_num);
			} else {
				qlk_id_good_cart_num_textview.setText("99");
			}
			setViewGone(true, qlk_id_good_cart_num_textview);
		}
	}
	
	@Override
	public void initWidget() {
		
	}

	@Override
	public void listener() {
		
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 跳转到其他Fragment 
	 * @param tab
	 * 		0:searchfragment
	 * 		1:咨询
	 * 		2:cardfragment
	 * 		4:cartfragment
	 */
	public void toWantedFragment(int tab) {
		// Checking a button also reaches onCheckedChanged while radioButtonId still holds the
		// previous tab. Tab 1 opens consult and leaves the checked tab unchanged. Any other
		// value not listed still goes to selectItem.
		if (tab == 0) {
			search_button.setChecked(true);
			radioButtonId = R.id.main_tab_search;
		} else if (tab == 1) {
			toConsult();
			return;
		} else if (tab == 2) {
			card_button.setChecked(true);
			radioButtonId = R.id.main_tab_health_card;
		} else if (tab == 4){
			cart_button.setChecked(true);
			radioButtonId = R.id.main_tab_cart;
		}
		MyApplication.base_logs.i("System.out", "MainAcivity--call selectItem()");
		selectItem(tab);
	}

	/**
	 * 仅仅跳转到：健康卡，购物车，防止死循环
	 * 
	 * @param tab
	 *            2：卡，4：购物车
	 */
	public void justSelectedButton(int tab) {
		// Only tabs 2 and 4 are handled; any other value leaves the checked button and
		// radioButtonId as they were.
		if (tab == 2) {
			card_button.setChecked(true);
			radioButtonId = R.id.main_tab_health_card;
		} else if (tab == 4) {
			cart_button.setChecked(true);
			radioButtonId = R.id.main_tab_cart;
		}
	}

	/**
	 * 改变Fragment
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		MyApplication.base_logs.i("System.out", checkedId + "-->CHECKED");
		// Re-checking the recorded tab, as onResume does, changes nothing. The consult case does
		// not update radioButtonId, so it keeps naming the last fragment tab.
		if (checkedId != radioButtonId) {
			MyApplication.base_logs.i("System.out", checkedId + "-->CHECKED_2");
			switch (checkedId) {
			case R.id.main_tab_search:
				selectItem(0);
				radioButtonId = R.id.main_tab_search;
				break;
			case R.id.main_tab_consult:
				toConsult();
				break;
			case R.id.main_tab_health_card:
				selectItem(2);
				radioButtonId = R.id.main_tab_health_card;
				break;
			case R.id.main_tab_discover:
				selectItem(3);
				radioButtonId = R.id.main_tab_discover;
				break;
			case R.id.main_tab_cart:
				selectItem(4);
				radioButtonId = R.id.main_tab_cart;
				break;
			}
		}
	}
	
	/** 跳转到咨询 */
	public void toConsult(){
		// A logged-in user opens the chat screen with their name and id as extras; otherwise the
		// login screen opens.
		if (MyApplication.base_sp.getBoolean("isLogin")) {
			Intent intent = new Intent(this, MyChatActivity.class);
			intent.putExtra("username", getUserName());
			intent.putExtra("userid", getUserId_2());
			intent.putExtra("settingid", "YOUR_LORROLOR_SETTING_ID");
			intent.putExtra("sellerid", "");
			intent.putExtra("group", "咨询");
			intent.putExtra("itemparam", "");
			intent.putExtra("useridup", "0");
			startActivity(intent);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * 改变Fragment
	 * 
	 */
	private void selectItem(int position) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// 隐藏所有fragment
		hideAllFragment(transaction);
		MyApplication.base_logs.i("System.out", "MainAcivity-- selectItem()");
		switch (position) {
		// 搜索药品fragment
		case 0:
			// Each fragment is added once, tagged with its simple class name; onStart finds the
			// card fragment by that tag.
			if (mSearchFragment == null) {
				mSearchFragment = new TabSearchFragment();
				transaction.add(R.id.xc_id_model_body, mSearchFragment,
						mSearchFragment.getClass().getSimpleName());
			} else {
				transaction.show(mSearchFragment);
			}
			break;
		case 2:
			// Login state is read on every selection, so both card fragments can exist at once;
			// hideAllFragment hides both.
			if (!MyApplication.base_sp.getBoolean("isLogin", false)) {
				MyApplication.base_logs.i("System.out", "is login -->false");
				// 未登录
				if (mHealthyCardNoFragment == null) {
					mHealthyCardNoFragment = new TabCardNoLoginFragment();
					transaction.add(R.id.xc_id_model_body,
							mHealthyCardNoFragment, mHealthyCardNoFragment
									.getClass().getSimpleName());
				} else {
					transaction.show(mHealthyCardNoFragment);
				}
			} else {
				MyApplication.base_logs.i("System.out", "is login -->true");
				if (mHealthyCardYesFragment == null) {
					mHealthyCardYesFragment = new TabCardYesLoginFragment();
					transaction.add(R.id.xc_id_model_body,
							mHealthyCardYesFragment, mHealthyCardYesFragment
									.getClass().getSimpleName());
				} else {
					transaction.show(mHealthyCardYesFragment);
				}
				updateInfo(null);
			}
			break;
		case 3:
			if (mDiscoverFragment == null) {
				mDiscoverFragment = new TabDiscoverFragment();
				transaction.add(R.id.xc_id_model_body, mDiscoverFragment,
						mDiscoverFragment.getClass().getSimpleName());
			} else {
				transaction.show(mDiscoverFragment);
			}
			break;
		case 4:
			if (mCartFragment == null) {
				mCartFragment = new TabCartFragment();
				transaction.add(R.id.xc_id_model_body, mCartFragment,
						mCartFragment.getClass().getSimpleName());
			} else {
				// The cart is shown directly if its network load succeeded. Otherwise
				// no_net_fragment, when present, gets the cart as its MyNetResult and is shown in
				// its place.
				if (((TabCartFragment)mCartFragment).isNetSuccess()) {
					transaction.show(mCartFragment);
				} else {
					if (no_net_fragment == null) {
						transaction.show(mCartFragment);
					} else {
						no_net_fragment.setMyNetResult((MyNetResult)mCartFragment);
						transaction.show(no_net_fragment);
					}
				}
			}
			break;
		}
		// Allows the commit even after the activity state has been saved, as can happen when the
		// network callback arrives late, at the cost of that change not being saved.
		transaction.commitAllowingStateLoss();

	}
	
	private void hideAllFragment(FragmentTransaction transaction) {
		if (mSearchFragment != null) {
			transaction.hide(mSearchFragment);
		}
		if (mConsultFragment != null) {
			transaction.hide(mConsultFragment);
		}
		if (mHealthyCardNoFragment != null) {
			transaction.hide(mHealthyCardNoFragment);
		}
		if (mHealthyCardYesFragment != null) {
			transaction.hide(mHealthyCardYesFragment);
		}
		if (mDiscoverFragment != null) {
			transaction.hide(mDiscoverFragment);
		}
		if (mCartFragment != null) {
			transaction.hide(mCartFragment);
		}
		
		if (no_net_fragment != null) {
			transaction.hide(no_net_fragment);
		}
		
	}
	
	/**
	 * 描述：友盟检测更新，当前版本在 upgrade_mode 列表中时强制更新
	 * 
	 */
	private void UMUpdate(){
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// Reads upgrade_mode from Umeng online config; when it is empty, no update check runs at
		// all.
		String upgrade_mode = MobclickAgent.getConfigParams(this, "upgrade_mode");
		if (TextUtils.isEmpty(upgrade_mode)) {
			return;
		}
		/*
		 * 1；2；3的格式
		 * 代表要更新版本号集合，当用户是集合中的版本号时强制更新，不是时只给提示更新
		 * 所以针对所有结尾都加个 f 解决这个问题
		 */
		String[] upgrade_mode_array = upgrade_mode.split(";");

		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The update check and forceUpdate run for any non-empty upgrade_mode; the loop below only
		// decides whether the listeners are installed.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.forceUpdate(this);
		
		// With upgrade_mode "1.0f;1.2f" and version name "1.2", "1.2f" matches the second entry
		// and the listeners are set; a version of "1.3" matches nothing.
		for (String mode : upgrade_mode_array) {
			String versionName = MyApplication.getVersionName();
			versionName = versionName + "f";
			if (mode.equals(versionName)) {
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
					}
				});
				UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
					@Override
					public void onClick(int status) {
						MyApplication.base_logs.i("System.out", "setDialogListener status:"
								+ status);
						// Status 5 leaves the app running; any other button shows the force-update
						// toast and exits the app.
						switch (status) {
						case 5:
							break;
						default:
							MyApplication.base_logs.shortToast(getString(R.string.force_update_toast_string));
							((MyApplication) getApplication()).AppExit(MainActivity.this);
							break;
						}
					}
				});
				break;
			}
		}
	}
	
	
	

	/**
	 * 双击返回键退出应用
	 */
	@Override
	public void onBackPressed() {
		long this_quit_time = System.currentTimeMillis();
		// A second press within 1000 ms of the previous one finishes the activity. For example,
		// presses at t and t+800 exit, while a press at t+1200 only re-arms the timer and shows
		// the hint again.
		if (this_quit_time - back_quit_time <= 1000) {
			finish();
		} else {
			back_quit_time = this_quit_time;
			MyApplication.base_logs.shortToast("快速再按一次退出");
		}
	}

	/**
	 * 信鸽推送
	 */
	private void XGPush() {
		// 关闭logcat输出
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				// The registration result is stored in base_sp as "push_token".
				MyApplication.base_sp.putString("push_token",data.toString());
				MyApplication.base_logs.shortDebugToast("信鸽-->" + data.toString());
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				MyApplication.base_logs.shortToast(msg);
			}
		});

		Intent service = new Intent(getApplicationContext(),
				XGPushService.class);
		// The push service is started after registration has been requested.
		getApplicationContext().startService(service);
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate.
		unregisterReceiver(mb);
		myUnregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		String show = "MainActivity --- ";
		MyApplication.base_logs.i("System.out", show + "onRestart()");
	}
	@Override
	public void onStart() {
		super.onStart();
		String show = "MainActivity --- ";
		MyApplication.base_logs.i("System.out", show + "onStart()");
		// The three flags are checked in this order; the first one set triggers a tab jump, is
		// cleared so the jump happens once, and the return skips the rest.
		if (MyApplication.base_sp.getBoolean(TabCartFragment.TAG_IS_TO_MEDICINE, false)) {
			toWantedFragment(0);
			MyApplication.base_sp.putBoolean(TabCartFragment.TAG_IS_TO_MEDICINE, false);
			return;
		}
		if (MyApplication.base_sp.getBoolean(LoginFragment.IS_JUST_LOGINED, false)) {
			toWantedFragment(2);//就是健康卡
			// The card fragment is looked up by the tag selectItem gave it; the lookup returns
			// null if the fragment was never created.
			TabCardYesLoginFragment tabCardYesLoginFragment = (TabCardYesLoginFragment) getFragmentByTag(TabCardYesLoginFragment.class.getSimpleName());
			if (tabCardYesLoginFragment != null) {
				tabCardYesLoginFragment.setCardValue();
			}
			MyApplication.base_logs.i("System.out", "MainActivity--onStart()--is just logined");
			MyApplication.base_sp.putBoolean(LoginFragment.IS_JUST_LOGINED, false);
			return;
		}
		if(MyApplication.base_sp.getBoolean(PersonFragment.TAG_IS_JUST_LOGOUT,false)){
			toWantedFragment(2);//就是健康卡
			TabCardYesLoginFragment tabCardYesLoginFragment = (TabCardYesLoginFragment) getFragmentByTag(TabCardYesLoginFragment.class.getSimpleName());
			if (tabCardYesLoginFragment != null) {
				tabCardYesLoginFragment.setCardValue();
			}
			MyApplication.base_sp.putBoolean(PersonFragment.TAG_IS_JUST_LOGOUT, false);
			return;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the checked button to the recorded tab; since it equals radioButtonId,
		// onCheckedChanged does nothing.
		radioButton = (RadioButton) findViewById(radioButtonId);
		if (radioButton != null) {
			radioButton.setChecked(true);
		}
	}
	
	/** 获取手机唯一Id */
		public static String getDeviceInfo(Context context) {
			try {
				
				JSONObject json = new JSONObject();
			    
			    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			    
			    String device_id = tm.getDeviceId();
			    
			    
				
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					
			    String mac = wifi.getConnectionInfo().getMacAddress();
			    json.put("mac", mac);
			   
			    if( TextUtils.isEmpty(device_id) ){
			    	device_id = mac;
			    }
			    
			    if( TextUtils.isEmpty(device_id) ){
			    	device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			    }
			    
			    json.put("device_id", device_id);
			    
			    return json.toString();
				
				} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		//lorrolor
		MyBroadcastReciver mb;
		/**
		 * Registered in onCreate for "com.lorrolor.broadcast" and unregistered in onDestroy.
		 */
		private class MyBroadcastReciver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reacts only to "com.lorrolor.broadcast" and reads its "total" extra.
				if(intent.getAction().equals("com.lorrolor.broadcast")){
					String total = intent.getStringExtra("total");
					if (total != null) {
						if (!"".equals(total) && !"0".equals(total)) {
						}
					}
					
				}
			}
			
		}
}
