/*
 * Hosts the phone number change screen by adding a common title bar and a WB_ChangeTelFragment
 * body to the shared model layout. The title shows a centred caption and a "more" icon.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_ChangeTelFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/******
 * 改绑手机号
 */
public class WB_ChangeTelActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout precedes super.onCreate, so the containers exist while the base class runs.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(),false);
		addFragment(R.id.xc_id_model_body, new WB_ChangeTelFragment(),WB_ChangeTelFragment.class.getSimpleName(),false);

		setTitleLayoutVisible(true);
		// Fetched by the class-name tag it was added under above.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "修改手机号");
		// The "more" icon gets a null listener, so tapping it triggers nothing set here.
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
	}

	@Override
	public void listener() {
		
	}
}
