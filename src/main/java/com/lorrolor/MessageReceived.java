/*
 * Starts or refreshes a message poll from a screen that closes itself straight away. onCreate
 * stores the composite id, resets the shared receiving flag and idle counter in LorrolorUtils, and
 * posts the static poll Runnable only if no poll chain is running. Each tick either asks
 * ListService for a server or asks Receivechat for messages, then schedules the next tick.
 */
package com.lorrolor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrolor.cache.ListService;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.utils.LorrolorUtils;

/**
 * 收消息：没有界面（启动后立即 finish），在主线程上每 5 秒轮询一次，
 * 直到 LorrolorUtils.receiving 为 false（Receivechat 在空闲计数 mTimer 到 180 时关掉）。
 * 再次启动时只更新 userid，已在运行的轮询继续。
 */
public class MessageReceived extends Activity {

	/** 启动时传入的用户 id（不含 siteid 前缀） */
	public static String userid;

	/**
	 * Delay in milliseconds between poll ticks.
	 */
	private static final long INTERVAL = 5000;
	private static final Handler loop = new Handler(Looper.getMainLooper());
	/**
	 * Prevents a second onCreate from posting a second chain while one is running, which would
	 * double the polling rate.
	 */
	private static boolean running = false;
	/**
	 * The application context is kept rather than the Activity, because the Activity finishes at
	 * once while the static poll outlives it.
	 */
	private static Context appContext;
	private static LorrolorDbhelper lorrolorDbHelper;
	private static String composite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = getIntent().getStringExtra("userid");
		appContext = getApplicationContext();
		// Created once and reused by every later launch.
		if (lorrolorDbHelper == null) {
			lorrolorDbHelper = new LorrolorDbhelper(new ContrastedDbHelper(appContext));
		}
		// 与 Chat 相同的组合 id：siteid + "_ISME9754_" + (userid 或 "guest"+IMEI)
		String uid = TextUtils.isEmpty(userid) ? "guest" + Receivechat.getDeviceId(appContext)
				: userid;
		composite = Receivechat.Getsiteid(appContext) + "_ISME9754_" + uid;
		LorrolorUtils.receiving = true;
		// Resetting the counter gives each launch a fresh idle window.
		LorrolorUtils.mTimer = 0;
		if (!running) {
			running = true;
			loop.post(poll);
		}
		finish();
	}

	private static final Runnable poll = new Runnable() {
		@Override
		public void run() {
			// Clearing running lets the next launch start a new chain.
			if (!LorrolorUtils.receiving) {
				running = false;
				return;
			}
			if (LorrolorUtils.mAgentserver == null) {
				// 还没有服务器：取服务器列表（成功后会收一次消息），这一轮算空闲
				ListService.getInstance().getService(appContext, composite, lorrolorDbHelper);
				// Each tick without a server adds 5, so 180 is reached after 36 such ticks, which
				// is about 180 seconds at 5 s each.
				LorrolorUtils.mTimer = LorrolorUtils.mTimer + 5;
				if (LorrolorUtils.mTimer >= 180) {
					LorrolorUtils.receiving = false;
				}
			} else {
				Receivechat.getInstance().getmReceivechat(appContext, composite, lorrolorDbHelper);
			}
			// The chain always reschedules itself. It stops only at the receiving check at the top
			// of run, one tick after receiving turns false.
			loop.postDelayed(this, INTERVAL);
		}
	};
}
