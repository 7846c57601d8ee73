/*
 * Hosts the profile editing screen: a common title bar and a WB_ChangeUserNameFragment body are
 * placed into the shared model layout, and a centred title is set.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_ChangeUserNameFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/*****
 * 更改昵称
 * 
 */

public class WB_ChangeNameActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so both containers exist while the base
		// class runs its setup.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {

		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(),false);
		addFragment(R.id.xc_id_model_body, new WB_ChangeUserNameFragment(),WB_ChangeUserNameFragment.class.getSimpleName(),false);

		setTitleLayoutVisible(true);
		// Looked up by the same class-name tag used when adding it, so the tag strings must match.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "修改资料");
	}

	@Override
	public void listener() {
		
	}
}
