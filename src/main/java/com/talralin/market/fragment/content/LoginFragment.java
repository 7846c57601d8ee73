/*
 * Lets a user sign in with a phone number and password against the login API, or start WeChat,
 * Sina Weibo or QQ authorization, and opens the register or password-recovery screen. A password
 * login goes from requestForLogin to loginSuccess. loginSuccess stores the profile in
 * MyApplication.base_sp through saveUserData, broadcasts cart refreshes, and then either closes
 * this screen or routes to the main activity. ShareSDK results arrive in onComplete, onError and
 * onCancel and are passed as messages to handleMessage. The preference flags IS_BACK_TO_CURRENT
 * and IS_JUST_LOGINED link this screen to whoever opened it and to the screens shown after login.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.loopj.android.http.RequestParams;
import com.lorrolor.cache.MyMethod;
import com.talralin.market.R;
import com.talralin.market.activity.LoginFindRegisterActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Acts as its own ShareSDK listener and as the Handler.Callback of handler, so platform callbacks
 * and the UI work they trigger meet in one object.
 */
public class LoginFragment extends BaseFragment implements PlatformActionListener, Handler.Callback{
	

	
	//存入 是否刚刚登录成功，用来刷新所有的fragmeng
	public static String IS_JUST_LOGINED="is_just_logined";

	//存入 是否回到原始界面的可能，就是不显示购物车界面和我的界面
	public static String IS_BACK_TO_CURRENT="is_back_to_current";
	
	//注册界面的话，就为true
	public static String  IS_REGISTER="isRegister";
	
	//这个用于判断密码输入框是否显示内容
	boolean isShowingSecret;
	
	private ImageView qlk_id_login_fr_show_secret_imageview;
	
	private EditText qlk_id_login_name;
	private EditText qlk_id_login_secret;
	private Button qlk_id_login_button;
	private TextView qlk_id_login_register;
	private TextView qlk_id_login_forget;
	
	private ImageView qlk_d_login_weixin;// 微信
	private ImageView qlk_d_login_weibo;// 新浪微博
	private ImageView qlk_d_login_qq;// QQ
	
	/**
	 * Values for Message.what sent to handler; the three MSG_AUTH codes come from the ShareSDK
	 * callbacks below.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	/**
	 * Built in onCreateView with this fragment as callback, so handleMessage runs on the thread
	 * that created it, where the toasts and activity starts are made.
	 */
	private Handler handler;
	
	
	//从购物车传递过来的合并商品数据
	private ArrayList<String> selected_unique;
	
