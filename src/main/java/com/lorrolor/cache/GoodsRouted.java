/*
 * Sends one tracking record to the trail server: getmReceivechat packs the caller's site, seller,
 * user and order values with the device id and timestamps into form pairs, queues them as a POST
 * on the shared mHttpclient, and its Handler only logs the reply that arrives with what 10. It
 * relies on LorrolorUtils.trailserver having been set beforehand, as ListService.getService does.
 */
package com.lorrolor.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class  GoodsRouted {
	private static GoodsRouted goodsRouted = null;
	private static int firstSplash = -1;
	ArrayList<String> chatList;
	public static GoodsRouted getInstance() {
		if (goodsRouted == null) {
			goodsRouted = new GoodsRouted();
		}
		return goodsRouted;
	}
	/**
	 * Declares ParseException because LorrolorUtils.gettime can throw it; since every gettime call
	 * comes before the task is queued, a failure reaches the caller and nothing is sent.
	 */
	public void getmReceivechat(final Context context,String ttl,final String siteid, final String sellerid, final String uid, final String uname,final String userlevel,String orderid,String orderprice,String ref,String ntalkerparam) throws ParseException {
		
		final List<NameValuePair> goodstrack = new ArrayList<NameValuePair>();		
		goodstrack.add(new BasicNameValuePair("action", "save"));	
		goodstrack.add(new BasicNameValuePair("url", "app://"+ttl+"/"+LorrolorUtils.getDeviceId(context)+"/"+LorrolorUtils.gettime()));
		goodstrack.add(new BasicNameValuePair("siteid", siteid));
		goodstrack.add(new BasicNameValuePair("sellerid", sellerid));
		goodstrack.add(new BasicNameValuePair("uid", siteid+"_SITEID_PLACEHOLDER_"+uid));
		goodstrack.add(new BasicNameValuePair("uname", uname));	
		goodstrack.add(new BasicNameValuePair("userlevel", userlevel));
		goodstrack.add(new BasicNameValuePair("cid", LorrolorUtils.getDeviceId(context)));
		goodstrack.add(new BasicNameValuePair("sid", LorrolorUtils.gettime()));
		goodstrack.add(new BasicNameValuePair("log", "1"));
		goodstrack.add(new BasicNameValuePair("orderid", orderid));
		goodstrack.add(new BasicNameValuePair("orderprice", orderprice));	
		goodstrack.add(new BasicNameValuePair("ref", ref));	
		goodstrack.add(new BasicNameValuePair("ts", LorrolorUtils.gettime()));
		goodstrack.add(new BasicNameValuePair("ntalkerparam", ntalkerparam));
		goodstrack.add(new BasicNameValuePair("device", "app"));
		// Created with no Looper argument, so it binds to the calling thread's Looper; the method
		// must run on a thread that has one, such as the main thread.
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					Log.e("我的轨迹",msg.obj+"");
					break;
					
				default:
					break;
				}
			};
		};
		mHttpclient.getInstance().addTaskpost(new MyRunnable(handler), LorrolorUtils.trailserver+"/userinfo.php", handler, goodstrack);
		
	}
	
}
