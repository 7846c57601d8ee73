package com.talralin.market.db;

import android.content.Context;

import com.talralin.market.R;
import com.talralin.market.application.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * 		利用java反射技术实现通过配置文件创建不同的dao对象
 * 		本类是一个工厂类，根据传入的资源中配置的类名创建并缓存dao实例
 */
public class DaoFactory {

	private DaoFactory(){ }
	public static Properties pro;			//加载资源
	public static LinkedHashMap<String, IDao> map;		//存放实例化对象
	
	/**
	 * Returns the cached dao for dao_name, creating it on first use from the class name mapped to
	 * that key in the raw properties file. Null arguments, or any failure while creating, give
	 * null. Synchronized, so threads share one loaded file, map and instance per name.
	 */
	public static synchronized <T> IDao<T> getDaoInstance(Context context, String dao_name) {		//泛型
		
		if(context == null || dao_name == null){
			return null;
		}
		if (pro == null) {
			synchronized (DaoFactory.class) {
				if (pro == null) {
					try {
						pro = new Properties();
						map = new LinkedHashMap<>(6);	//预先分配存放六个对象的容量
						InputStream in = MyApplication.base_resource
								.openRawResource(R.raw.qlk_db);
						try {
							pro.load(in);
						} finally {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		IDao dao = null;
		try {
			dao = map.get(dao_name);
			if (dao == null) {
				// The named class needs a public constructor taking one Context argument.
				dao = (IDao) Class.forName(pro.getProperty(dao_name))
						.getConstructor(Context.class).newInstance(context);
				map.put(dao_name, dao);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return dao;
	}
	
}
