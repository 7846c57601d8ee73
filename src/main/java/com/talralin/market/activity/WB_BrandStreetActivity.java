/*
 * Hosts the brand street screen by placing a common title bar and a WB_BrandStreetFragment body
 * into the shared model layout. The title bar shows a centred caption and a "more" icon.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_BrandStreetFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/******
 * 品牌街
 */
public class WB_BrandStreetActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout comes before super.onCreate, so its title and body containers exist during
		// the base class's setup.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new WB_BrandStreetFragment(), WB_BrandStreetFragment.class.getSimpleName(), false);
		
		setTitleLayoutVisible(true);

		// The title fragment is fetched back by the class-name tag it was added under.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "品牌街");
		// The "more" icon is shown with a null listener.
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
	}

	@Override
	public void listener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}


}
