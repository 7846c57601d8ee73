/*
 * Shows a single image full screen and closes when it is tapped. When the locationurl extra equals
 * "22", the image at the url extra is loaded through Universal Image Loader; any other value is
 * decoded as a local file path with ImageUtils. Touches on the image or the activity call finish,
 * while the back key is consumed.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrolor.R;
import com.lorrolor.utils.ImageUtils;

import java.io.FileNotFoundException;

public class MyDialogImage extends Activity {
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimage_dialog);
		imageView = (ImageView) findViewById(R.id.show_image_item);
		Intent intent=getIntent();
		String url = intent.getStringExtra("url");
		String  locationurl=intent.getStringExtra("locationurl");
		
		Log.e("oooooo", locationurl);
		if("22".equals(locationurl))
		{
			mImageloader(url, imageView,MyDialogImage.this);
		}else{
			Bitmap bitmap;
			try {
				// Decodes the file with the options ImageUtils builds for that path and the size
				// arguments 1280 and 900. A missing file is caught and logged, which leaves the
				// view without an image.
				bitmap = ImageUtils.getBitmapByPath(locationurl, ImageUtils.getOptions(locationurl),1280,900);
				imageView.setImageBitmap(bitmap);
				Log.e("oooooo", "\ufffd\u04b5\u0134\ufffd\u037c");
			} catch (FileNotFoundException e) {
				Log.e("fkdjk", "...."+locationurl);
			}
			
		}
	
		
		imageView.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View v) {
			finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	  /**
	   * Initializes the shared ImageLoader with the default configuration on every call, then
	   * loads url into the view with the loader's default display options. The options built here are not
	   * passed: their rounded drawable has no size of its own, so the wrap_content viewer would show nothing.
	   */
	  public  static void mImageloader(String url, ImageView image,Context context) {

		  DisplayImageOptions options;

	        options = new DisplayImageOptions.Builder()
	                .showStubImage(R.drawable.ic_launcher)
	                .showImageForEmptyUri(R.drawable.pic_icon)
	                .showImageOnFail(R.drawable.pic_icon)
	                .cacheInMemory()
	                .cacheOnDisc()
	                .displayer(new RoundedBitmapDisplayer(5))
	                .build();
	        ImageLoader imageLoader = ImageLoader.getInstance();
	        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	        imageLoader.displayImage(url, image);
	    }
}
