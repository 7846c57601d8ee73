/*
 * Creates directories and files under external storage when it is mounted, otherwise under the
 * app's internal files directory; createFileInSide always uses internal storage. Missing parent
 * directories are made before a file is created.
 */
package com.talralin.market.utils.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件管理: 有sd卡时用sd卡, 否则用内部存储
 */
public class AndroidFileHelper {

	private Context context;

	public AndroidFileHelper(Context context) {
		this.context = context;
	}

	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private File root(Context context) {
		return isSDcardExist() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
	}

	public File createDirInAndroid(String relDir, Context context) {
		File dir = new File(root(context), relDir);
		dir.mkdirs();
		return dir;
	}

	public File createFileInSDCard(String dir, String relPath, Context context) throws IOException {
		// A null dir puts the file straight under the root; relPath may contain subfolders, which
		// createFile makes.
		return createFile(new File(root(context), dir == null ? "" : dir), relPath);
	}

	public File createFileInSide(String dir, String name, Context context) throws IOException {
		return createFile(new File(context.getFilesDir(), dir == null ? "" : dir), name);
	}

	private File createFile(File parent, String name) throws IOException {
		File file = new File(parent, name);
		file.getParentFile().mkdirs();
		// An existing file is left as it is and returned.
		file.createNewFile();
		return file;
	}
}
