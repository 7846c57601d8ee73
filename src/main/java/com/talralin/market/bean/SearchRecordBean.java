/*
 * Holds one search history row, a keyword and its time string, both set only by the constructor.
 */
package com.talralin.market.bean;

/**
 * 搜索记录, 表search_record_info(_id, time, keyword)
 */
public class SearchRecordBean {

	private String key_word;
	private String time;

	public SearchRecordBean(String key_word, String time) {
		this.key_word = key_word;
		this.time = time;
	}

	public String getKey_word() {
		return key_word;
	}

	public String getTime() {
		return time;
	}
}
