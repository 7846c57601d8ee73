/*
 * Shows the change-name layout and nothing else: it binds no views, attaches no listeners and
 * ignores clicks and the no-network refresh.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;

public class WB_ChangeUserNameFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_change_name);
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void listener() {

	}

	@Override
	public void noNetRefresh() {

	}
	
	@Override
	public void onClick(View v) {
		
	}



}
