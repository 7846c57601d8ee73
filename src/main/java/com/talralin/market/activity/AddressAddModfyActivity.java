/*
 * Builds the single screen used for both adding and editing an address: a common title fragment
 * goes in the title bar and an AddressAddModifyFragment goes in the body. initWidget checks the
 * launching intent for a JsonBean under OrderConfirmFragment.BEAN to choose the title branch, then
 * sets the right-hand icon in every case.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.content.AddressAddModifyFragment;
import com.talralin.market.fragment.content.AddressShowFragment;
import com.talralin.market.fragment.content.OrderConfirmFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 添加、修改都用这个页面
 */
public class AddressAddModfyActivity extends BaseActivity {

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
		addFragment(R.id.xc_id_model_body, new AddressAddModifyFragment(), AddressAddModifyFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());

		// When there is no intent, the outer else branch sets the title without reading any extra.
		if (getIntent() != null) {
			// getSerializableExtra yields null when the extra is absent, which falls through to
			// the else branch below.
			JsonBean bean = (JsonBean) getIntent().getSerializableExtra(OrderConfirmFragment.BEAN);

			// The null check runs before getString. Calling equals on the constant keeps a null
			// value under ACT_ADDRESS_KEY on the else side instead of throwing.
			if (bean != null && AddressShowFragment.UPDATE_ADDRESS_VALUE.equals(bean.getString(AddressShowFragment.ACT_ADDRESS_KEY))) {
				title_fragment.setTitleCenter(true, "");
			} else {
				title_fragment.setTitleCenter(true, "");
			}
		} else {
			title_fragment.setTitleCenter(true,"");
		}

		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
	}

}
