/*
 * Performs one HTTP request from package-private fields that mHttpclient sets before queueing the
 * task, and posts the result to the caller's Handler. A non-null form is sent as an urlencoded
 * POST; otherwise non-null files are sent as a multipart POST; otherwise a request goes out with
 * no body. The response is read fully and decoded as UTF-8. Messages run on the Handler's own
 * thread, so handleMessage can touch views when the Handler belongs to the main thread.
 */
package com.lorrolor.thread;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 执行 mHttpclient 配好的一次请求，把返回内容发给调用者的 Handler：
 * 成功 what=10, obj=返回的字符串；失败（异常或非 200）what=20。
 */
public class MyRunnable implements Runnable {

	/**
	 * Computed once when the class loads, so every multipart request in the process uses the same
	 * boundary.
	 */
	private static final String BOUNDARY = "----lorrolor" + System.currentTimeMillis();

	private final Handler handler;
	/**
	 * mHttpclient sets these before queueing the task. run reads them only when it executes, so
	 * each instance should carry a single request.
	 */
	String url;
	int timeout;
	List<NameValuePair> form;
	Map<String, String> params;
	Map<String, File> files;

	public MyRunnable(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The same timeout applies to connecting and to each read, not to the request as a
			// whole.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (form != null) {
				// For example, the pairs (a, "x y") and (b, null) become "a=x+y&b=", because
				// URLEncoder turns a space into +.
				StringBuilder sb = new StringBuilder();
				for (NameValuePair p : form) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					// A null value keeps its name and gets an empty value.
					if (p.getValue() != null) {
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				}
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			} else if (files != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + BOUNDARY);
				writeMultipart(conn.getOutputStream());
			}
			// Any code other than 200, including 201 or 204, is reported as failure 20.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(20);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// obtainMessage(10, body) puts the response string in msg.obj, which callers read with
			// toString().
			handler.sendMessage(handler.obtainMessage(10, body.toString("UTF-8")));
		} catch (Exception e) {
			// Every exception, a null or malformed url included, ends as what 20 with no detail.
			handler.sendEmptyMessage(20);
		} finally {
			// disconnect runs on every path, including the early return after a non-200 code.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeMultipart(OutputStream os) throws Exception {
		DataOutputStream out = new DataOutputStream(os);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Each text part is written as the boundary line, a disposition header, a blank
				// line, the value and a CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File file = e.getValue();
			// Every file part is labelled image/jpeg, whatever the file actually holds.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with "--". Closing the DataOutputStream also closes the
		// connection's output stream.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
