/*
 * Contract each table dao implements for one row type T: insert, delete by key or unique id,
 * update, lookup, count, page and clear.
 */
package com.talralin.market.db;

import java.util.List;

/**
 * 		针对某个表的dao层设计接口
 */
public interface IDao<T> {

	void insert(T t);

	int delete(String key);
	
	int delete_unique(String unique_id);

	int update(T t,String parameter);

	/**
	 * 根据key查询出所有匹配的记录
	 */
	List<T> query(String key);

	List<T> queryAll();

	/**
	 * 获得表中的记录总数
	 */
	int queryCount();

	/**
	 * 根据分页的页数和每页显示的条数查询
	 */
	List<T> queryPage(int page, int num);
	
	/**
	 * 删除表中的所有数据
	 * @return
	 * 			返回删除的行数
	 */
	int deleteAll();
	
	T query_unique(String unique_id);
}
