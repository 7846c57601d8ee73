/*
 * Saves and reads chat lines in the ask_info table, one TalkBean per row with sender name, integer
 * type, message and time. As in the cart dao, each method takes a database from the shared
 * TalkDBHelper, runs one statement and closes it. Here the time string serves as the row key:
 * single deletes, updates and keyed queries all match on time, so two messages with the same time
 * are handled together.
 */
package com.talralin.market.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.notuse.TalkBean;
import com.talralin.market.db.IDao;
import com.talralin.market.db.helper.TalkDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *        客服和买家在一个页面上聊天的记录,实现了针对表ask_info的操作接口
 */
public class TalkDaoImpl implements IDao<TalkBean> {

	private TalkDBHelper helper;
	public SQLiteDatabase db;

	/**
	 * Opening the writable database up front makes the helper create ask_info before the first
	 * call.
	 */
	public TalkDaoImpl(Context context) {
		helper = TalkDBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	@Override
	public void insert(TalkBean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("username", bean.getUsername());
		values.put("type", bean.getType());
		values.put("message", bean.getMessage());
		values.put("time", bean.getTime());

		// Returns the new _id, or -1 if the insert fails; the id is only logged.
		long  id = db.insert("ask_info", "_id", values);
		MyApplication.base_logs.i("System.out", "插入的记录的id是: "+ id);
		db.close();
	}
	
	@Override
	public int delete_unique(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every row with this exact time string; a null time is sent as the text "null".
		int rows = db.delete("ask_info", "time=?", new String[] { "" + time });
		MyApplication.base_logs.i("System.out","删除了" + rows + "行");
		db.close();
		return rows;
	}

	@Override
	public int update(TalkBean t, String parameter) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("username", t.getUsername());
		values.put("type", t.getType());
		values.put("message", t.getMessage());
		values.put("time", t.getTime());

		// Rows are chosen by t's own time rather than by the parameter, so the time written back
		// is the one matched and only username, type and message can change.
		int rows = db.update("ask_info", values, "time=?", new String[] { "" + t.getTime() });
		MyApplication.base_logs.i("System.out", "更新了" + rows + "行");
		
		db.close();
		return rows;
	}

	@Override
	public List<TalkBean> query(String time) {
		List<TalkBean> beans = null;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = db.query("ask_info", null, "time=?", new String[] { "" + time }, null, null, null);

		beans = new ArrayList<TalkBean>();
		while (c.moveToNext()) {
			String username = c.getString(c.getColumnIndex("username"));
			int type = c.getInt(c.getColumnIndex("type"));
			String message = c.getString(c.getColumnIndex("message"));
			
			TalkBean talk = new TalkBean();
			talk.setMessage(message);
			// The time comes from the argument, which equals the stored column value because of
			// the where clause.
			talk.setTime(time);
			talk.setType(type);
			talk.setUsername(username);
			beans.add(talk);
		}
		c.close();
		db.close();
		return beans;
	}

	@Override
	public List<TalkBean> queryAll() {
		List<TalkBean> beans = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sorted by autoincrement _id, which returns messages in the order they were inserted.
		Cursor c = db.query("ask_info", null, null, null, null, null, "_id ASC");
		beans = new ArrayList<TalkBean>();
		while (c.moveToNext()) {
			
			TalkBean talk 
				= new TalkBean(c.getString(c.getColumnIndex("username")),		//问的人
					 c.getInt(c.getColumnIndex("type")),   //问的类别
					 c.getString(c.getColumnIndex("message")),				//问的问题
					 c.getString(c.getColumnIndex("time"))
				);
			
			beans.add(talk);
		}
		c.close();
		db.close();
		return beans;

	}

	@Override
	public int queryCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("ask_info", new String[] { "COUNT(*)" }, null, null, null, null, null);
		// COUNT(*) returns one row even when the table is empty, so getInt(0) is 0 then.
		c.moveToNext();
		
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}

	@Override
	public List<TalkBean> queryPage(int page, int num) {
		// Same 1-based paging as the cart dao: page 2 with num 20 gives "20,20", rows 21 to 40; no
		// ORDER BY is given.
		String offset = "" + (page - 1) * num;
		String len = "" + num;

		List<TalkBean> beans = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("ask_info", null, null, null, null, null, null, offset + "," + len);

		beans = new ArrayList<TalkBean>();
		while (c.moveToNext()) {
			
			TalkBean talk 
			= new TalkBean(c.getString(c.getColumnIndex("username")),		//问的人
					 c.getInt(c.getColumnIndex("type")),   //问的类别
					 c.getString(c.getColumnIndex("message")),				//问的问题
					 c.getString(c.getColumnIndex("time"))
			);
			
			beans.add(talk);
		}
		c.close();
		db.close();
		return beans;
	}
	@Override
	public int deleteAll() {
		SQLiteDatabase db = helper.getReadableDatabase();

		// Clears the whole chat history.
		int rows = db.delete("ask_info", null, null);
		db.close();
		return rows;
	}

	@Override
	public TalkBean query_unique(String unique_id) {
		return null;
	}

	@Override
	public int delete(String key) {
		return 0;
	}

}
