/*
 * Each instance call opens the named preferences file in private mode and wraps it; no wrapper is
 * cached between calls.
 */
package com.lorrolor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences 里的字符串，没有的键返回 null。
 */
public class SharedPreferencesHelper {

	private final SharedPreferences sp;

	private SharedPreferencesHelper(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SharedPreferencesHelper instance(Context context, String name) {
		return new SharedPreferencesHelper(context.getSharedPreferences(name,
				Context.MODE_PRIVATE));
	}

	public String getValue(String key) {
		// Returns null for a missing key, which GoodsItemschat checks for.
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored; its
		// boolean result is dropped.
		sp.edit().putString(key, value).commit();
	}
}
