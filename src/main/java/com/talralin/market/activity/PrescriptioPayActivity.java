/*
 * Shows the prescription purchase screen: a common title bar over a PrescriptionPayFragment body.
 * The title's right item shows the more icon with the text "如何拍照?", and tapping that text opens
 * WB_HowPhotographActivity.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.PrescriptionPayFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 处方单购买支付页面
 */
public class PrescriptioPayActivity  extends BaseActivity{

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
		addFragment(R.id.xc_id_model_body, new PrescriptionPayFragment(), PrescriptionPayFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		// Fetched back by tag so the title text, right item and its click listener can be set
		// after the fragment is added.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "购买处方药");
		title_fragment.setTitleRight2(true, R.drawable.title_more, "如何拍照?");
		title_fragment.setOnRight2TextViewClickListener(new TitleFragmentCommon.Right2TextViewClickListener() {
			@Override
			public void onRight2TextViewClick() {
				startActivity(new Intent(PrescriptioPayActivity.this,WB_HowPhotographActivity.class));
			}
		});
	}

	@Override
	public void listener() {
		
	}

}
