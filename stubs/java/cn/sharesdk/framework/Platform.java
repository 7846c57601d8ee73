// Stand-in for ShareSDK (not served by any registry): a sign-in platform (Weibo, QQ) with no
// sign-in service behind it. The system property "sharesdk.<name>.account" (sharesdk.SinaWeibo.account,
// sharesdk.QQ.account) names the platform account signed in on the device: then asking for the user's
// profile completes with it; without it, the request fails, as an unreachable service would answer. Either
// answer reaches the listener on the main looper. No authorization is stored.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return 0;
	}

	public Db getDb() {
		return new Db();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disableSSO) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (getDb().getUserId() == null) {
					l.onError(Platform.this, ACTION_USER_INFOR,
							new IllegalStateException(name + " sign-in service unavailable"));
				} else {
					// the profile: the app reads none of its keys
					l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				}
			}
		});
	}

	public void removeAccount() {
	}

	/** The account signed in on the device, if any. */
	public class Db {
		public String getUserId() {
			return System.getProperty("sharesdk." + name + ".account");
		}
	}
}
