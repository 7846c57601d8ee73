/*
 * Card tab shown to a user who is not logged in: tapping the main layout opens the login screen,
 * the settings row opens settings, and either of two login rows shows a prompt dialog offering to
 * log in. initWidget also logs the screen width and height.
 */
package com.talralin.market.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talralin.market.R;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.activity.SettingActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.utils.ImageUtil;
import com.talralin.market.utils.helper.DialogsHelper;

public class TabCardNoLoginFragment extends BaseFragment {
	LinearLayout qlk_id_card_no_setting;
	LinearLayout qlk_id_card_no_login_1;
	LinearLayout qlk_id_card_no_login_2;
	RelativeLayout qlk_id_card_no_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.init(inflater, R.layout.qlk_l_fragment_tab_card_nologin);
	}

	@Override
	public void initWidget() {
		this.qlk_id_card_no_setting = this.getViewById(R.id.qlk_id_card_no_setting);
		this.qlk_id_card_no_login_1 = this.getViewById(R.id.qlk_id_card_no_login_1);
		this.qlk_id_card_no_login_2 = this.getViewById(R.id.qlk_id_card_no_login_2);
		this.qlk_id_card_no_layout = this.getViewById(R.id.qlk_id_card_no_layout);
		// Logs index 0 and index 1 of the screen size joined by "--".
		MyApplication.base_logs.i("System.out", ImageUtil.getScreenSize(getActivity())[0] + "" + "--"+ImageUtil.getScreenSize(getActivity())[1]);

	}

	@Override
	public void listener() {
		this.qlk_id_card_no_setting.setOnClickListener(this);
		this.qlk_id_card_no_login_1.setOnClickListener(this);
		this.qlk_id_card_no_login_2.setOnClickListener(this);
		this.qlk_id_card_no_layout.setOnClickListener(this);
	}

	@Override
	public void noNetRefresh() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qlk_id_card_no_layout:
			myStartActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.qlk_id_card_no_setting:
			myStartActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.qlk_id_card_no_login_1:
		case R.id.qlk_id_card_no_login_2:
			// The shared dialog helper is set up in this order: build the query dialog with its
			// title and two button labels, set the message text, attach the callback, then show.
			MyApplication.base_dialogs_helper
					.getDefineDialog(getActivity(), DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[] { "知道了", "去登录" });
			MyApplication.base_dialogs_helper.getContent_textview().setText("您尚未登录, 请先登录!");
			MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {

				@Override
				public void confirm() {
					// The confirm button opens the login screen, and the cancel button dismisses
					// the dialog.
					myStartActivity(new Intent(getActivity(), LoginActivity.class));
				}

				@Override
				public void cancle() {
					MyApplication.base_dialogs_helper.dismiss();
				}
			});
			MyApplication.base_dialogs_helper.show();
			break;
		}
	}
}
