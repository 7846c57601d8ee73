/*
 * Keeps one shared helper for the search history database file at schema version 1, creating the
 * search_record_info table of time and keyword text columns when the file is first made.
 */
package com.talralin.market.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 		利用单例模式存放搜索界面的历史记录到数据库
 */
public class SearchRecordDBHelper extends SQLiteOpenHelper {

	private static SearchRecordDBHelper helper = null;

	public SearchRecordDBHelper(Context context) {
		super(context, "qlk_search_record.qlk_db", null, 1);
	}

	/**
	 * Only the first call's context is used to build the helper; later calls get that instance
	 * back.
	 */
	public static SearchRecordDBHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (SearchRecordDBHelper.class) {
				if (helper == null) {
					helper = new SearchRecordDBHelper(context);
				}
			}
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE search_record_info(_id integer primary key autoincrement,time text,keyword text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
