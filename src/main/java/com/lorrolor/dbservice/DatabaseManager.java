package com.lorrolor.dbservice;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 所有线程共用的一个数据库连接。每个 LorrolorDbhelper 都会再初始化一次，只有第一次生效；
 * closeDatabase 之后下一次 open/read 会重新打开。
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private final SQLiteOpenHelper helper;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager(helper);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		return helper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase readDatabase() {
		return helper.getReadableDatabase();
	}

	public synchronized void closeDatabase() {
		helper.close();
	}
}
