/*
 * Turns a loopj response into fields the caller reads: the raw JSONObject, the JsonBean tree and a
 * result flag. On success it parses, runs yourLogic to set result, then calls netSuccess; on
 * failure it sets result false, shows a no-network toast, calls netFail and then fail. onFinish
 * closes the shared loading dialog.
 */
package com.talralin.market.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.utils.JsonUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 解析返回的json: origin_bean, responseJsonObject; yourLogic()决定result(没有err_code即成功)
 */
public class MyHttpResponseHandler extends AsyncHttpResponseHandler {

	public boolean result;
	public JsonBean origin_bean;
	public JSONObject responseJsonObject;
	private MyNetResult net_result;

	public MyHttpResponseHandler(MyNetResult net_result) {
		this.net_result = net_result;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body becomes "", which fails both parses, leaving responseJsonObject and
		// origin_bean null and result false.
		String body = responseBody == null ? "" : new String(responseBody, java.nio.charset.Charset.forName(MyConfig.ENCODING));
		MyApplication.base_logs.i(MyConfig.TAG_HTTP, body);
		try {
			responseJsonObject = new JSONObject(body);
		} catch (Exception e) {
			responseJsonObject = null;
		}
		origin_bean = JsonUtil.getJsonParseData(body);
		// yourLogic runs before netSuccess, so the callback can read result; netSuccess is called
		// even when result is false.
		yourLogic();
		if (net_result != null) {
			net_result.netSuccess();
		}
	}

	/** 没有错误码即成功, 否则提示错误信息 */
	public void yourLogic() {
		result = origin_bean != null && origin_bean.getString(JsonBean.ERR_CODE) == null;
		if (!result && origin_bean != null && origin_bean.getString(JsonBean.ERR_MSG) != null) {
			MyApplication.base_logs.shortToast(origin_bean.getString(JsonBean.ERR_MSG));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		result = false;
		MyApplication.base_logs.shortToast(MyConfig.NO_NET);
		if (net_result != null) {
			net_result.netFail();
		}
		fail();
	}

	/** 请求失败时的钩子, 子类按需覆盖 */
	public void fail() {
	}

	@Override
	public void onFinish() {
		MyHttpAsyn.httpFinish();
	}
}
