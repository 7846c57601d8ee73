/*
 * Holds one parsed JSON object as an insertion-ordered map, where nested objects are JsonBeans,
 * arrays are lists of JsonBeans and other values are strings. getModel and getList return null
 * when the stored value has another type.
 */
package com.talralin.market.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 解析后的json数据: JSONObject -> JsonBean, JSONArray -> List<JsonBean>, 其余值按字符串保存
 */
public class JsonBean implements Serializable {

	public static String ERR_CODE = "err_code";
	public static String ERR_MSG = "err_msg";
	public static String MSG = "msg";

	/**
	 * LinkedHashMap keeps insertion order, so toString lists fields in the order they were set.
	 */
	private LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JsonBean() {
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void set(String key, Object value) {
		map.put(key, value);
	}

	/** 键不存在时返回null */
	public String getString(String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	public void setString(String key, String value) {
		map.put(key, value);
	}

	public int getInt(String key) {
		// Throws NumberFormatException when the key is missing or the text is not an integer; "12"
		// gives 12 but "12.5" fails.
		return Integer.parseInt(getString(key));
	}

	public JsonBean getModel(String key) {
		Object value = map.get(key);
		return value instanceof JsonBean ? (JsonBean) value : null;
	}

	@SuppressWarnings("unchecked")
	public List<JsonBean> getList(String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<JsonBean>) value : null;
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
