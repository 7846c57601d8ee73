/*
 * Shares one SQLiteOpenHelper across the whole process behind an open counter. initializeInstance
 * must run before getInstance, which throws otherwise. All methods are synchronized, so counter
 * updates and helper calls from different threads happen one at a time. Each openDatabase or
 * readDatabase call needs exactly one matching closeDatabase.
 */
package com.lorrolor.dbservice;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 所有线程共用的一个数据库连接。每个 LorrolorDbhelper 都会再初始化一次，只有第一次生效；
 * 每次 open/read 计一次，closeDatabase 减一次，减到 0 才真正关闭：一个线程的关闭不断开别的线程还在用的连接。
 */
public class DatabaseManager {

	/**
	 * Static and set only once, so the helper passed by later initializeInstance calls is ignored.
	 */
	private static DatabaseManager instance;
	private final SQLiteOpenHelper helper;
	private int openCounter;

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
		openCounter++;
		return helper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase readDatabase() {
		openCounter++;
		return helper.getReadableDatabase();
	}

	public synchronized void closeDatabase() {
		// An extra close at 0 does nothing, so the counter never goes negative. For example, open,
		// read, close leaves 1, and the next close reaches 0 and closes the helper.
		if (openCounter > 0 && --openCounter == 0) {
			helper.close();
		}
	}
}
