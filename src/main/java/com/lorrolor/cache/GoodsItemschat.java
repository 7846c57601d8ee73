/*
 * Sends a product item to the agent server as a form POST. The server URL comes from
 * LorrolorUtils, or from the servicelist preferences when that is null. The request runs on
 * mHttpclient's pool. MyRunnable reports to the Handler built here with what 10 or 20, and the
 * Handler only logs and shows toasts.
 */
package com.lorrolor.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把商品信息（msgtype "item"）作为一条消息发给客服。
 */
public class GoodsItemschat {
	private static GoodsItemschat goodsItemschat = null;

	public static GoodsItemschat getInstance() {
		if (goodsItemschat == null) {
			goodsItemschat = new GoodsItemschat();
		}
		return goodsItemschat;
	}

	public void sendItem(final Context context, String itemparam,
			LorrolorDbhelper lorrolorDbHelper, List<NameValuePair> params) {
		// The preference is read only when the static field is null; the value read is then cached
		// there for later calls.
		if (LorrolorUtils.mAgentserver == null) {
			LorrolorUtils.mAgentserver = SharedPreferencesHelper.instance(context,
					"servicelist").getValue("agentserver");
		}
		// When neither source has a server, no request is sent and the caller gets an
		// IllegalStateException.
		if (LorrolorUtils.mAgentserver == null) {
			throw new IllegalStateException("no agentserver for item " + itemparam);
		}
		// new Handler() binds to the calling thread's Looper, so sendItem must be called on a
		// thread that has one, such as the main thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					Log.e("商品详情", msg.obj + "");
					try {
						// A missing "result" field counts as 0 through optInt's default, so only a
						// result of exactly 1 skips the failure toast.
						if (new JSONObject(msg.obj.toString()).optInt("result", 0) != 1) {
							Toast.makeText(context, R.string.toast_sendfail,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// A body that is not valid JSON is only logged, and no toast is shown.
						Log.e("商品详情", "json");
					}
					break;
				// MyRunnable sends 20 after any exception or any non-200 response.
				case 20:
					Toast.makeText(context, R.string.toast_netexception,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		mHttpclient.getInstance().addTaskpost(new MyRunnable(handler),
				LorrolorUtils.mAgentserver, handler, params);
	}
}
