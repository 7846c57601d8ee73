/*
 * Opens the device camera as soon as the screen is created, writes the returned preview bitmap to
 * /sdcard/lorrolor as a JPEG, saves a second copy through BitmapUtil and uploads that copy with
 * the site id to the file server's imageupload.php. The reply arrives as a Handler message, and on
 * a type 2 JSON reply the returned url and sourceurl go to Chat.send with the saved copy's path.
 * The saveImg field links the two halves: onActivityResult sets it before calling Upload, and the
 * reply handler reads it. Each reply with what 10 or 20 closes the screen.
 */
package com.lorrolor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.BitmapUtil;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.mBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片显示通用类（WebIM）相机手机界面
 */
@SuppressWarnings("deprecation")
public class Showcamera extends Activity{
	Context context;
	ProgressDialog pg;
    ImageView ph_back;
    /**
     * Path of the copy written by BitmapUtil.saveImg; the reply handler passes it to Chat.send, so
     * it must be set before Upload queues the request.
     */
    String saveImg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);
	
		// Created here and shown by Upload; only the reply handler cancels it.
		pg = new ProgressDialog(this);
		context = this;
		ph_back=(ImageView)findViewById(R.id.ph_back);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 200 is the one onActivityResult matches; the camera opens at once, with the
		// back button the only other control.
		startActivityForResult(intent, 200);
		ph_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ph_back) {
				finish();
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
		case 200:	
			Log.e("\ufffd\ufffd\ufffd", "" + data);
			String string = data+"";
			// An intent whose toString is "Intent {  }" carries no action, data or extras, so
			// there is nothing to save and the screen closes; a null data prints as "null" instead
			// and is handled by the check below.
			if("Intent {  }".equals(string)){
				finish();
				break;
			}else{
	        DateFormat df=new DateFormat();
		    // The name is the current time formatted as yyyyMMdd_hhmmss in the China locale plus
		    // .jpg; hh is the 12-hour hour field.
		    String name=df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
		    //点Done按钮的时候返回的是data域
	        Bundle bundle = data != null ? data.getExtras() : null;
	        
		    // A null data becomes the string "null", which goes to the else branch that finishes;
		    // this test also keeps the extras lookups below from running on null.
		    if(!"null".equals(data+"")){
		        String sdStatus = Environment.getExternalStorageState();  
	
		        // Without mounted external storage nothing can be written under /sdcard, so the
		        // user is told and the screen closes.
		        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  
		            Toast.makeText(this, R.string.toast_submit, Toast.LENGTH_LONG).show();
			        finish();
		        } else {  
		        	//点取消的时候返回为null
		        	Bundle extras = data.getExtras();
		        	// bundle holds the same extras, so bt here and bitmap below are read from the
		        	// same "data" key.
		        	Bitmap bt = (Bitmap) extras.get("data");
		        	if(bt!=null){
		        	Bitmap bitmap  =  (Bitmap) bundle.get("data");//获取相机返回的数据，并转换为Bitmap图片格式 ，这个也可以获取到图片
		        	FileOutputStream fout = null; 	
		        	// mkdirs creates /sdcard/lorrolor and any missing parents; its result is not
		        	// checked, so a failure shows up as the FileNotFoundException below.
		        	File file=new File("/sdcard/lorrolor/");
		        	file.mkdirs();
			        String filename = file.getPath() + File.separator + name;
			        	try { 
			        	fout = new FileOutputStream(filename); //保存图片的时候，首先要在sd上建目录
			        	// Quality 100 is the highest JPEG setting.
			        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);  
			        	} 
			        	catch (FileNotFoundException e) { 
			        	Log.e("...", "FileNotFoundException"); 
			        	} finally { 
				        	// Flush and close run whether or not compress ran; if opening the
				        	// stream failed, fout is null and this is skipped.
				        	try { 
				        	if (fout != null) {
				        	fout.flush(); 
				        	fout.close(); 
				        	}
		     
				        	} catch (IOException e) { 
				        	Log.e("...", "IOException"); 
				        	} 
			        	} 
		        	
					// Any exception from saving, decoding or queueing the upload lands in the
					// catch below, which shows toast_ftf and closes the screen.
					try {
						// This second copy, not filename, is uploaded as "userfile" and passed to
						// Chat.send.
						saveImg = BitmapUtil.saveImg(bt, "usercream");
						// The saved copy is decoded again through mBitmap for bounds 100 by 100
						// and kept in the shared LorrolorUtils.thumbnail.
						LorrolorUtils.thumbnail = mBitmap.getBitmapByPath(saveImg, 
								mBitmap.getOptions(saveImg), 100, 100);
						Map<String, String> m = new HashMap<String, String>();
						m.put("siteid",
								Receivechat.Getsiteid(context));
						Log.e("我的服务其地址...", saveImg+"");
						Map<String, File> files = new HashMap<String, File>();
						files.put("userfile", new File(saveImg));
						Upload(LorrolorUtils.mFileserver + "/imageupload.php?action=uploadimage&type=json",
								m, files, filename);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.toast_ftf, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
		     }
		    } else {
		    	finish();
		    }
		    }
		// Case 200 has no break of its own and runs on into this default, which only breaks.
		default:
			break;
		}
		
		
	}
	
	
	private String getImagepath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String imagepath = cursor.getString(column_index);
		cursor.close();
		return imagepath;
	}

	public void Upload( String url, Map<String, String> params, Map<String, File> files,final String mlocationpath) {


		// The no-argument Handler binds to the looper of the calling thread, here the main thread
		// from onActivityResult, so the toasts and finish calls run there; what 10 carries the
		// server reply in obj, what 20 signals failure.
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
						// type is read as text and parsed, so a number 2 or a string "2" both give
						// 2; a missing type becomes "null", fails to parse and lands in the catch
						// below.
						int type = Integer.parseInt(opt + "");
						if (type == 2) {
							String msx = (String) jo.opt("msg");
							String error = (String) jo.opt("error");
							String url = (String) jo.opt("url");
							String oldfile = (String) jo.opt("oldfile");
							String size = (String) jo.opt("size");
							String extension = (String) jo.opt("extension");
							String sourceurl = (String) jo.opt("sourceurl");
                            //WebIM的返回结果
							Chat.send(Showcamera.this, "image", "3", url,
									sourceurl, saveImg);
							// Reached only after Chat.send has been handed the server's url and
							// sourceurl with saveImg as the local path.
							finish();
						} else {
							Toast.makeText(context, R.string.toast_netexception, Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (Exception e) {
						Toast.makeText(context, R.string.toast_netexception, Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
			    //消息接收失败
				case 20:
					if (pg.isShowing()) {
						pg.cancel();
					}
					Toast.makeText(context, R.string.toast_netexception, Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		// The dialog is shown before the task is queued; the isShowing checks in the handler
		// cancel it on either reply.
		if (pg != null) {
			pg.show();
		}
		// Both the MyRunnable and the call receive this handler, whose handleMessage above
		// processes the what 10 and 20 replies.
		mHttpclient.getInstance().addTaskimage(
				new MyRunnable(handler), url, handler, params, files);
	}
	
}
