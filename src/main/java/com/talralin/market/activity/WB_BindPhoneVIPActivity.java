/*
 * Hosts the VIP card upgrade screen. It uses the same model layout and title bar as phone binding,
 * with a WB_BindPhoneVIPFragment body and its own title. The title's back action hides the
 * keyboard for the fragment's phone and code inputs, then closes the activity.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.fragment.content.WB_BindPhoneVIPFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.utils.UtilInputMethod;

/*****
 * 绑定手机号
 * 
 * 
 */
public class WB_BindPhoneVIPActivity extends BaseActivity{
	/**
	 * Held as a field so the back listener can reach the fragment's inputs once initWidget has
	 * run.
	 */
	WB_BindPhoneVIPFragment wb_bindPhoneFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so its containers exist during the base
		// class's setup.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
		// Writes a fixed tag and the class name through the application's shared logger each time
		// the screen is created.
		MyApplication.base_logs.i("System.out", "WB_BindPhoneVIPActivity");
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {
		wb_bindPhoneFragment=new WB_BindPhoneVIPFragment();
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(),false);
		addFragment(R.id.xc_id_model_body, wb_bindPhoneFragment,WB_BindPhoneVIPFragment.class.getSimpleName(),false);
		
		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "升级VIP健康卡");
		// 返回键
		title_fragment.setLeft_listener(new TitleFragmentCommon.LeftListener() {
			@Override
			public void leftClick() {
				// 隐藏键盘
				UtilInputMethod.hiddenInputMethod(wb_bindPhoneFragment.getQlk_id_bind_phone(), WB_BindPhoneVIPActivity.this);
				UtilInputMethod.hiddenInputMethod(wb_bindPhoneFragment.getQlk_id_verification_code(), WB_BindPhoneVIPActivity.this);
				finish();
			}
		});

	}

	@Override
	public void listener() {
		
	}
}
