/*
 * Shows a static page on how to take a photo. onCreateView only inflates its layout through the
 * inherited init, and every other hook is empty, so the page loads no data and handles no clicks.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;

/**
 * 如何拍照
 */
public class WB_HowPhotographFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return init(inflater, R.layout.activity_how_photograph);
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void noNetRefresh() {
	}

	@Override
	public void listener() {
	}
}
