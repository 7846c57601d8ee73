/*
 * Opens a page in a WebViewFragment under a common title bar. The URL comes from the "search_url"
 * string extra of the launching intent and is set on the fragment before it is added; the title
 * reads "商品详情".
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.fragment.view.WebViewFragment;

/**
 * 点击搜索  跳转列表
 */
public class SearchWebActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);// 加载视图
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {
		
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is missing, and that value is passed to setUrl
		// unchanged.
		String search_url = intent.getStringExtra("search_url");
		WebViewFragment fragment = new WebViewFragment();
		fragment.setUrl(search_url);
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, fragment, WebViewFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "商品详情");
		
	}

	@Override
	public void listener() {
	}

}
