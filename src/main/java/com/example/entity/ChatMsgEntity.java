/*
 * Holds one chat message as plain data. The 19-argument constructor fills every field except
 * localimage and pcid, which only their setters can fill. url, format, voiceurl, length, remark,
 * group and total have getters but no setters, so they are fixed at construction. The no-argument
 * constructor leaves those seven permanently null.
 */
package com.example.entity;

/**
 * 一条聊天消息（表 listservice 的一行）。isComMeg: "0" 收到的文字, "1" 发出的文字,
 * "2" 收到的图片, "3" 发出的图片。pcid 只在内存中。
 */
public class ChatMsgEntity {

	/**
	 * ChatMsgAdapter passes this to new Date(long), so it is read as milliseconds since the epoch.
	 */
	private long date;
	/**
	 * ChatMsgAdapter either shows this as message text or loads it as an image, depending on
	 * isComMeg.
	 */
	private String text;
	/**
	 * This is a String, so it has to be compared with "0".equals(...) and never with ==.
	 * ChatMsgAdapter treats any value other than "0" or "2", including null, as a right-side text
	 * row.
	 */
	private String isComMeg;
	private String siteid;
	private String sellerid;
	private String userid;
	private String msgtype;
	private String settingid;
	private String url;
	private String sourceurl;
	private String format;
	private String voiceurl;
	private String length;
	private String remark;
	private String msgid;
	private String sendstatus;
	private String username;
	private String group;
	/**
	 * Kept as a String here, while ChatGrouplist keeps its total as an int.
	 */
	private String total;
	private String localimage;
	private String pcid;

	public ChatMsgEntity() {
	}

	/**
	 * Most of the 19 parameters are Strings, so swapping two of them at a call site still compiles
	 * and silently stores values in the wrong fields.
	 */
	public ChatMsgEntity(long date, String text, String isComMeg, String siteid,
			String sellerid, String userid, String msgtype, String settingid,
			String url, String sourceurl, String format, String voiceurl,
			String length, String remark, String msgid, String sendstatus,
			String username, String group, String total) {
		this.date = date;
		this.text = text;
		this.isComMeg = isComMeg;
		this.siteid = siteid;
		this.sellerid = sellerid;
		this.userid = userid;
		this.msgtype = msgtype;
		this.settingid = settingid;
		this.url = url;
		this.sourceurl = sourceurl;
		this.format = format;
		this.voiceurl = voiceurl;
		this.length = length;
		this.remark = remark;
		this.msgid = msgid;
		this.sendstatus = sendstatus;
		this.username = username;
		this.group = group;
		this.total = total;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIsComMeg() {
		return isComMeg;
	}

	public void setIsComMeg(String isComMeg) {
		this.isComMeg = isComMeg;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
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

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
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

	public String getSourceurl() {
		return sourceurl;
	}

	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}

	public String getFormat() {
		return format;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public String getLength() {
		return length;
	}

	public String getRemark() {
		return remark;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroup() {
		return group;
	}

	public String getTotal() {
		return total;
	}

	public String getLocalimage() {
		return localimage;
	}

	public void setLocalimage(String localimage) {
		this.localimage = localimage;
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}
}
