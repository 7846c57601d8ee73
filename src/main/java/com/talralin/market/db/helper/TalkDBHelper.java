/*
 * Supplies one shared helper for the chat database file at version 1; on first creation it builds
 * ask_info, holding a sender name, an integer type, message text and a time string per row.
 */
package com.talralin.market.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *        客服和买家在一个页面上聊天的数据库辅助类,采用单例模式
 */
public class TalkDBHelper	extends SQLiteOpenHelper {

	private static TalkDBHelper helper = null;

	public TalkDBHelper(Context context) {
		super(context, "qlk_ask.qlk_db", null, 1);
	}

	/**
	 * Later calls reuse the first instance, whatever context they pass.
	 */
	public static TalkDBHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (TalkDBHelper.class) {
				if (helper == null) {
					helper = new TalkDBHelper(context);
				}
			}
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ask_info(_id integer primary key autoincrement,username text,type integer,message text,time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
}
