/*
 * Stores cart items as rows of cart_info, moving each CartBean field to and from a column of the
 * same name. Every method gets a database from the shared CartDBHelper, runs one statement, and
 * closes that database before returning, so the next call has the helper open it again. Edits and
 * single lookups are keyed by unique_id, while delete and query match on goods_img. Reads use the
 * column names, so the bean layout and the table in CartDBHelper must stay in step.
 */
package com.talralin.market.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.CartBean;
import com.talralin.market.db.IDao;
import com.talralin.market.db.helper.CartDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 		实现了针对表cart_info的操作接口
 */
public class CartDaoImpl	implements IDao<CartBean> {

	private CartDBHelper helper;
	public SQLiteDatabase db;
	
	
	/**
	 * Getting the writable database at construction makes the helper create cart_info before any
	 * other call; the methods below each fetch their own handle from the helper.
	 */
	public CartDaoImpl(Context context){
		helper = CartDBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	/**
	 * 插入商品到数据库
	 */
	@Override
	public void insert(CartBean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("activity_id", bean.getActivity_id());
		values.put("goods_id", bean.getGoods_id());
		values.put("sku_attr_ids", bean.getSku_attr_ids());
		values.put("sku_items", bean.getSku_items());
		values.put("goods_number_wanted", bean.getGoods_number_wanted());
		values.put("restriction_number", bean.getRestriction_number());
		values.put("to_db_price", bean.getTo_db_price());
		values.put("buy_number", bean.getBuy_number());
		values.put("goods_img", bean.getGoods_img());
		// current_time and differ_time are integer columns here and are read back with getLong and
		// getInt.
		values.put("current_time", bean.getCurrent_time());
		values.put("differ_time", bean.getDiffer_time());	//过期的差时
		values.put("goods_name", bean.getGoods_name());	
		values.put("unique_id", bean.getUnique_id());
		values.put("status", bean.getStatus());
		
		// The "_id" null-column hack lets an otherwise empty row still insert; Android returns the
		// new row id, or -1 on failure, and that value is only logged.
		long id = db.insert("cart_info", "_id", values);
		
		MyApplication.base_logs.i("System.out", "插入的记录的id是: "+ id);
		// Closing here means the helper opens a fresh connection on the next call.
		db.close();
	}
	/**
	 * 是根据图片的地址来删除的，可能会产生多个商品删除的问题
	 */
	@Override
	public int delete(String goods_img) {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Every row with this exact image address is removed and counted. A null argument is sent
		// as the text "null", so it matches no row whose image is SQL NULL.
		int rows = db.delete("cart_info", "goods_img=?", new String[]{""+goods_img});
		
		MyApplication.base_logs.i("System.out", "delete-->" + rows + "  row");
		db.close();
		return rows;
	}
	
	@Override
	public int delete_unique(String unique_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row whose unique_id equals the argument; the column has no UNIQUE
		// constraint, so duplicates all go together.
		int rows = db.delete("cart_info", "unique_id=?", new String[]{""+unique_id});
		MyApplication.base_logs.i("System.out", "delete-->" + rows + "  row");
		db.close();
		return rows;
	}
	
	@Override
	public int update(CartBean t, String unique_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// All columns except _id are rewritten from t, including unique_id, so if t's unique_id
		// differs from the argument the matched rows take t's value. The argument only selects the
		// rows.
		ContentValues values = new ContentValues();
		values.put("activity_id", t.getActivity_id());
		values.put("goods_id", t.getGoods_id());
		values.put("sku_attr_ids", t.getSku_attr_ids());
		values.put("sku_items", t.getSku_items());
		values.put("goods_number_wanted", t.getGoods_number_wanted());
		values.put("restriction_number", t.getRestriction_number());
		values.put("to_db_price", t.getTo_db_price());
		values.put("buy_number", t.getBuy_number());
		values.put("goods_img", t.getGoods_img());
		values.put("goods_name", t.getGoods_name());
		values.put("differ_time", t.getDiffer_time());
		values.put("current_time", t.getCurrent_time());
		values.put("unique_id", t.getUnique_id());		
		values.put("status", t.getStatus());
		
		// Returns the number of rows matched; 0 means no cart row has that unique_id.
		int rows = db.update("cart_info", values, "unique_id=?",	new String[] { ""+ unique_id });
		MyApplication.base_logs.i("System.out", "update" + rows + "rows");
		db.close();
		return rows;
	}

	@Override
	public List<CartBean> query(String goods_img) {
		List<CartBean> beans = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Matches every row with this image address; the list is empty, never null, when none
		// match.
		Cursor c = db.query("cart_info", null, "goods_img=?", new String[] { "" + goods_img }, null, null, null);
		beans = new ArrayList<CartBean>();
		while (c.moveToNext()) {
			CartBean cart = new CartBean();
			cart.setActivity_id(c.getString(c.getColumnIndex("activity_id")));
			cart.setGoods_id(c.getString(c.getColumnIndex("goods_id")));
			cart.setSku_attr_ids(c.getString(c
					.getColumnIndex("sku_attr_ids")));
			cart.setSku_items(c.getString(c.getColumnIndex("sku_items")));
			cart.setGoods_number_wanted(c.getString(c
					.getColumnIndex("goods_number_wanted")));
			cart.setGoods_name(c.getString(c.getColumnIndex("goods_name")));
			cart.setRestriction_number(c.getString(c
					.getColumnIndex("restriction_number")));
			// buy_number and status are integer columns read back with getString, so SQLite hands
			// the stored numbers over as text.
			cart.setBuy_number(c.getString(c.getColumnIndex("buy_number")));
			cart.setTo_db_price(c.getString(c.getColumnIndex("to_db_price")));
			cart.setGoods_img(c.getString(c.getColumnIndex("goods_img")));
			cart.setCurrent_time(c.getLong(c.getColumnIndex("current_time")));
			cart.setDiffer_time(c.getInt(c.getColumnIndex("differ_time")));
			cart.setUnique_id(c.getString(c.getColumnIndex("unique_id")));
			cart.setStatus(c.getString(c.getColumnIndex("status")));
			beans.add(cart);
		}
		
		c.close();
		db.close();
		return beans;
	}

	@Override
	public List<CartBean> queryAll() {
		List<CartBean> beans = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordered by the autoincrement _id, so rows come back in insertion order.
		Cursor c = db.query("cart_info", null, null, null, null, null, "_id ASC");
		beans = new ArrayList<CartBean>();
		while (c.moveToNext()) {
			CartBean cart 
				= new CartBean(
					c.getString(c.getColumnIndex("activity_id")), 		//活动id
					c.getString(c.getColumnIndex("goods_id")), 			//商品id
					c.getString(c.getColumnIndex("sku_attr_ids")), 		//商品sku
					c.getInt(c.getColumnIndex("differ_time")), 			//商品时差
					c.getLong(c.getColumnIndex("current_time")), 		//商品当前系统时间
					c.getString(c.getColumnIndex("sku_items")), 		//商品规格
					c.getString(c.getColumnIndex("goods_number_wanted")),//商品活动总量
					c.getString(c.getColumnIndex("goods_name")), 		//商品名称
					c.getString(c.getColumnIndex("restriction_number")), //限单
					c.getString(c.getColumnIndex("buy_number")), 		//商品购买总量
					c.getString(c.getColumnIndex("to_db_price")), 		//商品价格
					c.getString(c.getColumnIndex("goods_img")), 		//商品图片
					c.getString(c.getColumnIndex("unique_id")), 			//商品唯一性id
					c.getString(c.getColumnIndex("status")) 	 		//商品状态
				);
			beans.add(cart);
			MyApplication.base_logs.i("System.out", cart.toString());
		}
		c.close();
		db.close();
		return beans;

	}
	@Override
	public int queryCount() {
		SQLiteDatabase db = helper.getReadableDatabase();

		// COUNT(*) always yields exactly one row, so moveToNext succeeds and an empty table gives
		// 0.
		Cursor c = db.query("cart_info", new String[] { "COUNT(*)" }, null, null, null, null, null);
		c.moveToNext();
		
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}

	@Override
	public List<CartBean> queryPage(int page, int num) {
		// Pages are 1-based: page 3 with num 10 gives offset 20, and the limit string "20,10"
		// skips 20 rows and returns up to 10. Page 1 starts at offset 0.
		String offset = "" + (page - 1) * num;
		String len = "" + num;

		List<CartBean> beans = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// No order is given here, unlike queryAll, so rows follow SQLite's default scan order.
		Cursor c = db.query("cart_info", null, null, null, null, null, null,offset + "," + len);

		beans = new ArrayList<CartBean>();
		while (c.moveToNext()) {
			CartBean cart 
				= new CartBean(
						c.getString(c.getColumnIndex("activity_id")), 		//活动id
						c.getString(c.getColumnIndex("goods_id")), 			//商品id
						c.getString(c.getColumnIndex("sku_attr_ids")), 		//商品sku
						c.getInt(c.getColumnIndex("differ_time")), 			//商品时差
						c.getLong(c.getColumnIndex("current_time")), 		//商品当前系统时间
						c.getString(c.getColumnIndex("sku_items")), 		//商品规格
						c.getString(c.getColumnIndex("goods_number_wanted")),//商品活动总量
						c.getString(c.getColumnIndex("goods_name")), 		//商品名称
						c.getString(c.getColumnIndex("restriction_number")), //限单
						c.getString(c.getColumnIndex("buy_number")), 		//商品购买总量
						c.getString(c.getColumnIndex("to_db_price")), 		//商品价格
						c.getString(c.getColumnIndex("goods_img")), 		//商品图片
						c.getString(c.getColumnIndex("unique_id")), 			//商品唯一性id
						c.getString(c.getColumnIndex("status")) 			//商品状态
				   );
			
			beans.add(cart);
		}
		c.close();
		db.close();
		return beans;
	}
	@Override
	public int deleteAll() {
		SQLiteDatabase db = helper.getReadableDatabase();

		// A null where clause deletes every cart row.
		int rows = db.delete("cart_info", null, null);
		db.close();
		return rows;
	}
	/**
	 * 根据unique_id取出唯一的数据
	 */
	@Override
	public CartBean query_unique(String unique_id) {
		CartBean cart = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("cart_info", null, "unique_id=?", new String[] { "" + unique_id }, null, null, null);
		// If several rows share the unique_id, each pass overwrites cart, so the last row read
		// wins; with no match cart stays null and null is returned.
		while (c.moveToNext()) {
			cart = new CartBean();
			cart.setActivity_id(c.getString(c.getColumnIndex("activity_id")));
			cart.setGoods_id(c.getString(c.getColumnIndex("goods_id")));
			cart.setSku_attr_ids(c.getString(c
					.getColumnIndex("sku_attr_ids")));
			cart.setSku_items(c.getString(c.getColumnIndex("sku_items")));
			cart.setGoods_number_wanted(c.getString(c
					.getColumnIndex("goods_number_wanted")));
			cart.setGoods_name(c.getString(c.getColumnIndex("goods_name")));
			cart.setRestriction_number(c.getString(c
					.getColumnIndex("restriction_number")));
			cart.setBuy_number(c.getString(c.getColumnIndex("buy_number")));
			cart.setTo_db_price(c.getString(c.getColumnIndex("to_db_price")));
			cart.setGoods_img(c.getString(c.getColumnIndex("goods_img")));
			cart.setCurrent_time(c.getLong(c.getColumnIndex("current_time")));
			cart.setDiffer_time(c.getInt(c.getColumnIndex("differ_time")));
			cart.setUnique_id(c.getString(c.getColumnIndex("unique_id")));
			cart.setStatus(c.getString(c.getColumnIndex("status")));
		}

		c.close();
		db.close();
		return cart;
	}
	
}
