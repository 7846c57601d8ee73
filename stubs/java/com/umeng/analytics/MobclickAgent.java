// Stand-in for the Umeng analytics SDK (not served by any registry): online parameters only.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** No online parameters are served, so every key reads as empty. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
