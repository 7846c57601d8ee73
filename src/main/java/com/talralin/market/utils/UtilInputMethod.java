/*
 * Hides or shows the soft keyboard for one EditText through the input method service.
 */
package com.talralin.market.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UtilInputMethod {

	public static void hiddenInputMethod(EditText edit, Context context) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit's window token selects whose keyboard is hidden; flags 0 means no extra
		// conditions.
		manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public static void openInputMethod(EditText edit, Context context) {
		// Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is a
		// non-forced request.
		edit.requestFocus();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}
}
