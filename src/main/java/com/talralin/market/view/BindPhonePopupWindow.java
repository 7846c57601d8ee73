/*
 * Popup offering to log in with the phone number or to recover the password, reported through a
 * listener interface. The window is focusable and, having a background, closes on an outside
 * touch; any choice closes it before the listener is told.
 */
package com.talralin.market.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.talralin.market.R;

/**
 * 手机号已被绑定：登录该手机号 / 找回密码
 */
public class BindPhonePopupWindow extends PopupWindow implements View.OnClickListener {

	private onBindPhonePopupItemClickListener listener;

	public BindPhonePopupWindow(Context context, int width, int height) {
		// The content is inflated without a parent, so its size comes from the width and height
		// passed here.
		super(LayoutInflater.from(context).inflate(R.layout.qlk_l_popup_bind_phone, null), width, height, true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.framework_popup_bg)));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.qlk_id_pop_bind_login).setOnClickListener(this);
		getContentView().findViewById(R.id.qlk_id_pop_bind_find_passwd).setOnClickListener(this);
	}

	public void setOnBindPhonePopupItemClickListener(onBindPhonePopupItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so a click still closes the popup when no listener is set.
		dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.qlk_id_pop_bind_login:
			listener.onLogin();
			break;
		case R.id.qlk_id_pop_bind_find_passwd:
			listener.onFindPasswd();
			break;
		default:
			break;
		}
	}

	public interface onBindPhonePopupItemClickListener {
		void onLogin();

		void onFindPasswd();
	}
}
