/*
 * Runs a customer chat screen: it works out who is chatting from the launch Intent, records the
 * chat group in the local database, shows stored messages in a list, and posts new text, image and
 * score messages to an agent server with retries. Most state lives in static fields, so the static
 * send, sendScore and Addchatinfo calls act on whichever Chat was created last. onCreate must run
 * first, because it sets the database helpers, adapter and list view those calls use. A message is
 * added to mDataArrays and the list at once, stored on a background thread, then posted through
 * mHttpclient, whose Handler reply decides whether to resend. A connectivity receiver shows or
 * hides a no-network banner.
 */
package com.lorrolor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.capricorn.FaceRelativeLayout;
import com.example.entity.ChatGrouplist;
import com.example.entity.ChatMsgEntity;
import com.lorrolor.MessageReceived;
import com.lorrolor.R;
import com.lorrolor.adapter.ChatMsgAdapter;
import com.lorrolor.cache.GoodsItemschat;
import com.lorrolor.cache.ListService;
import com.lorrolor.cache.MyMethod;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.DatabaseManager;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.FaceConversionUtil;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;
import com.lorrolor.view.MyListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ShowToast" })
public class Chat extends Activity implements OnClickListener {

	// These views and the other static fields are shared by every Chat instance and by the static
	// methods; each onCreate overwrites them, and netVISIBLE and netGONE reach the banner through
	// them without an instance.
	static TextView fk_s;
	static FrameLayout leave_sf;
	Intent launchIntent;// 接收传递过来的Intent
	ImageView sdt_chat_back;// 返回按钮
	private Button mBtnSend;// 发送btn
	// Backing list of the adapter; Addchatinfo clears and refills it, and send and sendScore
	// append to it.
	static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private EditText mEditTextContent;// 发送消息的部分
	public static InputMethodManager mInputMethodManager;// 软件盘
	public static WindowManager.LayoutParams params;// 窗口属性
	// userids holds the raw id from the Intent, or a guest id, only when useridup is not "1";
	// userid is the full id sent to the server and passed to the database helper.
	static String username, userid, sellerid, userids;// 用户名,用户id,商家id
	public static String settingid;// 设置id
	String useridup;
	ImageView sdk_chat_finsh;// 关闭聊天的窗口
	static ChatMsgAdapter mAdapter;// adapter
	private static MyListView mListView;// listview
	ImageButton addBtn;// 加号信息
	private int screenWidth;// 屏幕宽度
	private int screenHeight;// 屏幕高度
	String group;
	TextView chat_username;// 用户名字
	static SharedPreferencesHelper prefsHelper;
	// Starts at 1, not 0, so two resends fit under the limit of 3 before the failure toast.
	static int sendRetries = 1;// 重新请求数
	public static int serverRetries = 0;// 重新获取服务器数

	static ContrastedDbHelper contrastDbHelper;
	static LorrolorDbhelper lorrolorDbHelper;

