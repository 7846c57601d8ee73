/*
 * Consult tab that only inflates its layout and has no widgets, listeners or retry behaviour.
 */
package com.talralin.market.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;

/**
 * 首页--》咨询
 */
public class TabAskFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.init(inflater, R.layout.qlk_l_fragment_tab_ask);
	}


	@Override
	public void initWidget() {
		
	}
	
	
	

	@Override
	public void listener() {

	}


	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void noNetRefresh() {
		
	}

}
