/*
 * Fills the shared model layout for adding a province, city and district. It puts a common title
 * fragment in the title-bar container and an AddressAddCityFragment in the body. initWidget then
 * retrieves the title fragment by the same class-name tag it was added with and sets its center
 * text and right-hand icon, so the add must come before the lookup.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.AddressAddCityFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 添加省市区 
 */
public class AddressAddCityActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void listener() {

	}

	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new AddressAddCityFragment(), AddressAddCityFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
		// getFragmentByTag is given the tag used in the first addFragment call; using a different
		// tag here would break the cast and the title setup that follows.
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true,"");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
	}
}
