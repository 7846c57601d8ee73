/*
 * Finds the device's position with the Baidu location SDK, then shows a web map of nearby
 * hospitals or pharmacies for that point. onCreate binds the views and reads the "type" extra,
 * then registers the listener and starts the client. Each location callback either counts a
 * missing address or stops the client, shows the address and loads the map page with the
 * coordinates. isLocating is shared by the callback, the refresh tap and the lifecycle methods, so
 * refresh taps are ignored while a request runs and a pending request resumes on restart.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.util.LogUtils;
import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;

/**
 * 附近医院(附近药房)
 */
public class WB_WebMapActivity extends BaseActivity {

	public MyLocationListener mMyLocationListener;
	private TextView qlk_id_map_mylocation_textview;
	private LinearLayout qlk_id_map_titlebar_left_layout;
	private LocationClient mLocationClient;

	private TextView qlk_id_map_title;
	private TextView qlk_id_map_refresh_location_textview;
	/**
	 * True from each start until an address arrives or the second failed callback; the refresh tap
	 * only restarts the client when it is false.
	 */
	private boolean isLocating;

	private WebView hospital_webview;
	/**
	 * Counts callbacks that came back without an address; it returns to 0 on success or when the
	 * failure message is shown.
	 */
	private int repeat_request_limit;
	/**
	 * "hospital" selects the hospital title and map type 1; any other value, including a missing
	 * extra (null), selects the pharmacy title and type 2.
	 */
	private String type;
	public static String MAP_URL = "http://wap.market.example/hy/map/user/vicinity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.qlk_l_activity_map);
		super.onCreate(savedInstanceState);
		// Views must be bound and type read before the client starts, because the callback writes
		// to the location text view and the WebView and reads type.
		initChildWidget();

		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		// The listener is registered before start() so that no result is delivered before it is
		// attached.
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		InitLocation();// 设置定位模式、坐标类型、位置语义化 等信息

		// 请求定位
		isLocating = true;
		mLocationClient.start();
	}

	private void initChildWidget() {
		qlk_id_map_titlebar_left_layout = (LinearLayout) findViewById(R.id.qlk_id_map_titlebar_left_layout);
		qlk_id_map_titlebar_left_layout.setOnClickListener(this);
		qlk_id_map_title = (TextView) findViewById(R.id.qlk_id_map_title_des);
		qlk_id_map_mylocation_textview = (TextView) findViewById(R.id.qlk_id_map_mylocation_textview);
		qlk_id_map_refresh_location_textview = (TextView) findViewById(R.id.qlk_id_map_refresh_location_textview);
		hospital_webview = (WebView) findViewById(R.id.hospital_webview);
		qlk_id_map_refresh_location_textview.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		// Comparing from the literal keeps a null extra from throwing; null falls to the pharmacy
		// branch.
		if ("hospital".equals(type)) {
			qlk_id_map_title.setText("附近医院");
		} else {
			qlk_id_map_title.setText("附近药店");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qlk_id_map_titlebar_left_layout:
			// Shows a debug toast and closes the screen.
			MyApplication.base_logs.shortDebugToast("click");
			finish();
			break;
		case R.id.qlk_id_map_refresh_location_textview:
			// The guard stops a second start while one request is running, so repeated taps
			// neither restart the client nor reset the label.
			if (!isLocating) {
				mLocationClient.start();
				qlk_id_map_mylocation_textview.setText("正在刷新定位..");
				isLocating = true;
			}
			break;
		default:
			break;
		}
	}

	private RadioGroup selectMode;
	private RadioGroup selectCoordinates;
	private Button startLocation;
	private EditText frequence;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	private TextView ModeInfor;
	private TextView LocationResult;

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			LogUtils.i("location.getLatitude()::" + location.getLatitude()
					+ "----location.getLongitude()::" + location.getLongitude());
			String addressStr = location.getAddrStr();
			// A null address counts as a failure. First null: counter 1, keep waiting. Second
			// null: counter 2, show the network hint, reset to 0, stop, and allow refresh again.
			if (addressStr == null) {
				repeat_request_limit++;
				if (repeat_request_limit == 2) {
					qlk_id_map_mylocation_textview.setText("未获取到定位,请检查网络 ");
					repeat_request_limit = 0;
					mLocationClient.stop();
					isLocating = false;
				}
			} else {
				repeat_request_limit = 0;
				location.getCity();
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				// The client is stopped once an address arrives, so a single successful fix loads
				// the map once.
				mLocationClient.stop();
				qlk_id_map_mylocation_textview.setText(addressStr);
				isLocating = false;
				requestWebView(lat, lon);
			}

		}
	}

	/**
	 * WebView settings and the client are applied again on every call, so a refresh reloads the
	 * page with the new coordinates.
	 */
	public void requestWebView(double lat, double lon) {

		WebSettings wSettings = hospital_webview.getSettings();
		wSettings.setJavaScriptEnabled(true);

		wSettings.setBuiltInZoomControls(true);

		// A cached copy of a page is used when one exists, even if it is stale; otherwise the page
		// is fetched from the network.
		wSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		hospital_webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same WebView and returning true keeps navigation inside
				// the screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		// The coordinates are added with Double's string form. For example, with lat 39.9 and lon
		// 116.4 a hospital request ends in "?type=1&lat=39.9&lng=116.4".
		if ("hospital".equals(type)) {
			hospital_webview.loadUrl(MAP_URL + "?type=1&lat=" + lat + "&lng="
					+ lon);
		} else {
			hospital_webview.loadUrl(MAP_URL + "?type=2&lat=" + lat + "&lng="
					+ lon);
		}

	}

	@Override
	protected void onStop() {
		// Location stops while the screen is hidden. isLocating is left as it is, so onRestart can
		// tell whether to resume.
		mLocationClient.stop();
		super.onStop();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A request still pending when the screen stopped starts again on return, since isLocating
		// stays true and would otherwise ignore every refresh tap.
		if (isLocating) {
			mLocationClient.start();
		}
	}

	/**
	 * 配置定位SDK参数
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(tempMode);// 设置高精度

		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度

		// 1000 is the default interval. A number parsed from frequence replaces it, and any
		// exception while reading or parsing leaves 1000 in place.
		int span = 1000;
		try {
			span = Integer.valueOf(frequence.getText().toString());
		} catch (Exception e) {
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为span

		// The callback judges success only by getAddrStr(), so this flag must stay on; otherwise
		// every result would count as a failure.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		mLocationClient.setLocOption(option);
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void listener() {

	}

}
