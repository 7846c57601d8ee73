/*
 * Hosts the phone-binding screen by filling a shared model layout with a common title bar fragment
 * and a WB_BindPhoneFragment body. The title's back action hides the soft keyboard for both of the
 * fragment's input views, then closes the activity.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_BindPhoneFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.utils.UtilInputMethod;

/*****
 * 绑定手机号
 * 
 * 
 */
public class WB_BindPhoneActivity extends BaseActivity{
	/**
	 * Kept as a field so the back listener can still reach the fragment's input views after
	 * initWidget has created it.
	 */
	WB_BindPhoneFragment wb_bindPhoneFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the title and body containers are already
		// inflated while the base class's onCreate runs.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {
		wb_bindPhoneFragment=new WB_BindPhoneFragment();
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(),false);
		addFragment(R.id.xc_id_model_body, wb_bindPhoneFragment,WB_BindPhoneFragment.class.getSimpleName(),false);
		
		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "绑定手机号");
		// 返回键
		title_fragment.setLeft_listener(new TitleFragmentCommon.LeftListener() {
			@Override
			public void leftClick() {
				// 隐藏键盘
				UtilInputMethod.hiddenInputMethod(wb_bindPhoneFragment.getQlk_id_bind_phone(), WB_BindPhoneActivity.this);
				UtilInputMethod.hiddenInputMethod(wb_bindPhoneFragment.getQlk_id_verification_code(), WB_BindPhoneActivity.this);
				finish();
			}
		});

	}

	@Override
	public void listener() {
		
	}
}
