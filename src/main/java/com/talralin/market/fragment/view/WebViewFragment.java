/*
 * Shows one web page in a WebView with JavaScript enabled. The url may be given before or after
 * the view exists: setUrl stores it and loads at once only when initWidget has already found the
 * WebView, otherwise initWidget loads the stored url later. The no-network refresh loads the same
 * url again.
 */
package com.talralin.market.fragment.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;

/**
 * 显示一个网页，url 在加入Activity之前由 setUrl 设置
 */
public class WebViewFragment extends BaseFragment {

	WebView qlk_id_webview;
	String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_webview);
	}

	/** 视图已创建时立即加载；空的 url 不加载 */
	public void setUrl(String url) {
		this.url = url;
		// Null until initWidget runs, so an early setUrl only stores the url.
		if (qlk_id_webview != null) {
			load();
		}
	}

	private void load() {
		if (!TextUtils.isEmpty(url)) {
			qlk_id_webview.loadUrl(url);
		}
	}

	@Override
	public void initWidget() {
		qlk_id_webview = getViewById(R.id.qlk_id_webview);
		qlk_id_webview.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本WebView中打开
		qlk_id_webview.setWebViewClient(new WebViewClient());
		load();
	}

	@Override
	public void listener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void noNetRefresh() {
		load();
	}
}
