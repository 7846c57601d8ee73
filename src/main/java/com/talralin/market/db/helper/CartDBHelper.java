/*
 * Opens the cart database file "qlk_cart.qlk_db" at schema version 1 through one shared helper,
 * and on first creation builds the cart_info table that the cart dao reads and writes.
 */
package com.talralin.market.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 		针对表cart_info的数据库辅助类,采用单例模式
 */
public class CartDBHelper	extends SQLiteOpenHelper {

	private static CartDBHelper helper = null;
	
	public CartDBHelper(Context context) {
		super(context, "qlk_cart.qlk_db", null, 1);
	}
	
	/**
	 * The first caller's context builds the helper; later calls return that same helper and ignore
	 * their own context.
	 */
	public static CartDBHelper getInstance(Context context){
		if(helper == null){
			synchronized (CartDBHelper.class) {
				if(helper == null){
					helper = new CartDBHelper(context);
				}
			}
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cart_info(_id integer primary key autoincrement,activity_id text,goods_id text,sku_attr_ids text,sku_items text,goods_number_wanted text,goods_name text,restriction_number text,buy_number integer,current_time integer,to_db_price text,goods_img text,unique_id text,status integer,differ_time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
