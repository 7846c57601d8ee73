/*
 * Hosts the login and registration screen: a LoginFragment goes in the body and a common title
 * fragment goes in the title bar. Only the center title is set, with no right-hand icon. The
 * lifecycle overrides add nothing except a log line.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.fragment.content.LoginFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 登陆、注册页面 
 */
public class LoginActivity extends BaseActivity {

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
		// The title fragment must be added before getFragmentByTag below can find it under the
		// same class-name tag.
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new LoginFragment(), LoginFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true,"");
	}

	@Override
	protected void onStart() {
		// Each lifecycle override calls super first and then only logs the callback name through
		// base_logs under the System.out tag. Removing these overrides would not change behaviour.
		super.onStart();
		MyApplication.base_logs.i("System.out", "LoginActivity--onStart()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MyApplication.base_logs.i("System.out", "LoginActivity--onReStart()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.base_logs.i("System.out", "LoginActivity--onDestroy()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.base_logs.i("System.out", "LoginActivity--onStop()");
	}

}