	/**
	 * Registered in initWidget for the WeChat login action and unregistered in onDestroy.
	 */
	CartSocreOrderReceiver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler and ShareSDK are set up here so both exist before any login click can start
		// an authorization that needs them.
		handler = new Handler(this);
		ShareSDK.initSDK(getActivity());
		return init(inflater, R.layout.qlk_l_fragment_login);
	}
	
	@Override
	public void initWidget() {
		
		receiver = new CartSocreOrderReceiver();
		this.myRegisterReceiver(1000, CartSocreOrderReceiver.WEIXIN_LOGINING, receiver);
		
		qlk_id_login_name = getViewById(R.id.qlk_id_login_name);
		qlk_id_login_secret = getViewById(R.id.qlk_id_login_secret);
		qlk_id_login_button = getViewById(R.id.qlk_id_login_button);
		qlk_id_login_register = getViewById(R.id.qlk_id_login_register);
		qlk_id_login_forget = getViewById(R.id.qlk_id_login_forget);
		qlk_d_login_weixin = getViewById(R.id.qlk_d_login_weixin);// 微信
		qlk_d_login_weibo = getViewById(R.id.qlk_d_login_weibo);// 新浪微博
		qlk_d_login_qq = getViewById(R.id.qlk_d_login_qq);// QQ
		qlk_id_login_fr_show_secret_imageview = getViewById(R.id.qlk_id_login_fr_show_secret_imageview);
		// The merged cart items are read only when a launching intent exists; without one
		// selected_unique stays null.
		if(myGetIntent() != null)
			selected_unique = myGetIntent().getStringArrayListExtra(TabCartFragment.MERGER_ITEMS);
	}

	@Override
	public void listener() {
		qlk_id_login_button.setOnClickListener(this);
		qlk_id_login_forget.setOnClickListener(this);
		qlk_id_login_register.setOnClickListener(this);
		qlk_id_login_fr_show_secret_imageview.setOnClickListener(this);
		
		qlk_d_login_weixin.setOnClickListener(this);
		qlk_d_login_weibo.setOnClickListener(this);
		qlk_d_login_qq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qlk_id_login_fr_show_secret_imageview:
			// The text length is taken before the swap and passed to setSelection afterwards, so
			// the cursor returns to the end of the password: after eight characters it lands at
			// position 8.
			int index = qlk_id_login_secret.getText().toString().length();
			if (isShowingSecret) {
				qlk_id_login_secret
						.setTransformationMethod(new PasswordTransformationMethod());
				isShowingSecret = false;
			} else {
				qlk_id_login_secret
						.setTransformationMethod(new HideReturnsTransformationMethod());
				isShowingSecret = true;
			}
			qlk_id_login_secret.setSelection(index);
			break;
		case R.id.qlk_id_login_button:
			// Both fields are trimmed, so a password made only of spaces counts as empty in
			// requestForLogin.
			String name = qlk_id_login_name.getText().toString().trim();
			String secret = qlk_id_login_secret.getText().toString().trim();
			
			requestForLogin(name, secret);
			break;
		case R.id.qlk_id_login_register: //转去注册界面
			Intent registerIntent = new Intent(getActivity(),LoginFindRegisterActivity.class);
			// Register and forgot-password open the same activity; the IS_REGISTER extra picks the
			// mode, true for registering and false for recovery.
			registerIntent.putExtra(IS_REGISTER, true);
				myStartActivity(registerIntent);
			break;
		case R.id.qlk_id_login_forget: //转去找回密码界面
			Intent intent = new Intent(getActivity(),LoginFindRegisterActivity.class);
			intent.putExtra(IS_REGISTER, false);
				myStartActivity(intent);
			break;
		case R.id.qlk_d_login_weibo: // 新浪
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.qlk_d_login_weixin: // 微信
			// 第一步：注册
			IWXAPI api = WXAPIFactory.createWXAPI(getActivity(),
					"YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");

			// 第二步：判断手机是否有微信客户端
			if (api.isWXAppInstalled()) {
				// 有，则启动微信授权登录
				// 执行第三步 获取code
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks for the profile scope, and the state string is returned
				// with WeChat's response so it can be matched to this request.
				req.scope = "snsapi_userinfo";
				req.state = "com_talralin_market";
				api.sendReq(req);
			} else {
				Toast.makeText(getActivity(), "您尚未安装微信，请安装后再登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.qlk_d_login_qq: // QQ
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		}
	}

	/** 登录 */
	private void requestForLogin(String name,String secret) {
		// Checks run in order and stop at the first failure: both fields empty, then a name that
		// StringUtil.isPhoneNum rejects, then an empty password. For example, a name that
		// isPhoneNum accepts, paired with an empty password, reaches the third message.
		if("".equals(name) && "".equals(secret))
			MyApplication.base_logs.shortToast("请输入账号和密码");
		else if(!StringUtil.isPhoneNum(name))
			MyApplication.base_logs.shortToast("请输入11位的手机号");
		else if(secret == null || "".equals(secret))
			MyApplication.base_logs.shortToast("请输入密码");
		else{
			// The button is relabelled and disabled while the request is in flight so repeated
			// taps cannot send duplicate logins. It is re-enabled on network failure or a server
			// error code, but not on success, because the screen is then left.
			qlk_id_login_button.setText("正在登录..");
			qlk_id_login_button.setClickable(false);
			RequestParams params = new RequestParams();
			params.put("user_name", name);
			params.put("password", secret);
			
			//刷新在configs里面的url
			MyConfig.refreshNotNullURL(getActivity(), MyConfig.LOGIN_API);
			
			MyHttpAsyn.post(true, getActivity(),MyConfig.LOGIN_API, params, new MyHttpResponseHandler(null) {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					qlk_id_login_button.setText("立即登录");
					qlk_id_login_button.setClickable(true);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// origin_bean is read only after super.onSuccess has run. A missing ERR_CODE
					// is taken as success; otherwise the ERR_MSG text is shown.
					if(origin_bean != null){
						if(origin_bean.getString(JsonBean.ERR_CODE) == null){
							loginSuccess(origin_bean);
						}
						else{
							MyApplication.base_logs.shortToast(origin_bean.getString(JsonBean.ERR_MSG));
							qlk_id_login_button.setText("立即登录");
							qlk_id_login_button.setClickable(true);
						}
					}
				}
			});
		}
		
	}

	@SuppressWarnings("static-access")
	protected void loginSuccess(JsonBean origin_bean) {
		// The profile is stored first, so the saved login data is in place before getUserId and
		// the broadcasts below run.
		saveUserData(origin_bean);
		MyMethod.mRMsg(getActivity(), getUserId()); // 客服消息改收登录用户的
			
			// 刷新购物车的红点 
			mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION, 
					CartSocreOrderReceiver.COMMAND_KEY, 
					CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
			
			// 刷新Activity本地购物车的内容 和 抽屉式的购物车
			mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION, 
					new String[]{CartSocreOrderReceiver.COMMAND_KEY,
						CartSocreOrderReceiver.COMMAND_KEY_2}, 
					new String[]{CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED,
						CartSocreOrderReceiver.COMMAND_VALUE_CART_RESET});
			
			// IS_BACK_TO_CURRENT is consumed here: when set, it is reset to false and the screen
			// simply closes. Otherwise IS_JUST_LOGINED is set so other fragments know to refresh,
			// and the main activity opens after a 70 ms delay.
			if(MyApplication.base_sp.getBoolean(IS_BACK_TO_CURRENT, false)){
				MyApplication.base_sp.putBoolean(IS_BACK_TO_CURRENT, false);
				MyApplication.base_logs.i("System.out", "1--");
				finish();
			}
			else{
				MyApplication.base_logs.i("System.out", "2--");
				MyApplication.base_sp.putBoolean(IS_JUST_LOGINED,true);
				MyApplication.base_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 进入首页
							getBaseFragmentActivity().getMyApplication().toMainActivity();
					}
				}, 70);//延迟70毫秒
			}
			
			
	}

	/** 存data到sp中 */
	public static void saveUserData(JsonBean origin_bean) {
		// Static so the same storage step can be reused outside this fragment; each LoginBean
		// field value serves as both the JSON key and the preference key. Profile fields come from
		// the info model, order counts from the order model, and collect, bonus, gift and cart
		// counts from the top level, so both sub-models must be present.
		LoginBean login_bean_flag = new LoginBean();
		
		JsonBean info_bean = origin_bean.getModel(login_bean_flag.info);
		JsonBean order_bean = origin_bean.getModel(login_bean_flag.order); 
		
		MyApplication.base_sp.putString(login_bean_flag.user_id, info_bean.getString(login_bean_flag.user_id));
		MyApplication.base_sp.putString(login_bean_flag.user_name , info_bean.getString(login_bean_flag.user_name)); 
		MyApplication.base_sp.putString(login_bean_flag.card_no , info_bean.getString(login_bean_flag.card_no)); 
		MyApplication.base_sp.putString(login_bean_flag.points , info_bean.getString(login_bean_flag.points)); 
		MyApplication.base_sp.putString(login_bean_flag.p_key , info_bean.getString(login_bean_flag.p_key)); 
		MyApplication.base_sp.putString(login_bean_flag.mobile_phone_bind , info_bean.getString(login_bean_flag.mobile_phone_bind)); 
		MyApplication.base_sp.putString(login_bean_flag.mobile_phone , info_bean.getString(login_bean_flag.mobile_phone)); 
		MyApplication.base_sp.putString(login_bean_flag.nickname , info_bean.getString(login_bean_flag.nickname)); 
		MyApplication.base_sp.putString(login_bean_flag.paid_order_num, order_bean.getString(login_bean_flag.paid_order_num));
		MyApplication.base_sp.putString(login_bean_flag.toship_order_num, order_bean.getString(login_bean_flag.toship_order_num));
		MyApplication.base_sp.putString(login_bean_flag.total_order_num, order_bean.getString(login_bean_flag.total_order_num));
		MyApplication.base_sp.putString(login_bean_flag.collect_num, origin_bean.getString(login_bean_flag.collect_num));
		MyApplication.base_sp.putString(login_bean_flag.bonus_num, origin_bean.getString(login_bean_flag.bonus_num));

		MyApplication.base_sp.putString(login_bean_flag.gift, origin_bean.getString(login_bean_flag.gift));
		// The cart count is saved under the fixed key cart_num rather than its JSON key,
		// cart_goods_num. isLogin and isThirdLogin then mark this as a password login.
		MyApplication.base_sp.putString("cart_num", origin_bean.getString(login_bean_flag.cart_goods_num));
		MyApplication.base_sp.putBoolean("isLogin", true);
		// 关于非第三方登录方面的
		MyApplication.base_sp.putBoolean("isThirdLogin", false);
	}

	@Override
	public void noNetRefresh() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myUnregisterReceiver(receiver);
		// When the screen is left without a completed login, user_id and p_key are blanked so no
		// partial credentials stay in preferences.
		if(!MyApplication.base_sp.getBoolean("isLogin", false)){
			MyApplication.base_sp.putString("user_id", "");
			MyApplication.base_sp.putString("p_key", "");
		}
	}
	
	public void showWXLoginDialog(){
		MyApplication.base_logs.i("System.out", "LoginActivity--onStart()--dialogshow");
		// The loading dialog needs an attached activity, so nothing is shown once the fragment is
		// detached.
		if (getActivity() != null) {
			MyHttpAsyn.showLoadingDialog(getActivity(),
					"正在登录..");
		}
	}
	
	/**
	 * Set from the platform name carried by MSG_AUTH_COMPLETE in handleMessage.
	 */
	private Platform platform;
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> userInfo) {
		// Only user-info results are forwarded, as MSG_AUTH_COMPLETE; obj carries the platform
		// name and user info map.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), userInfo };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Only user-info failures are reported to the user; the stack trace is printed for every
		// action.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}
	
	/**
	 * 执行授权并获取用户信息
	 */
	private void authorize(Platform plat) {
		// This fragment receives the callbacks. showUser(null) requests the authorized user's own
		// info, which reaches onComplete with ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		// 关闭SSO授权
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_ERROR: {
			MyApplication.base_logs.shortToast("授权失败");
		}
			break;
		case MSG_AUTH_CANCEL: {
			MyApplication.base_logs.shortToast("取消授权");
		}
			break;
		case MSG_AUTH_COMPLETE: {
			MyApplication.base_logs.shortToast("授权成功");
			// On completion the platform is looked up again by name. Its account and authorization
			// cookies are removed so the next login authorizes afresh, and then the main activity
			// is started.
			Object[] objs = (Object[]) msg.obj;
			final String platformName = (String) objs[0];
			platform = ShareSDK.getPlatform(platformName);
			platform.getId();
			platform.getDb().getUserId();
			MyApplication.base_logs.shortDebugToast(platform.getName());
			platform.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
			myStartActivity(new Intent(getActivity(),MainActivity.class));
		}
			break;
		case MSG_SMSSDK_CALLBACK: {
			MyApplication.base_logs.shortToast("操作失败");
		}
			break;
		}
		// Returning false lets the Handler go on to run its own handleMessage after this callback.
		return false;
	}
}
