/*
 * Shows the settings home screen: a common title bar over a SettingFragment body. After both
 * fragments are added, the title fragment is fetched back by its tag to set the center text and
 * the right-side more icon; onClick and listener are empty.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.SettingFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 设置首页
 */
public class SettingActivity  extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.xc_l_activity_model);// 加载视图
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new SettingFragment(), SettingFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "设置");
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
	}

	@Override
	public void listener() {
	}
}
