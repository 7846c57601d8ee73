/*
 * Routes toasts and log output through one shared instance. Toasts are throttled by a single
 * last_time field that long and short toasts share. Each log call goes to logcat when
 * MyConfig.IS_DEBUG is set and to a file on external storage when MyConfig.IS_PRINTLOG is set.
 * writeLog2File creates the directory and file on first use, caches the File in the field file,
 * and is synchronized so that writes through one instance run one at a time. tempPrint writes to a
 * separate file that MyApplication.base_file creates.
 */
package com.talralin.market.application;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talralin.market.utils.helper.AndroidFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

/** 打印的类 **/
public class Logs{

	public Context context;
	
	public Logs(Context context){
		this.context = context;
	}
	
	/**
	 * 统一管理Toast
	 */
	public final int TOAST_SHORT_TIME_GAP = 1 * 1000;// Toast短显示时间间隔
	public final int TOAST_LONG_TIME_GAP = 3 * 1000;// Toast长显示时间间隔
	
	/**
	 * Shared by both toast kinds, so any shown toast restarts the gap. For example, a short toast
	 * at t=0 makes a long toast at t=2000 be dropped (2000 is not above 3000), while a short toast
	 * at t=1500 shows (1500 > 1000). The initial 0 lets the first toast through.
	 */
	public long last_time;// 上一次Toast时间
	public void longToast(String text) {
		if(System.currentTimeMillis() - last_time > TOAST_LONG_TIME_GAP){
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			last_time = System.currentTimeMillis();
		}
	}
	public void shortToast(String text) {
		if(System.currentTimeMillis() - last_time > TOAST_SHORT_TIME_GAP){
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			last_time = System.currentTimeMillis();
		}
	}// end ->short_toast
	public void longDebugToast(String text) {
		if (MyConfig.IS_TOAST) {
			longToast(text);
		}
	}
	public void shortDebugToast(String text) {
		if (MyConfig.IS_TOAST) {
			shortToast(text);
		}
	}
	
	/**
	 * 封装Log，便于统一管理
	 */
	public void i(Context context,String msg){
		if (MyConfig.IS_DEBUG) {
			// The tag is the simple class name of the passed context, so context must be non-null
			// even when only file logging is on.
			Log.i(context.getClass().getSimpleName(), msg);
		}
		if (MyConfig.IS_PRINTLOG) {
			// Only the message reaches the file; the tag is not written.
			writeLog2File(msg, true);
		}
	}
	public void i(String tag,String msg){
		if (MyConfig.IS_DEBUG) {
			Log.i(tag, msg);
		}
		if (MyConfig.IS_PRINTLOG) {
			writeLog2File(msg, true);
		}
	}
	
	/**
	 * 描述：封装Exception--Log,便于统一管理
	 * @param context
	 * @param e
	 */
	public void e(Context context,Exception e){
		// The stack trace is printed whatever the two flags say.
		e.printStackTrace();
		if (MyConfig.IS_DEBUG) {
			Log.e(context.getClass().getSimpleName(), "Exception-->" + context.getClass().getSimpleName() + "--" + e.toString() + "--" + e.getMessage());
		}
		if (MyConfig.IS_PRINTLOG) {
			writeLog2File("Exception-->" + context.getClass().getSimpleName() + "--" + e.toString() + "--" + e.getMessage(), true);
		}
	}
	
	/**
	 * 是否需要打印bug，可以在application的onCreate函数里面初始化
	 */
	public boolean isDEBUG() {
		return MyConfig.IS_DEBUG;
	}
	public void setDEBUG(boolean debug) {
		// Writes the static flag in MyConfig, so the change affects every Logs instance and every
		// later log call.
		MyConfig.IS_DEBUG = debug;
	}
	
	/**
	 * 是否打印调试日志
	 */
	public boolean isPRINTLOG() {
		return MyConfig.IS_PRINTLOG;
	}
	public void setPRINTLOG(boolean printLog) {
		MyConfig.IS_PRINTLOG = printLog;
	}
	
	/**
	 * 用来存储输出的信息
	 */
	public File file;
	/**
	 * 写debug日志到sdcard中
	 * 
	 * @param print_msg
	 *            输出的信息
	 * @param is_append
	 *            true:在原来的文本后面追加内容,false:删除原文本内容之后再写
	 */
	public synchronized void writeLog2File(String print_msg, boolean is_append) {
		// A null or empty message, or no SD card, writes nothing.
		if (TextUtils.isEmpty(print_msg) || !AndroidFileHelper.isSDcardExist()) {
			return;
		}
		try {
			// The file is rebuilt here if it was deleted since it was cached.
			if (file == null || !file.exists()) {
				// 在SDcard创建文件夹
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ System.getProperty("file.separator")
						+ "qlk_market_2_0");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ System.getProperty("file.separator")
						+ "qlk_market_2_0/qlk_log");

				file.createNewFile();
			}
			// With is_append false the old file is deleted and recreated, so after the write it
			// holds only this message.
			if (!is_append) {
				file.delete();
				file.createNewFile();
			}
			// 以读写方式打开文件
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				// 使用write方法,在文件末尾追加内容
				long len = raf.length();

				raf.seek(len);
				// Each entry is the message, "-->", the full date and long time, "  end  ", and
				// the line separator, encoded as UTF-8.
				raf.write((print_msg + "-->"
						+ DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG).format(new Date())
						+ "  end  " + System.getProperty("line.separator"))
						.getBytes("utf-8"));
			} finally {
				// Closed also when the write fails, e.g. on a full or removed card.
				raf.close();
			}

		} catch (Exception e) {
			// Failures are only printed; the caller never learns that the write did not happen.
			e.printStackTrace();
		}
	}
	
	/** 专门把log日志 写到sd卡上 */
	public void tempPrint(String content){
		FileOutputStream fos = null;
		try {
			// FileOutputStream is opened without the append flag, so each call replaces the file
			// with just this content, encoded in the platform default charset.
			fos = new FileOutputStream(MyApplication.base_file.createFileInSDCard(null, "qlk_market_2_0/qlk_temp_print_file" , context));
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
