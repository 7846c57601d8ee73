/*
 * Stores and reads search history in the search_record_info table through a shared
 * SearchRecordDBHelper, opening a database for each call and closing it before returning. Every
 * read goes through read, which orders rows by _id descending so the newest insert comes first.
 * read builds a SearchRecordBean from each row's keyword and time columns.
 */
package com.talralin.market.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talralin.market.bean.SearchRecordBean;
import com.talralin.market.db.IDao;
import com.talralin.market.db.helper.SearchRecordDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *        搜索界面的历史记录,实现了针对表search_record_info的操作接口
 */
public class SearchRecordDaoImpl implements IDao<SearchRecordBean> {

	private SearchRecordDBHelper helper;

	public SearchRecordDaoImpl(Context context) {
		helper = SearchRecordDBHelper.getInstance(context);
	}

	@Override
	public void insert(SearchRecordBean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("keyword", bean.getKey_word());
		values.put("time", bean.getTime());
		db.insert("search_record_info", "_id", values);
		db.close();
	}

	@Override
	public int delete(String keyword) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row with this keyword, so repeated searches of one word all go; the count
		// of removed rows is returned.
		int rows = db.delete("search_record_info", "keyword=?", new String[] { keyword });
		db.close();
		return rows;
	}

	@Override
	public int delete_unique(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// time serves as the row's key here; if two rows share a time, both are removed.
		int rows = db.delete("search_record_info", "time=?", new String[] { time });
		db.close();
		return rows;
	}

	@Override
	public int update(SearchRecordBean t, String parameter) {
		return 0;
	}

	@Override
	public List<SearchRecordBean> query(String keyword) {
		// Returns all rows with exactly this keyword, newest first, or an empty list when none
		// match.
		return read("keyword=?", new String[] { keyword }, null);
	}

	/** 最近的搜索在前 */
	@Override
	public List<SearchRecordBean> queryAll() {
		return read(null, null, null);
	}

	@Override
	public int queryCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("search_record_info", new String[] { "COUNT(*)" }, null, null, null, null, null);
		// COUNT(*) always yields one row, so moving to it once before reading column 0 is enough.
		c.moveToNext();
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}

	@Override
	public List<SearchRecordBean> queryPage(int page, int num) {
		// page is 1-based: page 2 with num 10 gives the limit "10,10", which skips the 10 newest
		// rows and returns the next 10.
		return read(null, null, (page - 1) * num + "," + num);
	}

	@Override
	public int deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		int rows = db.delete("search_record_info", null, null);
		db.close();
		return rows;
	}

	@Override
	public SearchRecordBean query_unique(String time) {
		List<SearchRecordBean> beans = read("time=?", new String[] { time }, null);
		// Returns the newest row with that time, or null when there is none.
		return beans.isEmpty() ? null : beans.get(0);
	}

	private List<SearchRecordBean> read(String where, String[] args, String limit) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("search_record_info", null, where, args, null, null, "_id DESC", limit);
		List<SearchRecordBean> beans = new ArrayList<SearchRecordBean>();
		while (c.moveToNext()) {
			// Columns are looked up by name, so their position in the table does not matter.
			beans.add(new SearchRecordBean(c.getString(c.getColumnIndex("keyword")),
					c.getString(c.getColumnIndex("time"))));
		}
		c.close();
		db.close();
		return beans;
	}
}
