/*
 * Opens the gift-coupon screen by filling the title-bar and body containers of a shared model
 * layout with a common title fragment and a coupon fragment. The title text and the right-hand
 * "more" icon are then set through the kept fragment reference.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_CouponFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

public class WB_CouponActivitiy extends BaseActivity {
	private WB_CouponFragment wb_couponFragment;
	private TitleFragmentCommon title_fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so both fragment containers already exist when
		// the base class's onCreate runs.
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initWidget() {

		title_fragment = new TitleFragmentCommon();
		addFragment(R.id.xc_id_model_titlebar, title_fragment,
				TitleFragmentCommon.class.getSimpleName(), false);

		wb_couponFragment = new WB_CouponFragment();
		addFragment(R.id.xc_id_model_body, wb_couponFragment,
				WB_CouponFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);

		title_fragment.setTitleCenter(true, "我的礼品券");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);

	}

	@Override
	public void listener() {

	}

	@Override
	public void onClick(View v) {

	}

}
