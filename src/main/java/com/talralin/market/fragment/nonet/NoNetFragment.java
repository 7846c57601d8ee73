/*
 * Placeholder shown when there is no network: tapping the refresh button or anywhere on the layout
 * logs the current callback and forwards to its noNetRefresh. The callback has to be supplied
 * through setMyNetResult first; if it is still null a tap only logs.
 */
package com.talralin.market.fragment.nonet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.http.MyNetResult;

public class NoNetFragment extends BaseFragment {
	Button qlk_id_no_net_refresh_button;
	RelativeLayout qlk_id_no_net_layout;
	MyNetResult my_net_result;


	/**
	 * Callback to notify on retry; it may stay null.
	 */
	public void setMyNetResult(MyNetResult my_net_result) {
		this.my_net_result = my_net_result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.init(inflater, R.layout.xc_l_fragment_no_net);
	}

	@Override
	public void initWidget() {
		this.qlk_id_no_net_refresh_button = this.getViewById(R.id.qlk_id_no_net_refresh_button);
		this.qlk_id_no_net_layout = this.getViewById(R.id.qlk_id_no_net_layout);
	}

	@Override
	public void listener() {
		this.qlk_id_no_net_refresh_button.setOnClickListener(this);
		this.qlk_id_no_net_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		// Both the whole layout and the button fall through to the same retry path.
		case R.id.qlk_id_no_net_layout:
		case R.id.qlk_id_no_net_refresh_button:
			MyApplication.base_logs.i("System.out", my_net_result + "");
			// 允许网络刷新
			if (my_net_result != null) {
				my_net_result.noNetRefresh();
			}
			break;
		}
	}

	/**
	 * The three network hooks do nothing on this screen.
	 */
	@Override
	public void netFail() {

	}

	@Override
	public void netSuccess() {

	}

	@Override
	public void noNetRefresh() {

	}

}
