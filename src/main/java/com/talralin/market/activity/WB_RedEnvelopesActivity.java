/*
 * Opens the cash-coupon screen by putting a common title fragment and a red-envelope fragment into
 * the model layout's containers. It then looks up the title fragment by tag to set the title and
 * the "more" icon.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_RedEnvelopesFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

public class WB_RedEnvelopesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}
	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(),
				TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new WB_RedEnvelopesFragment(),
				WB_RedEnvelopesFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
		// Found by the simple-name tag passed to addFragment above; the cast holds because that
		// tag was given to a TitleFragmentCommon.
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "我的现金券");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
	}

	@Override
	public void listener() {

	}
}
