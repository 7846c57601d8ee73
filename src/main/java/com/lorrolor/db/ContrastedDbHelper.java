/*
 * Defines the SQLite schema for stored chat: listservice holds message rows and listchat holds
 * conversation-group rows. onCreate runs when the database file is first created. onUpgrade drops
 * both tables and recreates them, so raising DB_VERSION deletes all stored messages and groups.
 */
package com.lorrolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天记录库：listservice 存消息，listchat 存会话分组（total 为未读数）。
 */
public class ContrastedDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lorrolor.db";
	/**
	 * Raising this number triggers onUpgrade, which wipes both tables.
	 */
	private static final int DB_VERSION = 1;

	public ContrastedDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table listservice(_id integer primary key autoincrement,"
				+ "siteid text,sellerid text,userid text,msgtype text,settingid text,url text,"
				+ "sourceurl text,format text,voiceurl text,length text,remark text,msgid text,"
				+ "sendstatus text,username text,mgroup text,mdate integer,text text,"
				+ "isComMeg text,localimage text,total integer)");
		db.execSQL("create table listchat(_id integer primary key autoincrement,"
				+ "siteid text,sellerid text,userid text,msgtype text,settingid text,url text,"
				+ "mgroup text,mid text,imageurl text,currency text,price text,stock integer,"
				+ "category text,name text,username text,total integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The tables are dropped first because the plain create table statements in onCreate would
		// fail if they already existed.
		db.execSQL("drop table if exists listservice");
		db.execSQL("drop table if exists listchat");
		onCreate(db);
	}
}
