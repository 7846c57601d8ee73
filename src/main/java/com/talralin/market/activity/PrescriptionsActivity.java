/*
 * Shows the user's prescription list: a common title bar over a PrescriptionsFragment body. After
 * both fragments are added, the title fragment is fetched back by its tag to set the center text
 * and the right-side more icon; onClick and listener are left empty.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.PrescriptionsFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 我的处方单
 */
public class PrescriptionsActivity  extends BaseActivity{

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
		addFragment(R.id.xc_id_model_body, new PrescriptionsFragment(), PrescriptionsFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "我的处方单");
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
	}

	@Override
	public void listener() {
	}

}
