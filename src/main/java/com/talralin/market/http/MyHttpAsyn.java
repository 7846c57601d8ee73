/*
 * Sends GET and POST requests through one shared loopj client and keeps at most one loading dialog
 * in a static field. Every request first passes ready, which logs the url with its params, stops
 * the request when the network check fails, and opens the dialog when asked. The dialog is closed
 * later through httpFinish, which MyHttpResponseHandler.onFinish calls, or when a newer dialog
 * replaces it.
 */
package com.talralin.market.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.utils.NetUtils;

import java.io.IOException;

/**
 * 异步http请求(loopj), 可选地显示加载对话框
 */
public class MyHttpAsyn {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static ProgressDialog loading_dialog;

	/**
	 * The short forms always check the network first.
	 */
	public static void get(boolean isShowDialog, Context context, String url, RequestParams params, MyHttpResponseHandler handler) {
		get(true, isShowDialog, context, url, params, handler);
	}

	public static void post(boolean isShowDialog, Context context, String url, RequestParams params, MyHttpResponseHandler handler) {
		post(true, isShowDialog, context, url, params, handler);
	}

	/** isCheckNet: 没有网络时不发请求, 直接按失败处理 */
	public static void get(boolean isCheckNet, boolean isShowDialog, Context context, String url, RequestParams params, MyHttpResponseHandler handler) {
		if (ready(isCheckNet, isShowDialog, context, url, params, handler)) {
			client.get(context, url, params, handler);
		}
	}

	public static void post(boolean isCheckNet, boolean isShowDialog, Context context, String url, RequestParams params, MyHttpResponseHandler handler) {
		if (ready(isCheckNet, isShowDialog, context, url, params, handler)) {
			client.post(context, url, params, handler);
		}
	}

	private static boolean ready(boolean isCheckNet, boolean isShowDialog, Context context, String url, RequestParams params, MyHttpResponseHandler handler) {
		MyApplication.base_logs.i(MyConfig.TAG_HTTP, url + "?" + params);
		if (isCheckNet && !NetUtils.isConnected(context)) {
			// With no connection the handler gets status 0, no headers or body, and an IOException
			// carrying MyConfig.NO_NET; onFinish is called by hand because no request runs, so the
			// usual finish path still happens.
			handler.onFailure(0, null, null, new IOException(MyConfig.NO_NET));
			handler.onFinish();
			return false;
		}
		if (isShowDialog) {
			// Shown only after the network check passes, so a failed check never opens a dialog.
			showLoadingDialog(context, "加载中..");
		}
		return true;
	}

	/** 请求结束: 关闭加载对话框 */
	public static void httpFinish() {
		closeLoadingDialog();
	}

	public static void showLoadingDialog(Context context, String msg) {
		// Closing first keeps the field pointing at the only dialog it opened last.
		closeLoadingDialog();
		loading_dialog = new ProgressDialog(context);
		loading_dialog.setMessage(msg);
		loading_dialog.setCanceledOnTouchOutside(false);
		loading_dialog.show();
	}

	public static void closeLoadingDialog() {
		if (loading_dialog != null) {
			// 页面已关闭时它的对话框随之而去, 不再dismiss
			Activity owner = loading_dialog.getOwnerActivity();
			// A dialog with no owner activity counts as still attached and is dismissed.
			if (loading_dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
				loading_dialog.dismiss();
			}
			// Cleared even when not dismissed, so a second call does nothing.
			loading_dialog = null;
		}
	}
}
