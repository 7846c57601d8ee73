/*
 * Opens the gallery picker as soon as the screen is created, resolves the picked image's file path
 * through MediaStore, saves a resized copy and uploads that copy with the site id to the file
 * server's imageupload.php. On a type 2 JSON reply the returned url and sourceurl go to Chat.send
 * with the original picked path, and the screen closes. locationpath is shared between the pick
 * and the reply handler, so it must be set before Upload runs. Failed uploads and other replies
 * show a toast but leave the screen open; the back button closes it.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.BitmapUtil;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.mBitmap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片显示通用类（WebIM）相册手机界面
 */
@SuppressWarnings("deprecation")
public class Showphoto extends Activity {

	Context context;

	ProgressDialog pg;

	private ImageView showphoto_back;
	/**
	 * File path of the picked image as MediaStore reports it; it stays null until a lookup
	 * succeeds, and onActivityResult uses that to decide whether to close.
	 */
	String locationpath;
	private ImageView image_icon;
	
	static ContrastedDbHelper contrastedDbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showp);
		context = this;
        image_icon=(ImageView)findViewById(R.id.showimage_icon);
        
		showphoto_back=(ImageView)findViewById(R.id.showphoto_back);
		pg = new ProgressDialog(this);

		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1000 is the one onActivityResult matches.
		startActivityForResult(i, 1000);
		
		
		showphoto_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:

			// A cancelled pick returns null data, and the screen closes below while locationpath
			// is still null.
			if (data != null) {
				try {
					
					Uri uri = data.getData();
    				// If getImagepath throws, the catch below handles it and locationpath stays
    				// null, so the screen closes.
    				locationpath = getImagepath(uri);
					Log.e("文件的路径", locationpath + "////////////");
					// The picked image is decoded for bounds 100 by 100 into the shared
					// LorrolorUtils.thumbnail, and that bitmap, saved under "upload", is the file
					// that gets uploaded rather than the original.
					LorrolorUtils.thumbnail = mBitmap.getBitmapByPath(locationpath, mBitmap.getOptions(locationpath), 100, 100);
					String path = BitmapUtil.saveImg(LorrolorUtils.thumbnail, "upload");
					Map<String, String> m = new HashMap<String, String>();
					m.put("siteid", Receivechat.Getsiteid(context));
					Log.e("图片文件的路径", path);
					File file = new File(path);
					
					
					// If the saved copy is missing, only a log line is written; locationpath is
					// already set, so the screen stays open without an upload.
					if(file.exists()){
					  Log.e("图片文件的路径", file.getPath());
					  Map<String, File> files = new HashMap<String, File>();
					  files.put("userfile", file);
					  Upload(LorrolorUtils.mFileserver + "/imageupload.php?action=uploadimage&type=json", m, files, locationpath);
					  }else{
						  Log.e("目标文件不存在","目标文件不存在");
					  }
				} catch (Exception e) {
					// Any failure in the query, load or save is logged and shown. The screen stays
					// open once a path was read.
					Log.e(".....", e.toString());
					Toast.makeText(context,R.string.toast_ftf, Toast.LENGTH_SHORT).show();
				}
			}
			// This also holds when getImagepath threw before assigning, so a failed lookup closes
			// the screen as well.
			if(locationpath==null){
				finish();
			}
			break;	
		default:
			break;
		}
	}

	public void Upload( String url, Map<String, String> params, Map<String, File> files,final String mlocationpath) {


		// what 10 carries the JSON reply in obj and what 20 is a failure; the Handler is bound to
		// the main thread's looper because Upload is called from onActivityResult.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				//根据接收到Handler消息的标记进行判断处理
				switch (msg.what) {
				//消息接收成功
				case 10:
					if (pg.isShowing()) {
						pg.cancel();
					}
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						Object opt = jo.opt("type");
						// A missing type gives "null", which fails to parse and falls to the
						// catch; any type other than 2 shows toast_ftf.
						int type = Integer.parseInt(opt + "");
						if (type == 2) {
							String msx = (String) jo.opt("msg");
							String error = (String) jo.opt("error");
							String url = (String) jo.opt("url");
							String oldfile = (String) jo.opt("oldfile");
							String size = (String) jo.opt("size");
							String extension = (String) jo.opt("extension");
							String sourceurl = (String) jo.opt("sourceurl");
							//返回结果
							Chat.send(Showphoto.this, "image", "3", url,
									sourceurl, locationpath);
							// Only a type 2 reply closes the screen; Chat.send was given
							// locationpath, the picked original, not the uploaded copy.
							finish();
						} else {
							Toast.makeText(context,R.string.toast_ftf, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(context,R.string.toast_ftf, Toast.LENGTH_SHORT).show();
					}
					break;
			    //消息接收失败
				case 20:
					if (pg.isShowing()) {
						pg.cancel();
					}
					// A failure leaves the screen open, unlike the camera screen.
					Toast.makeText(context,R.string.toast_ftf, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		mHttpclient.getInstance().addTaskimage(
				new MyRunnable(handler), url, handler, params, files);
		// The dialog is shown after the task is queued; handleMessage runs on this same thread, so
		// no reply can be processed before this method returns.
		if (pg != null) {

			pg.show();
		}

	}


	/**
	 * Reads the DATA column of the first row for the uri and closes the cursor before returning; a
	 * null cursor or an empty result makes this throw, and onActivityResult's catch handles it.
	 */
	private String getImagepath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String imagepath = cursor.getString(column_index);
		cursor.close();
		return imagepath;
	}
	
}
