/*
 * Keeps one app-wide prompt dialog. getDefineDialog dismisses any previous dialog, clears the
 * callback and builds a new one in code: title, content text and a right-aligned row of buttons.
 * The callback has to be set after getDefineDialog, since that call resets it; show then displays
 * the current dialog.
 */
package com.talralin.market.utils.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralin.market.utils.ImageUtil;

/**
 * 全局的提示对话框: getDefineDialog -> getContent_textview().setText -> setDialogCallBack -> show
 * 两个按钮时[0]为cancle, [1]为confirm; 一个按钮时为confirm
 */
public class DialogsHelper {

	public static final int QUERY_DIALOG = 1;

	public interface DialogCallBack {
		void confirm();

		void cancle();
	}

	private static DialogsHelper instance;
	private Dialog current_dialog;
	private TextView content_textview;
	/**
	 * Read when a button is clicked, not when it is built, so a callback set after building still
	 * reaches the buttons.
	 */
	private DialogCallBack callBack;

	public static synchronized DialogsHelper getDialogHelperInstance() {
		if (instance == null) {
			instance = new DialogsHelper();
		}
		return instance;
	}

	public Dialog getDefineDialog(Context context, int type, String title, String content, String[] buttons) {
		// Defaults: cancelable, no dismiss listener, 80% of the screen width.
		return getDefineDialog(context, type, title, content, buttons, true, null, 0.8f);
	}

	public Dialog getDefineDialog(Context context, int type, String title, String content, String[] buttons,
			boolean cancelable, DialogInterface.OnDismissListener dismissListener, float widthRatio) {
		// Dismiss and clear, so the new dialog starts without a callback left by an earlier
		// caller.
		dismiss();
		callBack = null;
		current_dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		current_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		current_dialog.setCancelable(cancelable);
		current_dialog.setOnDismissListener(dismissListener);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = ImageUtil.dip2px(context, 15);
		layout.setPadding(padding, padding, padding, padding);
		TextView title_textview = new TextView(context);
		title_textview.setText(title);
		title_textview.setTextSize(18);
		layout.addView(title_textview);
		content_textview = new TextView(context);
		content_textview.setText(content);
		content_textview.setPadding(0, padding, 0, padding);
		layout.addView(content_textview);

		LinearLayout buttons_layout = new LinearLayout(context);
		buttons_layout.setGravity(Gravity.END);
		for (int i = 0; i < buttons.length; i++) {
			// The last button confirms and every other one cancels: with {"No", "Yes"} index 0
			// cancels and 1 confirms, and a single button confirms.
			final boolean confirm = i == buttons.length - 1;
			Button button = new Button(context);
			button.setText(buttons[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no callback any button just dismisses; with one, dismissing is left to
					// the callback.
					if (callBack == null) {
						dismiss();
					} else if (confirm) {
						callBack.confirm();
					} else {
						callBack.cancle();
					}
				}
			});
			buttons_layout.addView(button);
		}
		layout.addView(buttons_layout);
		// Width is screen width times widthRatio, e.g. 1080px * 0.8 = 864px; height wraps the
		// content.
		current_dialog.setContentView(layout, new ViewGroup.LayoutParams(
				(int) (ImageUtil.getScreenSize(context)[1] * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT));
		return current_dialog;
	}

	public TextView getContent_textview() {
		return content_textview;
	}

	public void setDialogCallBack(DialogCallBack callBack) {
		this.callBack = callBack;
	}

	public Dialog getCurrentDialog() {
		return current_dialog;
	}

	public void show() {
		if (current_dialog != null) {
			current_dialog.show();
		}
	}

	public void dismiss() {
		if (current_dialog != null && current_dialog.isShowing()) {
			current_dialog.dismiss();
		}
	}
}