	/** 网络连接监听 **/
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	// Toggles the no-network banner on connectivity broadcasts; onCreate registers it only while
	// LorrolorUtils.mface is true.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")) {
				Log.d("mark", "网络状态已经改变");
				// The active network is read again on each broadcast; a null result, as when no
				// network is connected, or an unavailable network shows the banner.
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d("mark", "当前网络名称：" + name);
					netGONE();
				} else {
					netVISIBLE();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatpage);
		leave_sf = (FrameLayout) findViewById(R.id.leave_sf);
		fk_s = (TextView) findViewById(R.id.fk_s);
		chat_username = (TextView) findViewById(R.id.chat_username);
		// Preferences named servicelist; SendNet and SendScoreNet reload the agent, file, manage
		// and trail server addresses from here when LorrolorUtils.mAgentserver is null.
		prefsHelper = SharedPreferencesHelper.instance(this, "servicelist");
		// Face text loading and receiver registration run only while LorrolorUtils.mface is true;
		// clearing it below means later Chat screens skip both.
		if (LorrolorUtils.mface) {
			// Face text loads on its own thread so it does not hold up onCreate.
			new Thread(new Runnable() {

				@Override
				public void run() {
					FaceConversionUtil.getInstace().getFileText(getApplication());
				}
			}).start();

			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mReceiver, mFilter);

			LorrolorUtils.mface = false;
		}
		// The scroll listener uses the static mInputMethodManager to hide the keyboard.
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		params = getWindow().getAttributes();
		launchIntent = getIntent();
		sellerid = launchIntent.getStringExtra("sellerid");
		useridup = launchIntent.getStringExtra("useridup");
		// "1" means the caller passed a complete user id. Otherwise the id is built as siteid +
		// "_ISME9754_" + the given id. For example, siteid "s1" and extra "abc" give
		// "s1_ISME9754_abc". A missing or empty id is replaced by "guest" plus
		// Receivechat.getDeviceId.
		if ("1".equals(useridup)) {
			userid = launchIntent.getStringExtra("userid");
		} else {
			try {
				userids = launchIntent.getStringExtra("userid");
				if (userids == null) {
					userids = "guest" + Receivechat.getDeviceId(this);
				} else {
					if ("".equals(userids)) {
						userids = "guest" + Receivechat.getDeviceId(this);
					}
				}
			} catch (Exception e) {
				userids = "guest" + Receivechat.getDeviceId(this);
			}
			userid = Receivechat.Getsiteid(this) + "_ISME9754_" + userids;
		}
		settingid = launchIntent.getStringExtra("settingid");
		group = launchIntent.getStringExtra("group");
		String usernameExtra = launchIntent.getStringExtra("username");
		// Only the literal strings "null" and "NULL" are blanked; an absent extra leaves username
		// null, and it is passed as is into the request parameters.
		if ("null".equals(usernameExtra)) {
			username = "";
		} else if ("NULL".equals(usernameExtra)) {
			username = "";
		} else {
			username = usernameExtra;
		}
		Log.e("用户的名字", "用户名" + username);
		// The title shows the group extra, not the user name.
		chat_username.setText(group);
		String itemparam = null;
		try {
			itemparam = launchIntent.getStringExtra("itemparam");
		} catch (Exception e1) {
		}
		
		// Both helpers are created on each onCreate and kept static; every later database call,
		// including those from the static send methods, goes through lorrolorDbHelper.
		contrastDbHelper = new ContrastedDbHelper(this);
		lorrolorDbHelper = new LorrolorDbhelper(contrastDbHelper);
		// updatet for this user and setting with 0 runs off the main thread; nothing waits for it
		// before the views are built.
		new Thread() {
			public void run() {
				lorrolorDbHelper.updatet(userid, settingid, 0);
			}
		}.start();

		// Request for the product item that opened the chat: msgtype item, content itemparam,
		// msgid the gettime value with j appended. It reaches GoodsItemschat.sendItem only when
		// itemparam is non-empty.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "sendmsg"));
		param.add(new BasicNameValuePair("userid", userid));
		param.add(new BasicNameValuePair("siteid", Receivechat.Getsiteid(this)));
		param.add(new BasicNameValuePair("msgtype", "item"));
		// gettime can throw ParseException; that or any other exception here, including one from
		// initView or initData, is caught and only logged, so the rest of the setup is skipped.
		try {
			param.add(new BasicNameValuePair("msgid", LorrolorUtils.gettime()
					+ "j"));
			param.add(new BasicNameValuePair("pcid", Receivechat
					.getDeviceId(this)));
			param.add(new BasicNameValuePair("settingid", settingid));
			param.add(new BasicNameValuePair("sellerid", sellerid));
			param.add(new BasicNameValuePair("content", itemparam));
			param.add(new BasicNameValuePair("username", username));
			try {
				if (!TextUtils.isEmpty(itemparam)) {
					GoodsItemschat.getInstance().sendItem(this, itemparam,
							lorrolorDbHelper, param);
				}
			} catch (Exception e1) {
				Log.e("商品详情", "无商品详情");
			}
			initView();
			initData();
		} catch (ParseException e1) {
			Log.e("....", ".........");
		} catch (Exception e) {
			Log.e("....", ".........");
		}
	}

	// 屏幕适配
	public static float inSampleSize;

	/**
	 * 计算inSampleSize，用于压缩表情图片
	 */
	private void calculateEmojiSize() {
		// Scale against an 800 by 1280 portrait reference, taking the larger ratio. For 480x800,
		// 800/1280 is 0.625 and 480/800 is 0.6, so 0.625 is kept. For 720x1280 the ratios are 1.0
		// and 0.9, so 1.0 is chosen.
		float tempSize1 = screenHeight / 1280f;
		float tempSize2 = screenWidth / 800f;
		if (tempSize1 > tempSize2) {
			inSampleSize = tempSize1;
		} else {
			inSampleSize = tempSize2;
		}
		// Any ratio of 1 or more becomes 2/3, so the 720x1280 case ends at about 0.667, while
		// smaller screens keep their own ratio below 1.
		if (!(inSampleSize < 1)) {
			inSampleSize = 2 / 3f;
		}
	}

	/**
	 * 判断屏幕是否旋转了，旋转了就把宽高换一下
	 */
	private void setScreen() {
		// Display metrics follow the current orientation, so a landscape screen reports a width
		// larger than its height.
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		// 判断分辨率是否旋转了
		if (screenWidth > screenHeight) {
			// Three XOR assignments swap the two ints without a temporary; 1280 by 720 becomes
			// width 720 and height 1280, so the values are portrait either way.
			screenWidth = screenWidth ^ screenHeight;
			screenHeight = screenWidth ^ screenHeight;
			screenWidth = screenWidth ^ screenHeight;
		}
	}

	/**
	 * 
	* @Title: Addchatinfo
	* @Description: 设置第一次打开聊天页面的聊天记录
	* @return void
	 */
	public static void Addchatinfo() {

		// Clears the list at once on the calling thread. It then reads stored messages for
		// settingid and userid on a worker thread and posts them back through a Handler bound to
		// the calling thread's Looper. It must therefore be called from a thread that has a
		// Looper, such as the main thread.
		try {
			Log.e("...", mDataArrays.size() + settingid);
			mDataArrays.clear();
			final Handler handler = new Handler();
			new Thread() {
				public void run() {
					final List<ChatMsgEntity> select = lorrolorDbHelper
							.select(settingid, userid);
					Log.e("select数：", select.size() + "");
					// The posted Runnable runs after the current main-thread work returns. When
					// initData is the caller, mAdapter exists by then, even though Addchatinfo
					// runs before the adapter is constructed.
					handler.post(new Runnable() {

						@Override
						public void run() {
							Log.e("select数：", select.size() + "");
							mDataArrays.addAll(select);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		} catch (Exception e) {
			Log.e("...", "无数据");
		}
	}

	public void initView() {
		mListView = (MyListView) findViewById(R.id.chatListView);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		addBtn = (ImageButton) findViewById(R.id.btn_plus);
		sdt_chat_back = (ImageView) findViewById(R.id.sdt_chat_back);
		// The send button starts hidden; initData replaces the listener set here.
		mBtnSend.setVisibility(View.INVISIBLE);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		sdk_chat_finsh = (ImageView) findViewById(R.id.sdk_chat_finsh);
		/** 实现滑动时软键盘隐藏 **/
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("lklllllllllllllllllllllllllllllllllllll", scrollState
						+ "/////");
				switch (scrollState) {
				// 手指触摸滑动
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Hides the keyboard when a touch scroll starts and the last or first visible
					// position equals the message count.
					if (mDataArrays.size() == view.getLastVisiblePosition()) {
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), 0);
					} else {
						if (mDataArrays.size() == view.getFirstVisiblePosition()) {
							mInputMethodManager.hideSoftInputFromWindow(
									mEditTextContent.getWindowToken(), 0);
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		/** 回列表按钮 **/
		sdt_chat_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens Listservice with useridchat set to 1 and the full userid; this chat screen
				// is not finished.
				Intent intent = new Intent(Chat.this, Listservice.class);
				intent.putExtra("useridchat", "1");
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		/** 关闭聊天窗口 **/
		sdk_chat_finsh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void initData() {
		// Group record for this chat, built from the launch extras; stock defaults to 0 when
		// absent, and total starts at 0.
		final ChatGrouplist chatG = new ChatGrouplist();
		chatG.setSettingid(settingid);
		chatG.setSellerid(sellerid);
		chatG.setMgroup(group);
		Log.e("chat+++++userid+++++", userid);
		chatG.setUserid(userid);
		chatG.setUrl(launchIntent.getStringExtra("url"));
		chatG.setId(launchIntent.getStringExtra("id"));
		chatG.setImageurl(launchIntent.getStringExtra("imageurl"));
		chatG.setCurrency(launchIntent.getStringExtra("currency"));
		chatG.setCategory(launchIntent.getStringExtra("category"));
		chatG.setPrice(launchIntent.getStringExtra("price"));
		chatG.setStock(launchIntent.getIntExtra("stock", 0));
		chatG.setName(launchIntent.getStringExtra("name"));
		chatG.setUsername(username);
		chatG.setTotal(0);
		new Thread() {
			public void run() {
				// checkedchatG decides between adding chatG and calling update with 0 for this
				// settingid and userid. This runs on a worker thread, so it may finish after
				// Addchatinfo's own read has started.
				if (lorrolorDbHelper.checkedchatG(settingid, userid)) {
					lorrolorDbHelper.add(chatG);
				} else {
					lorrolorDbHelper.update(settingid, 0, userid);
				}
			}
		}.start();
		// Addchatinfo needs the database helper to exist already. The adapter wraps the same
		// static list, so the later addAll and notifyDataSetChanged show the loaded messages.
		Addchatinfo();
		mAdapter = new ChatMsgAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mDataArrays.size() - 1);
		// Replaces the activity's empty onClick set in initView. The plus button comes back and
		// send hides again, then the text goes out as an outgoing text message (IsComMeg 1) and
		// the field is cleared; send drops empty text.
		mBtnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addBtn.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.INVISIBLE);
				String contString = mEditTextContent.getText().toString();
				send(Chat.this, "text", "1", contString, "", "");
				mEditTextContent.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back, when hideFaceView on FaceRelativeLayout returns true the key is consumed;
		// otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
					.hideFaceView()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	* @Description:聊天消息的发送
	* @param @param context
	* @param @param msgtype 消息的类型
	* @param @param IsComMeg 消息的下的控制
	* @param @param contString 消息的内容
	* @param @param sourceurl 消息图片的下载地址
	* @param @param localimage 消息图片的本地地址
	* @return void
	 */
	public static void send(Context context, String msgtype,
			String IsComMeg, String contString, String sourceurl,
			String localimage) {
		// With no agent server known, ListService is asked for one and the field is checked again
		// right away; if it is still null, the message is neither shown nor stored and only a
		// toast appears.
		if (LorrolorUtils.mAgentserver == null) {
			ListService.getInstance().getService(context, userid, lorrolorDbHelper);
			if (LorrolorUtils.mAgentserver == null) {
				Toast.makeText(context, R.string.toast_getservicefail,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Empty text is ignored, so no entity, database row or request is created.
		if (contString.length() > 0) {
			try {
				// LorrolorUtils.receiving limits the mRMsg call to the first send until the flag is cleared
				// elsewhere. userids is preferred over MessageReceived.userid.
				if (!LorrolorUtils.receiving) {
					String receiverUserid = null;
					if (userids != null & !"".equals(userids)) {
						receiverUserid = userids;
					} else if (MessageReceived.userid != null
							& !"".equals(MessageReceived.userid)) {
						receiverUserid = MessageReceived.userid;
					} else if (userids != null & !"".equals(userids)) {
						receiverUserid = userids
								.replace(Receivechat.Getsiteid(context)
										+ "ISME9754_"
										+ Receivechat.Getsiteid(context)
										+ "_ISME9754_", Receivechat
										.Getsiteid(context)
										+ "ISME9754_");
					}
					MyMethod.mRMsg(context, receiverUserid);
					LorrolorUtils.receiving = true;
				}
				LorrolorUtils.mTimer = 0;
				ChatMsgEntity entity = new ChatMsgEntity();
				// The date is the numeric form of gettime, which can throw the ParseException
				// caught below; msgid is the gettime string with j appended, the same form
				// onCreate uses for the item message.
				entity.setDate(Long.parseLong(LorrolorUtils.gettime()));
				entity.setIsComMeg(IsComMeg);
				entity.setText(contString);
				entity.setMsgid(LorrolorUtils.gettime() + "j");
				entity.setSellerid(sellerid);
				entity.setUserid(userid);
				entity.setSettingid(settingid);
				entity.setMsgtype(msgtype);
				entity.setPcid(Receivechat.getDeviceId(context));
				entity.setSiteid(Receivechat.Getsiteid(context));
				// Only image messages carry the source and local image paths.
				if (msgtype.equals("image")) {
					entity.setSourceurl(sourceurl);
					entity.setLocalimage(localimage);
				}
				// Shown before the network send, so the message appears whatever the server later
				// answers.
				mDataArrays.add(entity);
				mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				mListView.setSelection(mListView.getCount() - 1);
				// stored once here: SendNet sends it again on a failure
				new Thread() {
					public void run() {
						lorrolorDbHelper.add(entity);
					}
				}.start();
				SendNet(context, contString, entity);
			} catch (ParseException e1) {
				Log.e("获取时间戳", "chat");
			}
		}
	}

	/**
	 * 
	* @Description: 评分消息的提交
	* @param @param context
	* @param @param msgtype 消息的类型
	* @param @param IsComMeg 消息的控制
	* @param @param contString 消息的内容
	* @return void
	 */
	public static void sendScore(Context context, String msgtype,
			String IsComMeg, String contString) {
		// The list shows a fixed notice as the entity text, while contString, the actual score
		// content, is what SendScoreNet posts.
		if (contString.length() > 0) {
			try {
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(Long.parseLong(LorrolorUtils.gettime()));
				entity.setIsComMeg(IsComMeg);
				entity.setText("您的评价已经提交");
				entity.setMsgid(LorrolorUtils.gettime() + "j");
				entity.setSellerid(sellerid);
				entity.setUserid(userid);
				entity.setSettingid(settingid);
				entity.setMsgtype(msgtype);
				entity.setPcid(Receivechat.getDeviceId(context));
				entity.setSiteid(Receivechat.Getsiteid(context));
				entity.setSellerid(sellerid);
				mDataArrays.add(entity);
				mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				mListView.setSelection(mListView.getCount() - 1);
				SendScoreNet(context, contString, entity, contString);
			}

			catch (ParseException e1) {
				Log.e("获取时间戳", "chat");
			}
		}
	}

	/** 发送聊天消息，失败时重试 **/
	private static void SendNet(final Context context, final String contString,
			final ChatMsgEntity entity) {
		Log.e(".tianjia", "++++++++++++++'+++++++++++++++++++");
		// Created on the calling thread and given to mHttpclient with the MyRunnable; what 10
		// carries the server reply in msg.obj, and what 20 is handled as a failed request.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					Log.e("msg", msg.obj + "");
					int result;
					try {
						
						JSONObject json = new JSONObject(msg.obj.toString());
						// A missing or non-numeric result reads as 0 and counts as a failed send;
						// only 1 resets the retry counter. A reply that is not JSON is only
						// logged.
						result = json.optInt("result", 0);
						if (result == 1) {
							sendRetries = 1;
						} else {
							Log.e("聊天返回值", msg.obj + "");
							Toast.makeText(context, R.string.toast_sendfail,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.e("聊天返回值", "json");
					}
					break;
				case 20:
					// sendRetries is shared by SendNet and SendScoreNet and only returns to 1 on a
					// result of 1. Starting at 1, a failure resends and makes it 2, a second
					// failure resends and makes it 3, and a third failure shows the toast. It
					// stays at 3 until some later send succeeds.
					if (sendRetries < 3) {
						SendNet(context, contString, entity);
						sendRetries = sendRetries + 1;
					} else {
						Toast.makeText(context, R.string.toast_netexception,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		// Request fields come from the entity, so a resend posts the same msgid and content.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "sendmsg"));
		params.add(new BasicNameValuePair("userid", entity.getUserid()));
		params.add(new BasicNameValuePair("siteid", entity.getSiteid()));
		params.add(new BasicNameValuePair("msgtype", entity.getMsgtype()));
		params.add(new BasicNameValuePair("msgid", entity.getMsgid()));
		params.add(new BasicNameValuePair("pcid", entity.getPcid()));
		params.add(new BasicNameValuePair("settingid", entity.getSettingid()));
		params.add(new BasicNameValuePair("sellerid", entity.getSellerid()));
		params.add(new BasicNameValuePair("content", entity.getText()));
		try {
			params.add(new BasicNameValuePair("username", username));
			// With an agent server known, the request is queued on mHttpclient with this Handler;
			// the log line only mirrors the parameters as a query string.
			if (LorrolorUtils.mAgentserver != null) {
				Log.e("请求",
						LorrolorUtils.mAgentserver + "?action=sendmsg" + "&userid="
								+ entity.getUserid()
								+ "&siteid=" + entity.getSiteid() + "&msgid="
								+ entity.getMsgid() + "&msgtype="
								+ entity.getMsgtype() + "&pcid="
								+ entity.getPcid() + "&settingid="
								+ entity.getSettingid() + "&sellerid="
								+ entity.getSellerid() + "&content="
								+ entity.getText() + "&username=" + username);
				mHttpclient.getInstance().addTaskpost(new MyRunnable(handler),
						LorrolorUtils.mAgentserver, handler, params);
			} else {
				// Without one, all four server addresses are reloaded from the servicelist
				// preferences before any retry.
				LorrolorUtils.mAgentserver = prefsHelper
						.getValue("agentserver");
				LorrolorUtils.mFileserver = prefsHelper.getValue("fileserver");
				LorrolorUtils.mManageserver = prefsHelper
						.getValue("manageserver");
				LorrolorUtils.trailserver = prefsHelper
						.getValue("trailserver");
				// serverRetries counts fallback rounds when no agent server is known. After giving up
				// it is set to 1, not 0, so the next round starts one step closer to the limit.
				if (serverRetries < 3) {
					serverRetries = serverRetries + 1;
					// mCloseMsg and then mRMsg with the full userid run before resending. The
					// resend goes through SendNet again, so if the preferences gave no agent
					// server it returns to this branch. Starting from 0 with nothing stored, three
					// rounds raise serverRetries to 3, and the fourth call shows the toast.
					MyMethod.mCloseMsg();
					MyMethod.mRMsg(context, userid);
					SendNet(context, contString, entity);
				} else {
					Toast.makeText(context, R.string.toast_netexception,
							Toast.LENGTH_LONG).show();
					serverRetries = 1;
				}
			}
		} catch (Exception e) {
			// Any exception while queuing or retrying is only logged, with no toast.
			Log.e("...............", "失败");
		}
	}

	private static void SendScoreNet(final Context context,
			final String contString, final ChatMsgEntity entity,
			final String content) {
		// Unlike send, the score entity is stored here, so each SendScoreNet call, retries
		// included, runs this insert.
		new Thread() {
			public void run() {
				lorrolorDbHelper.add(entity);
			}
		}.start();
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					Log.e("msg", msg.obj + "");
					int result;
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						result = json.optInt("result", 0);
						if (result == 1) {
							sendRetries = 1;
						} else {
							Log.e("聊天返回值", msg.obj + "");
							Toast.makeText(context, R.string.toast_sendfail,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.e("聊天返回值", "json");
					}
					break;
				case 20:
					// Same shared counter and limit as SendNet, but the last failure shows
					// toast_nonet instead of toast_netexception.
					if (sendRetries < 3) {
						SendScoreNet(context, contString, entity, content);
						sendRetries = sendRetries + 1;
					} else {
						Toast.makeText(context, R.string.toast_nonet,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "sendmsg"));
		params.add(new BasicNameValuePair("userid", entity.getUserid()));
		params.add(new BasicNameValuePair("siteid", entity.getSiteid()));
		params.add(new BasicNameValuePair("msgtype", entity.getMsgtype()));
		params.add(new BasicNameValuePair("msgid", entity.getMsgid()));
		params.add(new BasicNameValuePair("pcid", entity.getPcid()));
		params.add(new BasicNameValuePair("settingid", entity.getSettingid()));
		// Score requests send an empty sellerid and the separate content argument, not the entity
		// text that holds the notice.
		params.add(new BasicNameValuePair("sellerid", ""));
		params.add(new BasicNameValuePair("content", content));
		try {
			params.add(new BasicNameValuePair("username", username));
			if (LorrolorUtils.mAgentserver != null) {
				mHttpclient.getInstance().addTaskpost(new MyRunnable(handler),
						LorrolorUtils.mAgentserver, handler, params);
			} else {
				LorrolorUtils.mAgentserver = prefsHelper
						.getValue("agentserver");
				LorrolorUtils.mFileserver = prefsHelper.getValue("fileserver");
				LorrolorUtils.mManageserver = prefsHelper
						.getValue("manageserver");
				LorrolorUtils.trailserver = prefsHelper
						.getValue("trailserver");
				if (serverRetries < 3) {
					// Looks the service up again and resends only if an agent server is now known.
					// serverRetries is counted either way.
					ListService.getInstance().getService(context, userid, lorrolorDbHelper);
					if (LorrolorUtils.mAgentserver != null) {
						SendScoreNet(context, contString, entity, contString);
					}
					serverRetries = serverRetries + 1;
				} else {
					Toast.makeText(context, R.string.toast_netexception,
							Toast.LENGTH_LONG).show();
					serverRetries = 1;
				}
			}
		} catch (Exception e) {
			Log.e("...............", "失败");
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// settingid is static, so clearing it affects the static send methods and Addchatinfo
		// until another Chat sets it again.
		settingid = null;
		// The shared thumbnail bitmap is recycled here; System.gc is only a request to the
		// runtime.
		if (LorrolorUtils.thumbnail != null) {
			LorrolorUtils.thumbnail.recycle();
			System.gc();
		}
		// Created on the main thread in onDestroy, so the broadcast is sent from there. what 100
		// carries the selectChat count as an Integer, sent as the string extra total with action
		// com.lorrolor.broadcast.
		final Handler totalHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					int number = (Integer) msg.obj;
					Intent intent = new Intent();
					intent.setAction("com.lorrolor.broadcast");
					intent.putExtra("total", number + "");
					sendBroadcast(intent);
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// selectChat runs before closeDatabase on the same worker thread, so the count is
				// read before the database is closed; an error on close is only logged.
				totalHandler.sendMessage(totalHandler.obtainMessage(100,
						lorrolorDbHelper.selectChat()));
				
				try {
					Log.e("尝试关闭数据库", "关闭数据库");
					DatabaseManager.getInstance().closeDatabase();
				} catch (Exception e) {
					Log.e("关闭数据库错误", "关闭数据库时出现问题");
				}
			};
		}.start();

	}

	// Static so the receiver can call it without an instance; the null check covers calls before
	// any Chat has run onCreate. fk_s is assigned together with leave_sf, so only leave_sf is
	// checked.
	public static void netVISIBLE() {
		if (leave_sf != null) {
			fk_s.setText("No network connection");
			leave_sf.setVisibility(View.VISIBLE);
		}
	}

	// Does nothing until onCreate has set leave_sf.
	public static void netGONE() {
		if (leave_sf != null) {
			leave_sf.setVisibility(View.GONE);
		}
	}
}
