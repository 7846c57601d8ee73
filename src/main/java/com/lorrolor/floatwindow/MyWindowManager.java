/*
 * Shows an unread count in a small floating TextView. The first call creates it, and later calls
 * only update its text. The view lives in a static field; tapping it removes it and clears the
 * field, so the next call builds a new one. On API 23 and later without overlay permission, the
 * call returns without showing anything.
 */
package com.lorrolor.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 悬浮的未读消息数。只有允许悬浮窗（SYSTEM_ALERT_WINDOW）时才显示，点一下关闭。
 */
public class MyWindowManager {

	/**
	 * Null means no floating view is currently shown.
	 */
	private static TextView smallWindow;

	public static void updateUsedPercent(Context context, String total) {
		if (smallWindow == null) {
			// Settings.canDrawOverlays exists only from API 23, so on older versions the check is
			// skipped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
				return;
			}
			final WindowManager wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			// Built on the application context so the floating view keeps no Activity alive.
			smallWindow = new TextView(context.getApplicationContext());
			smallWindow.setBackgroundColor(Color.rgb(0xD3, 0x2F, 0x2F));
			smallWindow.setTextColor(Color.WHITE);
			smallWindow.setPadding(20, 10, 20, 10);
			smallWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the view through the same WindowManager that added it, captured when
					// the view was created.
					wm.removeView(smallWindow);
					smallWindow = null;
				}
			});
			wm.addView(smallWindow, lp);
		}
		// Runs on every call, including the call that created the view.
		smallWindow.setText(total);
	}
}
