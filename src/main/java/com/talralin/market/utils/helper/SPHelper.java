/*
 * Wraps one SharedPreferences file: reads default to "" and false, and each put opens its own
 * editor and commits.
 */
package com.talralin.market.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装, 写入立即提交
 */
public class SPHelper {

	private SharedPreferences sp;

	public SPHelper(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the write ends.
		sp.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
