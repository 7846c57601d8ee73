/*
 * Holds one lazily created cached thread pool for the whole app; the accessor is synchronized so
 * parallel first calls create only one.
 */
package com.talralin.market.utils.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHelper {

	private static ExecutorHelper instance;
	private ExecutorService cache;

	private ExecutorHelper() {
		cache = Executors.newCachedThreadPool();
	}

	public static synchronized ExecutorHelper getExecutorHelperInstance() {
		if (instance == null) {
			instance = new ExecutorHelper();
		}
		return instance;
	}

	public ExecutorService getCache() {
		return cache;
	}
}
