/*
 * Hosts the password change screen by adding a common title bar and a WB_ChangePassWdFragment body
 * to the shared model layout and setting a centred title.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_ChangePassWdFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/*****
 * 更改密码
 * 
 */

public class WB_ChangePassWdActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set ahead of super.onCreate, so its containers are inflated during the
		// base class's setup.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {

		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(),false);
		addFragment(R.id.xc_id_model_body, new WB_ChangePassWdFragment(),WB_ChangePassWdFragment.class.getSimpleName(),false);

		setTitleLayoutVisible(true);
		// Retrieved by the class-name tag passed to addFragment above, so the two must stay
		// identical.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "修改密码");
	}

	@Override
	public void listener() {
		
	}
}
