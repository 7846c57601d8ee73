/*
 * Writes an uncaught exception to its own file in the crash directory, then forwards it to the
 * handler that was installed before init. getInstance returns one shared instance. init installs
 * it, and setMyApplication supplies the device id for the log header.
 */
package com.talralin.market.application;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 未捕获异常: 把崩溃信息记录到MyConfig.CRASH_LOG_DIRECTORY下, 再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private MyApplication application;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous default handler is saved before this one replaces it, so uncaughtException
		// can pass the crash on.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setMyApplication(MyApplication application) {
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = MyApplication.base_file.createDirInAndroid(MyConfig.CRASH_LOG_DIRECTORY, context);
			// The file name comes from System.currentTimeMillis, so each crash gets a separate
			// file.
			PrintStream out = new PrintStream(new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
			out.println("version: " + MyApplication.getVersionName() + ", device: " + application.getDeviceId_2());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
