/*
 * Converts a JSON object string into a JsonBean tree by recursion: toBean copies each key, and
 * toValue turns nested objects into JsonBean, arrays into lists of converted items, and every
 * other value into its string form.
 */
package com.talralin.market.utils;

import android.util.Log;

import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * json字符串 -> JsonBean(嵌套的对象为JsonBean, 数组为List<JsonBean>)
 */
public class JsonUtil {

	/** 解析失败返回null */
	public static JsonBean getJsonParseData(String json) {
		try {
			return toBean(new JSONObject(json));
		} catch (Exception e) {
			// Any parse error, including a null or non-object input, is logged and gives null.
			Log.e(MyConfig.TAG_JSON_TYPE, "getJsonParseData: " + e);
			return null;
		}
	}

	private static JsonBean toBean(JSONObject object) {
		JsonBean bean = new JsonBean();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			bean.set(key, toValue(object.opt(key)));
		}
		return bean;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return toBean((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.opt(i)));
			}
			return list;
		}
		// Numbers and booleans become strings, so 5 becomes "5"; JSON null becomes Java null.
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
