/*
 * Drives a "more" menu for one activity. The same listener is set on the anchor view and on the
 * four items in the popup: a click on any other view opens the popup under it, and an item click
 * closes the popup and goes home, to the cart, to prescriptions or to the system share chooser.
 * Share text is kept in fields that updateShare replaces.
 */
package com.talralin.market.listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talralin.market.R;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.activity.WB_MyPrescriptionActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;

/**
 * 标题栏右侧“更多”：弹出 首页 / 购物车 / 我的处方 / 分享
 */
public class SharedMoreListener implements View.OnClickListener {

	private Activity activity;
	private PopupWindow pop;
	private String share_title = "";
	/**
	 * Until updateShare runs, a share sends an empty title and description with this logo.
	 */
	private String share_logo = MyConfig.WX_LOGO;
	private String share_desc = "";

	public SharedMoreListener(Activity activity) {
		this.activity = activity;
	}

	public void updateShare(String title, String logo, String desc) {
		share_title = title;
		share_logo = logo;
		share_desc = desc;
	}

	@Override
	public void onClick(View v) {
		// The item ids exist only in the popup, so pop is already built when these cases run.
		switch (v.getId()) {
		case R.id.qlk_id_more_home:
			pop.dismiss();
			toMainTab(0);
			break;
		case R.id.qlk_id_more_cart:
			pop.dismiss();
			toMainTab(4);
			break;
		case R.id.qlk_id_more_prescription:
			pop.dismiss();
			tab_prescription_ll();
			break;
		case R.id.qlk_id_more_share:
			pop.dismiss();
			share();
			break;
		default:
			showPopup(v);
			break;
		}
	}

	/**
	 * The popup is built once and reused; it is focusable, and with a background set it closes on
	 * an outside touch.
	 */
	private void showPopup(View anchor) {
		if (pop == null) {
			View content = LayoutInflater.from(activity).inflate(R.layout.qlk_l_popup_shared_more, null);
			content.findViewById(R.id.qlk_id_more_home).setOnClickListener(this);
			content.findViewById(R.id.qlk_id_more_cart).setOnClickListener(this);
			content.findViewById(R.id.qlk_id_more_prescription).setOnClickListener(this);
			content.findViewById(R.id.qlk_id_more_share).setOnClickListener(this);
			pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.framework_popup_bg)));
			pop.setOutsideTouchable(true);
		}
		pop.showAsDropDown(anchor);
	}

	/** 回到主界面的某个tab：0 搜索药，4 购物车 */
	private void toMainTab(int tab) {
		// When no MainActivity is returned, MainActivity is started fresh and the tab index is not
		// passed on.
		MainActivity main = ((MyApplication) activity.getApplication()).toMainActivity();
		if (main != null) {
			main.toWantedFragment(tab);
		} else {
			activity.startActivity(new Intent(activity, MainActivity.class));
		}
	}

	/** 我的处方，未登录时先登录 */
	public void tab_prescription_ll() {
		// The isLogin preference decides between the prescription list and the login screen.
		if (MyApplication.base_sp.getBoolean("isLogin")) {
			activity.startActivity(new Intent(activity, WB_MyPrescriptionActivity.class));
		} else {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, share_title);
		// E.g. title "A", desc "D" and logo "L" give the text "A\nD\nL".
		intent.putExtra(Intent.EXTRA_TEXT, share_title + "\n" + share_desc + "\n" + share_logo);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
