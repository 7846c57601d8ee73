/*
 * Stores and reads chat data in two SQLite tables: listservice holds single messages and listchat
 * holds one row per chat group. The constructor hands the ContrastedDbHelper to DatabaseManager,
 * and every method later gets its connection from DatabaseManager.getInstance(), using
 * openDatabase for writes and readDatabase for queries. Inserts bind an entity's getters to
 * positional placeholders, and queries turn each cursor row back into a new entity. The check
 * methods return true when no matching row exists, and the total columns are set per setting and
 * user and summed across rows.
 */
package com.lorrolor.dbservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.entity.ChatGrouplist;
import com.example.entity.ChatMsgEntity;
import com.lorrolor.db.ContrastedDbHelper;

import java.util.ArrayList;
import java.util.List;

public class LorrolorDbhelper {

	private ContrastedDbHelper contrastedDbHelper;

	public LorrolorDbhelper(ContrastedDbHelper contrastedDbHelper) {

		// Passes the helper to DatabaseManager instead of keeping it in this object; each method
		// below gets its SQLiteDatabase only through DatabaseManager.getInstance().
		DatabaseManager.initializeInstance(contrastedDbHelper);

	}

	/**
	 * Inserts one message row into listservice. The twenty column names and the twenty values are
	 * matched only by position, so a column added or moved in one list must be changed the same
	 * way in the other; note getGroup fills mgroup and getDate fills mdate.
	 */
	public void add(ChatMsgEntity nlistmsg) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL(
						"insert into listservice(siteid,sellerid,userid,msgtype,settingid,url,sourceurl,format,voiceurl,length,remark,msgid,sendstatus,username,mgroup,mdate,text,isComMeg,localimage,total)"
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { nlistmsg.getSiteid(),
								nlistmsg.getSellerid(), nlistmsg.getUserid(),
								nlistmsg.getMsgtype(), nlistmsg.getSettingid(),
								nlistmsg.getUrl(), nlistmsg.getSourceurl(),
								nlistmsg.getFormat(), nlistmsg.getVoiceurl(),
								nlistmsg.getLength(), nlistmsg.getRemark(),
								nlistmsg.getMsgid(), nlistmsg.getSendstatus(),
								nlistmsg.getUsername(), nlistmsg.getGroup(),
								nlistmsg.getDate(), nlistmsg.getText(),
								nlistmsg.getIsComMeg(),
								nlistmsg.getLocalimage(), nlistmsg.getTotal() });
	}

	/**
	 * Returns every message for one setting id and user, oldest first by mdate, or an empty list
	 * when none match. All columns are read as strings, and mdate goes through Long.parseLong, so
	 * a null or non-numeric date throws NumberFormatException and ends the whole read.
	 */
	public List<ChatMsgEntity> select(String kfid, String uid) {

		SQLiteDatabase db1 = DatabaseManager.getInstance().readDatabase();
		Cursor c1 = db1.rawQuery(
				"select * from listservice where settingid=? and userid=? order by mdate asc", new String[] { kfid,uid });
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		while (c1.moveToNext()) {
			String siteid = c1.getString(c1.getColumnIndex("siteid"));
			String sellerid = c1.getString(c1.getColumnIndex("sellerid"));
			String userid = c1.getString(c1.getColumnIndex("userid"));
			String msgtype = c1.getString(c1.getColumnIndex("msgtype"));
			String settingid = c1.getString(c1.getColumnIndex("settingid"));
			String url = c1.getString(c1.getColumnIndex("url"));
			String sourceurl = c1.getString(c1.getColumnIndex("sourceurl"));
			String format = c1.getString(c1.getColumnIndex("format"));
			String voiceurl = c1.getString(c1.getColumnIndex("voiceurl"));
			String length = c1.getString(c1.getColumnIndex("length"));
			String remark = c1.getString(c1.getColumnIndex("remark"));
			String msgid = c1.getString(c1.getColumnIndex("msgid"));
			String sendstatus = c1.getString(c1.getColumnIndex("sendstatus"));
			String username = c1.getString(c1.getColumnIndex("username"));
			String group = c1.getString(c1.getColumnIndex("mgroup"));
			String date = c1.getString(c1.getColumnIndex("mdate"));
			String text = c1.getString(c1.getColumnIndex("text"));
			String isComMeg = c1.getString(c1.getColumnIndex("isComMeg"));
			String localimage = c1.getString(c1.getColumnIndex("localimage"));
			String total = c1.getString(c1.getColumnIndex("total"));
			// The constructor takes the date first, then text and isComMeg, then the other fields;
			// localimage is not a constructor argument and has to be set separately below.
			ChatMsgEntity entity = new ChatMsgEntity(Long.parseLong(date),
					text, isComMeg, siteid, sellerid, userid, msgtype,
					settingid, url, sourceurl, format, voiceurl, length,
					remark, msgid, sendstatus, username, group,total);
			entity.setLocalimage(localimage);
			list.add(entity);
		}
		Log.e("list", list.size() + "");
		c1.close();
		return list;
	}

	/**
	 * Sets the same total on every listservice row matching both the setting id and the user, not
	 * only on the newest message.
	 */
	public void update(String settingid, int total,String user) {
		SQLiteDatabase db1 = DatabaseManager.getInstance().openDatabase();
		ContentValues c = new ContentValues();

		c.put("total", total);
		db1.update("listservice", c, "settingid=? and userid=?", new String[] {
				settingid,user });

	}
	
	/**
	 * Adds up total over all listservice rows with this setting id, across every user: rows
	 * holding 2, 0 and 3 give 5, and no match gives 0.
	 */
	public int selectChat(String settingid) {
		SQLiteDatabase db1 = DatabaseManager.getInstance().readDatabase();
		Cursor cursor1 = db1.rawQuery(
				"select * from listservice where settingid=?", new String[] {
						settingid });
		int sum = 0;
		while (cursor1.moveToNext()) {
			int total = cursor1.getInt(cursor1.getColumnIndex("total"));
			sum = sum + total;
		}
		cursor1.close();
		return sum;
	}

	// Returns true when no message with this id is stored yet.
	public boolean checkednewlist(String setid, String msgid) {
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor1 = db.rawQuery(
				"select * from listservice where settingid=? and msgid=? ",
				new String[] { setid, msgid });
		boolean isNew = true;
		// Only the last matching row is read; when nothing matches, moveToLast returns false and
		// isNew stays true.
		if (cursor1.moveToLast()) {
			String name = cursor1.getString(cursor1.getColumnIndex("msgid"));
			if (name != null) {
				Log.e("...........", "!null");
				isNew = false;
			} else {
				isNew = true;
				Log.e("...........", "null");
			}
		}
		cursor1.close();
		Log.e("我有这条数据。。", "" + isNew + ">>>>");
		return isNew;
	}
	
	/**
	 * Inserts one chat-group row into listchat with sixteen columns bound by position. The group's
	 * getId value goes into the mid column, which selectChatGroup reads back through setId. No
	 * duplicate check happens here; checkedchatG reports whether a row for the setting and user
	 * already exists.
	 */
	public void add(ChatGrouplist nlistmsg) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL(
						"insert into listchat(siteid,sellerid,userid,msgtype,settingid,url,mgroup,mid,imageurl,currency,price,stock,category,name,username,total)"
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { nlistmsg.getSiteid(),
								nlistmsg.getSellerid(), nlistmsg.getUserid(),
								nlistmsg.getMsgtype(), nlistmsg.getSettingid(),
								nlistmsg.getUrl(), nlistmsg.getMgroup(),
								nlistmsg.getId(), nlistmsg.getImageurl(),
								nlistmsg.getCurrency(), nlistmsg.getPrice(),
								nlistmsg.getStock(), nlistmsg.getCategory(),
								nlistmsg.getName(), nlistmsg.getUsername(),
								nlistmsg.getTotal() });
	}
	
	/**
	 * Returns every listchat row for one user in the database's own row order, since no order by
	 * is given. Eight fields go through the ChatGrouplist constructor and the rest through
	 * setters; stock and total are read as ints, the others as strings.
	 */
	public List<ChatGrouplist> selectChatGroup(String uid) {
		
		SQLiteDatabase db1 = DatabaseManager.getInstance().readDatabase();
		Cursor c1 = db1.rawQuery(
				"select * from listchat where userid=?", new String[] { uid });
		List<ChatGrouplist> list = new ArrayList<ChatGrouplist>();
		while (c1.moveToNext()) {
			String siteid = c1.getString(c1.getColumnIndex("siteid"));
			String sellerid = c1.getString(c1.getColumnIndex("sellerid"));
			String userid = c1.getString(c1.getColumnIndex("userid"));
			String msgtype = c1.getString(c1.getColumnIndex("msgtype"));
			String settingid = c1.getString(c1.getColumnIndex("settingid"));
			String url = c1.getString(c1.getColumnIndex("url"));
			String mgroup = c1.getString(c1.getColumnIndex("mgroup"));
			String id = c1.getString(c1.getColumnIndex("mid"));
			String imageurl = c1.getString(c1.getColumnIndex("imageurl"));
			String currency = c1.getString(c1.getColumnIndex("currency"));
			String price = c1.getString(c1.getColumnIndex("price"));
			String category = c1.getString(c1.getColumnIndex("category"));
			String username = c1.getString(c1.getColumnIndex("username"));
			int stock = c1.getInt(c1.getColumnIndex("stock"));
			String name = c1.getString(c1.getColumnIndex("name"));
			int total = c1.getInt(c1.getColumnIndex("total"));
			ChatGrouplist group=new ChatGrouplist(siteid, sellerid, userid, msgtype, settingid, url, mgroup, total);
			group.setId(id);
			group.setImageurl(imageurl);
			group.setPrice(price);
			group.setCategory(category);
			group.setCurrency(currency);
			group.setStock(stock);
			group.setName(name);
			group.setUsername(username);
			list.add(group);
		}
		Log.e("list", list.size() + "");
		c1.close();
		return list;
	}
	
	// Returns true when no chat group exists yet for this setting and user.
	public boolean checkedchatG(String setid, String userid) {
		
		Log.e("...诉讼........", setid);
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor1 = db.rawQuery(
				"select * from listchat where settingid=? and userid=?",
				new String[] { setid, userid });
		boolean isNew = true;
			// Only the first matching row is read; an empty cursor leaves isNew true.
			if (cursor1.moveToNext()) {
				String name = cursor1.getString(cursor1
						.getColumnIndex("settingid"));
				Log.e("我有这条数据。。", "" + name + ">>>>");
				if (name != null) {
					isNew = false;
				} else {
					isNew = true;
				}

			}
			cursor1.close();
		 Log.e("我有这条数据。。", "" + isNew + ">>>>");
		return isNew;
	}
	/**
	 * Same as update but on listchat. The parameters come as userid then settingid, while the
	 * bound array lists settingid then userid to match the where clause, so swapping arguments at
	 * a call site silently updates nothing.
	 */
	public void updatet(String userid, String settingid, int total) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues c = new ContentValues();
		c.put("total", total);
		db.update("listchat", c, "settingid=? and userid=?", new String[] {
				settingid, userid });
	}
	/**
	 * Sums total over every listchat row regardless of user or setting, giving 0 for an empty
	 * table; unlike the one-argument overload, it reads listchat rather than listservice.
	 */
	public int selectChat() {
		SQLiteDatabase db1 = DatabaseManager.getInstance().readDatabase();
		Cursor cursor1 = db1.rawQuery(
				"select * from listchat", new String[] { });
		int sum = 0;
		while (cursor1.moveToNext()) {
			int total = cursor1.getInt(cursor1.getColumnIndex("total"));
			sum = sum + total;
		}
		cursor1.close();
		return sum;
	}

}
