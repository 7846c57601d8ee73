// Stand-in for the Tencent XG push SDK (not served by any registry): its background service,
// which has no push connection to keep and so does nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
