/*
 * Opens the "how to photograph" screen by placing a common title fragment and a guide fragment in
 * the model layout's title and body containers. Both fragments are kept in fields, and the title
 * is configured straight after it is added.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_HowPhotographFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

public class WB_HowPhotographActivity extends BaseActivity {
	private WB_HowPhotographFragment wb_HowPhotographFragment;
	private TitleFragmentCommon title_fragment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Content view first, then super.onCreate, so the container ids used by addFragment are
		// present in the layout.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initWidget() {

		title_fragment = new TitleFragmentCommon();
		addFragment(R.id.xc_id_model_titlebar, title_fragment,
				TitleFragmentCommon.class.getSimpleName(), false);

		wb_HowPhotographFragment = new WB_HowPhotographFragment();
		addFragment(R.id.xc_id_model_body, wb_HowPhotographFragment,
				WB_HowPhotographFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);

		title_fragment.setTitleCenter(true, "如何拍照");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
		
	}

	@Override
	public void listener() {

	}

	@Override
	public void onClick(View v) {

	}

}
