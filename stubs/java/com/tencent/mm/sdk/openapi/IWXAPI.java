// Stand-in for the WeChat SDK, old package (not served by any registry): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendAuth.Req req);

	/** Hands WeChat's answer carried by intent to handler; false if intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
