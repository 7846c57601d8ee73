// Stand-in for the Tencent XG push SDK (not served by any registry): there is no push service
// behind it, so registering fails on the main looper, as a network answer would, and gives no token.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFail(null, -1, "push service unavailable");
			}
		});
	}
}
