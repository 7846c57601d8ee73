/*
 * Front end for the chat's HTTP calls as a lazily created singleton. Each add method stores its
 * request settings on the MyRunnable and queues it on a fixed pool of three threads, so at most
 * three requests run at once and the rest wait in order. Timeouts are 10 s for the server list and
 * form posts, 20 s for receiving and 30 s for uploads.
 */
package com.lorrolor.thread;

import android.os.Handler;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * 聊天的网络请求：在后台线程池里执行 MyRunnable，结果由 MyRunnable 发给 Handler。
 */
public class mHttpclient {

	private static mHttpclient instance;
	/**
	 * With three threads, a fourth request stays queued until one of the running requests
	 * finishes.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static synchronized mHttpclient getInstance() {
		if (instance == null) {
			instance = new mHttpclient();
		}
		return instance;
	}

	/** GET，服务器列表 */
	public void addTask(MyRunnable runnable, String url, Handler handler) {
		execute(runnable, url, 10000);
	}

	/** GET，收消息（超时二十秒） */
	public void addTask2(MyRunnable runnable, String url, Handler handler) {
		execute(runnable, url, 20000);
	}

	/** 表单 POST，UTF-8 */
	public void addTaskpost(MyRunnable runnable, String url, Handler handler,
			List<NameValuePair> params) {
		// Setting form makes MyRunnable send an urlencoded POST.
		runnable.form = params;
		execute(runnable, url, 10000);
	}

	/** multipart POST，上传图片 */
	public void addTaskimage(MyRunnable runnable, String url, Handler handler,
			Map<String, String> params, Map<String, File> files) {
		// Without a form, files being set makes MyRunnable send a multipart POST.
		runnable.params = params;
		runnable.files = files;
		execute(runnable, url, 30000);
	}

	private void execute(MyRunnable runnable, String url, int timeout) {
		runnable.url = url;
		runnable.timeout = timeout;
		// Fields written before pool.execute are visible to the worker thread, because handing a
		// task to an executor orders those writes before the task runs.
		pool.execute(runnable);
	}
}
