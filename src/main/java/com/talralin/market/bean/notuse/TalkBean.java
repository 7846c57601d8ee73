/*
 * Mutable holder for one chat message: sender name, an int type, message text and a time string,
 * filled through the full constructor or by setters after the empty one.
 */
package com.talralin.market.bean.notuse;

/**
 * 聊天记录, 表ask_info(username, type, message, time)
 */
public class TalkBean {

	private String username;
	/**
	 * type is a bare int; nothing here limits its values.
	 */
	private int type;
	private String message;
	private String time;

	public TalkBean() {
	}

	public TalkBean(String username, int type, String message, String time) {
		this.username = username;
		this.type = type;
		this.message = message;
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
