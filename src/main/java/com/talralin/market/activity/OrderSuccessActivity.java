/*
 * Shows the order-success screen with a common title bar and an OrderSuccessFragment body. Both
 * the title bar's left button and the system back key call getMyApplication().toMainActivity(), so
 * the two exits from this screen behave alike.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.OrderSuccessFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 下单成功
 */
public class OrderSuccessActivity extends BaseActivity{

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
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new OrderSuccessFragment(), OrderSuccessFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		// The title fragment is looked up again by the tag it was just added under, its simple
		// class name, before its text and listeners are set.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "下单成功");
		title_fragment.setLeft_listener(new TitleFragmentCommon.LeftListener() {
			
			@Override
			public void leftClick() {
				getMyApplication().toMainActivity();
			}
		});
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
	}

	@Override
	public void listener() {
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first and toMainActivity is then called as well, matching what
		// the left title button does.
		super.onBackPressed();
		getMyApplication().toMainActivity();
	}
}
