// Stand-in for ShareSDK (not served by any registry): a sign-in platform (Weibo, QQ) with no
// sign-in service behind it. Asking for the user's profile fails through the listener on the
// main looper, as an unreachable service would answer; no account is ever stored.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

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
				l.onError(Platform.this, ACTION_USER_INFOR,
						new IllegalStateException(name + " sign-in service unavailable"));
			}
		});
	}

	public void removeAccount() {
	}

	/** The stored authorization; empty, since no account is stored. */
	public static class Db {
		public String getUserId() {
			return null;
		}
	}
}
