// Stand-in for the Baidu location SDK (not served by any registry). Reports the location given by
// the system properties "baidu.location.lat", "baidu.location.lng" and "baidu.location.addr" on the
// main looper: once after start(), then every scan span (if above 0) until stop(). With no
// properties set it reports a result without address, as when no fix is found.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
			if (listener != null) {
				listener.onReceiveLocation(new BDLocation(
						Double.parseDouble(System.getProperty("baidu.location.lat", "0")),
						Double.parseDouble(System.getProperty("baidu.location.lng", "0")),
						System.getProperty("baidu.location.addr")));
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
