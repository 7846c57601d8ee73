// Stand-in for the WeChat SDK, old package (not served by any registry). Whether WeChat is
// installed comes from the system property "wechat.installed" (default: not installed). When it
// is, sendReq answers a sign-in request on the main looper the way WeChat does: it opens the
// app's <package>.wxapi.WXEntryActivity with a one-time auth code and the request's state
// (extras EXTRA_CODE, EXTRA_STATE), if the app has that activity; there handleIntent hands the
// code over as a SendAuth.Resp.
package com.tencent.mm.sdk.openapi;

import java.util.UUID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	static final String EXTRA_CODE = "wechat.auth.code";
	static final String EXTRA_STATE = "wechat.auth.state";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext());
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return Boolean.getBoolean("wechat.installed");
		}

		@Override
		public boolean sendReq(SendAuth.Req req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			final Intent answer = new Intent();
			answer.setComponent(new ComponentName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXEntryActivity"));
			answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
			answer.putExtra(EXTRA_STATE, req.state);
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (answer.resolveActivity(context.getPackageManager()) != null) {
						context.startActivity(answer);
					}
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.code = intent.getStringExtra(EXTRA_CODE);
			handler.onResp(resp);
			return true;
		}
	}
}
