/*
 * Hosts the shared screen for registering and for recovering a forgotten password: a
 * LoginFindRegistFragment goes in the body and a common title fragment goes in the title bar.
 * initWidget reads the LoginFragment.IS_REGISTER boolean from the launching intent to pick the
 * title branch.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.LoginFindRegistFragment;
import com.talralin.market.fragment.content.LoginFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 注册、忘记密码页面 
 */
public class LoginFindRegisterActivity extends BaseActivity {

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
		addFragment(R.id.xc_id_model_body, new LoginFindRegistFragment(), LoginFindRegistFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());

		// With no intent, no title text is set at all.
		if (getIntent() != null) {
			// A missing IS_REGISTER extra reads as false and takes the second branch.
			if (getIntent().getBooleanExtra(LoginFragment.IS_REGISTER, false))
                title_fragment.setTitleCenter(true,"");
			else
                title_fragment.setTitleCenter(true,"");

		}
	}

}
