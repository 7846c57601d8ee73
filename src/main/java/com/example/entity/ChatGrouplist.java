/*
 * Holds one conversation-group record as plain data. The 8-argument constructor fills the
 * conversation keys and the count; the setters fill the product fields afterwards. Nothing is
 * validated: String fields stay null until set, and stock and total stay 0.
 */
package com.example.entity;

/**
 * 一个会话分组（表 listchat 的一行）：settingid + userid 一组，total 是未读数，
 * id 存在列 mid，其余是商品信息。
 */
public class ChatGrouplist {

	/**
	 * siteid and msgtype have getters but no setters, so only the 8-argument constructor can give
	 * them a value.
	 */
	private String siteid;
	private String sellerid;
	private String userid;
	private String msgtype;
	private String settingid;
	private String url;
	private String mgroup;
	private String id;
	private String imageurl;
	private String currency;
	private String price;
	/**
	 * Stored as an int, so a missing stock reads back as 0 rather than null.
	 */
	private int stock;
	private String category;
	private String name;
	private String username;
	private int total;

	/**
	 * With this constructor siteid and msgtype stay null for the object's whole life, because no
	 * setter exists for them.
	 */
	public ChatGrouplist() {
	}

	/**
	 * id, imageurl, currency, price, stock, category, name and username are not set here. They
	 * must be filled through their setters.
	 */
	public ChatGrouplist(String siteid, String sellerid, String userid,
			String msgtype, String settingid, String url, String mgroup,
			int total) {
		this.siteid = siteid;
		this.sellerid = sellerid;
		this.userid = userid;
		this.msgtype = msgtype;
		this.settingid = settingid;
		this.url = url;
		this.mgroup = mgroup;
		this.total = total;
	}

	public String getSiteid() {
		return siteid;
	}

	public String getSellerid() {
		return sellerid;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getSettingid() {
		return settingid;
	}

	public void setSettingid(String settingid) {
		this.settingid = settingid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMgroup() {
		return mgroup;
	}

	public void setMgroup(String mgroup) {
		this.mgroup = mgroup;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
