/*
 * Shows one product's detail page: it fetches the product from the URL and key/value pairs the
 * caller passes in, fills in price, stock, gallery, description page and spec groups, and drives
 * favourites, cart, buy-now and dial-back requests. requestGoodInfo builds one grid per spec
 * group, each with its own MyListener, and records them in listener_map in group order. Each tap
 * in a grid calls requestSkuRemainNum, which uses getSelectedItems to turn the chosen items into
 * sku_items and sku_json and asks the server for that combination's stock and price. The stock
 * returned is checked by checkRemainingNum and by the quantity buttons, and the add-to-cart and
 * buy-now buttons send the same spec fields and quantity. The setters must run before initWidget,
 * because initWidget starts the product request at once.
 */
package com.talralin.market.fragment.content;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.GridViewForIn;
import com.loopj.android.http.RequestParams;
import com.lorrolor.menu.Chat;
import com.talralin.market.R;
import com.talralin.market.activity.CartActivity;
import com.talralin.market.activity.GalleryFileActivity;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.adapter.GoodAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.CollectBean;
import com.talralin.market.bean.GoodBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.bean.SkuBean;
import com.talralin.market.fragment.view.ViewPagerFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.IOUtil;
import com.talralin.market.utils.ImageUtil;
import com.talralin.market.utils.StringUtil;
import com.talralin.market.utils.helper.DialogsHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class CommonGoodFragment extends BaseFragment {

	/**
	 * Endpoint for the product request; compared with MyConfig.DETAIL_SPECIAL to decide whether
	 * the product was opened from a special event.
	 */
	String get_pass_url;

	/**
	 * Parallel arrays of request parameter names and values, read pairwise by index.
	 * requestCollect and requestAddToCart also read the values by position: one value is taken as
	 * the goods id; with two or more, index 0 is the event id and index 1 the goods id.
	 */
	String[] get_pass_keys;
	String[] get_pass_values;

	LinearLayout qlk_id_good_cart_layout;
	TextView qlk_id_good_cart_num_textview;
	Button qlk_id_good_addtocart_button;
	Button qlk_id_good_buy_rightnow_button;
	TextView qlk_id_good_name_layout;
	TextView qlk_id_good_adstr_layout;
	TextView qlk_id_good_sell_price;
	TextView qlk_id_good_origin_price;
	TextView qlk_id_good_remain_num;
	LinearLayout qlk_id_good_sku_layout;
	TextView qlk_id_good_want_num;
	ImageView qlk_id_good_sub;
	ImageView qlk_id_good_add;
	LinearLayout qlk_id_good_phone;
	TextView qlk_id_good_detail_phone;

	/**
	 * The _rx views form a second bottom bar and phone row, with a number field, dial-back button
	 * and consult button; requestGoodInfo keeps one of the two bars according to the product's
	 * is_rx flags.
	 */
	LinearLayout qlk_id_good_phone_layout_rx;
	TextView qlk_id_good_detail_phone_rx;

	WebView qlk_id_good_webview;
	LinearLayout qlk_id_good_collect_layout;
	ImageView qlk_id_good_collect_imageview;
	LinearLayout qlk_id_good_bottom_layout;
	LinearLayout qlk_id_good_selectnum_layout;
	LinearLayout qlk_id_good_info_price;
	LinearLayout qlk_id_good_phone_layout;
	LinearLayout qlk_id_good_bottom_layout_rx;
	EditText qlk_id_gx_good_dail_edittext_rx;
	Button qlk_id_gx_good_dail_button_rx;
	Button qlk_id_gx_good_consult_rx;
	View qlk_good_line1;
	/**
	 * Copied from the product info and sent as "approval" with the dial-back request.
	 */
	String approval_nubmer;
	String goods_id;
	String goods_name;
	/**
	 * Favourite record id from the server; null, "" or "0" means the product is not a favourite,
	 * which decides whether a tap on the collect layout adds or removes it.
	 */
	String rec_id;
	/**
	 * Raw goods_number string from the product info; parsed into remaining_number, with 0 used
	 * when it is not a number.
	 */
	String goods_num_limit_virtual;

	/**
	 * Called by the host before the view is built, since requestGoodInfo reads this field from
	 * initWidget.
	 */
	public void setGet_pass_url(String get_pass_url) {
		this.get_pass_url = get_pass_url;
	}

	public void setGet_pass_keys(String[] get_pass_keys) {
		this.get_pass_keys = get_pass_keys;
	}

	public void setGet_pass_values(String[] get_pass_values) {
		this.get_pass_values = get_pass_values;
	}

	public void setGet_sku_info(String get_sku_info) {
		this.get_sku_info = get_sku_info;
	}

	String get_sku_info;
	/**
	 * Comma-joined attribute ids of all spec groups in display order, for example "3,7"; empty
	 * when the product has no spec groups or they could not be read.
	 */
	String sku_attr_ids = "";
	/**
	 * Comma-joined item ids picked in each group, in the same order as sku_attr_ids, for example
	 * "12,40"; rebuilt by every getSelectedItems call.
	 */
	String sku_items = "";
	/**
	 * Quantity sent as goods_number when adding to the cart; kept equal to the quantity text and
	 * reset to "1" after each spec stock reply.
	 */
	String goods_number_wanted = "1"; // 默认是想买1个
	/**
	 * Event id taken from the "activity_id" pass key; stays "" for ordinary products and is sent
	 * with spec and dial-back requests.
	 */
	String special_id;

	/**
	 * Logo used for sharing when the server's wx_logo is not a valid URL.
	 */
	String share_logo = MyConfig.WX_LOGO;
	String share_desc;
	/**
	 * Share data read from the response's sharedata model; any of these stays null if the server
	 * sent none.
	 */
	private String wx_logo;
	private String wx_title;
	private String wx_content;

	/**
	 * Purchase limit per order; 0 means no limit, and the add button then checks only the stock.
	 */
	int restriction_number; // 限购数
	/**
	 * Stock for the current product or spec combination; checkRemainingNum forces it to 0 when the
	 * value is zero or negative.
	 */
	int remaining_number;// 剩余库存
	String sku_json;
	/**
	 * One entry per spec grid: its click listener mapped to that grid's item list. A LinkedHashMap
	 * keeps insertion order, so iteration follows the order of ids in sku_attr_ids.
	 */
	private LinkedHashMap<MyListener, List<JsonBean>> listener_map;
	/**
	 * Number of spec groups built; requestSkuRemainNum uses a simpler path when it is exactly 1.
	 */
	int total_sku;
	/**
	 * Set by the add-to-cart (false) and buy-now (true) buttons before the cart request, and read
	 * when it succeeds to pick between staying on the page and opening the cart.
	 */
	boolean is_buy_right_now; // 是否是立即购买

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// BaseFragment.init inflates the layout; the widgets are looked up in initWidget.
		return init(inflater, R.layout.qlk_l_fragment_good_detail);
	}

	@Override
	public void listener() {
		// All clicks land in the one onClick switch below, keyed by view id.
		qlk_id_good_add.setOnClickListener(this);
		qlk_id_good_sub.setOnClickListener(this);
		qlk_id_good_cart_layout.setOnClickListener(this);
		qlk_id_good_phone.setOnClickListener(this);
		qlk_id_good_addtocart_button.setOnClickListener(this);
		qlk_id_good_buy_rightnow_button.setOnClickListener(this);
		qlk_id_good_collect_layout.setOnClickListener(this);
		qlk_id_gx_good_dail_button_rx.setOnClickListener(this);
		qlk_id_gx_good_consult_rx.setOnClickListener(this);
		qlk_id_good_detail_phone_rx.setOnClickListener(this);
		qlk_id_good_detail_phone.setOnClickListener(this);
	}

	@Override
	public void initWidget() {
		// Each field must be assigned before listener() and checkRemainingNum touch it.
		qlk_id_good_cart_layout = getViewById(R.id.qlk_id_good_cart_layout);
		qlk_id_good_cart_num_textview = getViewById(R.id.qlk_id_good_cart_num_textview);
		qlk_id_good_addtocart_button = getViewById(R.id.qlk_id_good_addtocart_button);
		qlk_id_good_buy_rightnow_button = getViewById(R.id.qlk_id_good_buy_rightnow_button);
		qlk_id_good_name_layout = getViewById(R.id.qlk_id_good_name_layout);
		qlk_id_good_adstr_layout = getViewById(R.id.qlk_id_good_adstr_layout);
		qlk_id_good_sell_price = getViewById(R.id.qlk_id_good_sell_price);
		qlk_id_good_origin_price = getViewById(R.id.qlk_id_good_origin_price);
		qlk_id_good_remain_num = getViewById(R.id.qlk_id_good_remain_num);

		qlk_id_good_sku_layout = getViewById(R.id.qlk_id_good_sku_layout);
		qlk_id_good_want_num = getViewById(R.id.qlk_id_good_want_num);
		qlk_id_good_sub = getViewById(R.id.qlk_id_good_sub);
		qlk_id_good_add = getViewById(R.id.qlk_id_good_add);

		qlk_id_good_webview = getViewById(R.id.qlk_id_good_webview);
		qlk_id_good_phone = getViewById(R.id.qlk_id_good_phone);

		qlk_id_good_bottom_layout = getViewById(R.id.qlk_id_good_bottom_layout);
		qlk_id_good_collect_layout = getViewById(R.id.qlk_id_good_collect_layout);
		qlk_id_good_collect_imageview = getViewById(R.id.qlk_id_good_collect_imageview);
		qlk_id_good_selectnum_layout = getViewById(R.id.qlk_id_good_selectnum_layout);
		qlk_id_good_info_price = getViewById(R.id.qlk_id_good_info_price);
		qlk_id_good_phone_layout = getViewById(R.id.qlk_id_good_phone_layout);

		qlk_id_good_bottom_layout_rx = getViewById(R.id.qlk_id_good_bottom_layout_rx);
		qlk_id_gx_good_dail_edittext_rx = getViewById(R.id.qlk_id_gx_good_dail_edittext_rx);
		qlk_id_gx_good_dail_button_rx = getViewById(R.id.qlk_id_gx_good_dail_button_rx);
		qlk_id_gx_good_consult_rx = getViewById(R.id.qlk_id_gx_good_consult_rx);
		qlk_id_good_phone_layout_rx = getViewById(R.id.qlk_id_good_phone_layout_rx);

		qlk_good_line1 = getViewById(R.id.qlk_good_line1);

		qlk_id_good_detail_phone_rx = getViewById(R.id.qlk_id_good_detail_phone_rx);
		qlk_id_good_detail_phone = getViewById(R.id.qlk_id_good_detail_phone);
		// The web view is set up before requestGoodInfo, because the success path loads the
		// description URL into it.
		initWebView();
		requestGoodInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the cart badge from the "cart_num" preference that reqeustCartNum writes, so
		// returning to this page shows the latest count.
		qlk_id_good_cart_num_textview.setText(MyApplication.base_sp.getString(
				"cart_num", "0"));
	}

	public void initWebView() {

		WebSettings wSettings = qlk_id_good_webview.getSettings();

		// JavaScript and zoom are on for the product description page; cached content is used
		// whenever present, even if stale, and the network only when nothing is cached.
		wSettings.setJavaScriptEnabled(true);
		wSettings.setBuiltInZoomControls(true);
		wSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		qlk_id_good_webview.setWebViewClient(new WebViewClient() {

			// 在 WebView内部进行 url响应（默认是打开的系统浏览器）
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the link in this same view and returning true keeps navigation inside
				// the fragment.
				view.loadUrl(url);

				// 返回 true代表应用程序处理该 URL事件；
				// 返回 false 代表由系统 WebView进行处理。

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Focus is given back only after the page has loaded, so the view no longer jumps
				// while content arrives.
				qlk_id_good_webview.setFocusable(true);
			}

		});

		// 不让页面获取焦点（防止数据加载后 WebView自动滚动到页面内容的底部）
		qlk_id_good_webview.setFocusable(false);
	}

	/**
	 * Sends the product request and, on success, fills every view. It is also called again by
	 * noNetRefresh, so each step resets what an earlier call left behind.
	 */
	private void requestGoodInfo() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		special_id = "";// 重置一下
		// Copies each key/value pair into the params; get_pass_values must be at least as long as
		// get_pass_keys, and an "activity_id" key also sets special_id.
		if (get_pass_keys != null && get_pass_values != null) {
			int count = get_pass_keys.length;
			for (int i = 0; i < count; i++) {
				if ("activity_id".equals(get_pass_keys[i])) {
					special_id = get_pass_values[i];
				}
				params.put(get_pass_keys[i], get_pass_values[i]);

			}
		}

		// The handler is built with this fragment, unlike the later requests, which pass null.
		MyHttpAsyn.get(true, getActivity(), get_pass_url, params,
				new MyHttpResponseHandler(this) {

					// Set to true when the product is off sale; that path has already called
					// MyHttpAsyn.httpFinish itself, so the base onFinish is then skipped.
					boolean is_due = false;

					@Override
					public void onFinish() {
						if (!is_due) {// 注意防止重复
							is_due = false;
							super.onFinish();
						}
					}

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						super.onSuccess(i, headers, bytes);
						// The result is also applied only while the fragment is still attached to
						// an activity, because every step below needs getActivity.
						if (result && getActivity() != null) {
							final GoodBean good_bean_flag = new GoodBean();
							// GoodBean instances serve only as holders of JSON key names; one is
							// created just to read those keys.
							JsonBean wx_jsonBean = origin_bean
									.getModel(good_bean_flag.sharedata);
							if (wx_jsonBean != null) {
								// 读取分享的数据
								wx_logo = wx_jsonBean
										.getString(good_bean_flag.wx_logo);
								wx_title = wx_jsonBean
										.getString(good_bean_flag.wx_title);
								wx_content = wx_jsonBean
										.getString(good_bean_flag.wx_content);
							}

							JsonBean info_bean = origin_bean
									.getModel(good_bean_flag.info);
							// 判断商品是否下架
							if ("0".equals(info_bean
									.getString(good_bean_flag.is_on_sale))) {
								// Off-sale product ("0" in is_on_sale): the request is ended, a
								// one-button dialog is shown, and confirm, cancel and the back key
								// each close the page, so no product data is filled in.
								MyHttpAsyn.httpFinish();
								is_due = true;

								MyApplication.base_dialogs_helper
										.getDefineDialog(
												getActivity(),
												DialogsHelper.QUERY_DIALOG,
												"温馨提示", null, new String[] { "知道了" },
												false, null, 0.6f);
								MyApplication.base_dialogs_helper
										.getContent_textview().setText(
												"该商品正在调整中");
								MyApplication.base_dialogs_helper
										.setDialogCallBack(new DialogsHelper.DialogCallBack() {

											@Override
											public void confirm() {
												finish();
											}

											@Override
											public void cancle() {
												finish();
											}
										});

								// 点击物理返回键也回到主页面
								MyApplication.base_dialogs_helper
										.getCurrentDialog()
										.setOnKeyListener(
												new DialogInterface.OnKeyListener() {
													@Override
													public boolean onKey(
															DialogInterface dialog,
															int keyCode,
															KeyEvent event) {

														// Returning false still lets the dialog handle
														// the key itself.
														if (keyCode == KeyEvent.KEYCODE_BACK) {
															finish();
														}
														return false;
													}
												});

								MyApplication.base_dialogs_helper.show();

							} else {

								approval_nubmer = info_bean
										.getString(good_bean_flag.approval_nubmer);
								goods_id = info_bean
										.getString(good_bean_flag.goods_id);
								// A goods_number that is not a number counts as 0, which greys out
								// add-to-cart through checkRemainingNum.
								goods_num_limit_virtual = info_bean
										.getString(good_bean_flag.goods_number);
								try {
									remaining_number = Integer
											.parseInt(goods_num_limit_virtual);
								} catch (Exception e1) {
									e1.printStackTrace();
									remaining_number = 0;
								}

								checkRemainingNum(remaining_number);

								try {
									// An unreadable limit falls back to 0, which the add button
									// treats as no limit.
									restriction_number = Integer
											.parseInt(info_bean
													.getString(good_bean_flag.limit_number));
								} catch (Exception e1) {
									e1.printStackTrace();
									restriction_number = 0;
								}

								// 设置显示库存默认为可见
								setViewGone(true, qlk_id_good_remain_num);

								// 判断商品是否可以通过互联网购买
								boolean is_rx_can_buy = true;
								// Only a product with is_rx "1" and rx_online_buy "0" counts as
								// not buyable online; any other values leave is_rx_can_buy true.
								if ("1".equals(info_bean
										.getString(good_bean_flag.is_rx))) {
									if ("0".equals(info_bean
											.getString(good_bean_flag.rx_online_buy))) {
										is_rx_can_buy = false;

									}
								}

								// The gallery fragment is added only when the list has at least
								// one image; otherwise the gallery area gets no child.
								List<JsonBean> gallery_beans = origin_bean
										.getList(good_bean_flag.goods_gallery);

								if (gallery_beans != null
										&& gallery_beans.size() > 0) {

									JsonBean pass_bean = new JsonBean();

									// ViewPagerFragment receives the image list plus the key to
									// read each image URL from.
									pass_bean.set(ViewPagerFragment.TAG_LIST,
											gallery_beans);

									pass_bean.setString(
											ViewPagerFragment.TAG_URL,
											good_bean_flag.img_url);
									ViewPagerFragment viewpager_fragment = new ViewPagerFragment();
									// Tapping an image opens GalleryFileActivity with every image
									// URL and the tapped index; any exception while building the
									// intent is caught and printed.
									viewpager_fragment
											.setOnImageClickListener(new ViewPagerFragment.OnImageClickListener() {

												@Override
												public void onImageClickListener(
														int position) {

													MyApplication.base_logs
															.shortDebugToast(position
																	+ "--position");
													try {
														Intent intent = new Intent(
																getActivity(),
																GalleryFileActivity.class);
														// The URL array has the same length and order as
														// gallery_beans, so the tapped position indexes it
														// directly.
														String[] urls = new String[gallery_beans
																.size()];
														for (int i = 0; i < gallery_beans
																.size(); i++) {
															JsonBean j = gallery_beans
																	.get(i);

															MyApplication.base_logs
																	.i(getActivity(),
																			gallery_beans
																					.get(i)
																					.toString());
															urls[i] = j
																	.getString(good_bean_flag.img_url);
														}

														intent.putExtra(
																MyConfig.GALLERY_URLS,
																urls);
														intent.putExtra(
																MyConfig.GALLERY_CURRENT_POSITION,
																position);

														startActivity(intent);

													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											});
									viewpager_fragment.setData(pass_bean);
									addChildFragment(
											R.id.qlk_id_good_viewpager_layout,
											viewpager_fragment,
											viewpager_fragment.getClass()
													.getSimpleName());

								}

								// 是否已经收藏
								if ("1".equals(info_bean
										.getString(good_bean_flag.is_collected))) {

									qlk_id_good_collect_imageview
											.setImageResource(R.drawable.qlk_d_collect_s);
								} else {

									qlk_id_good_collect_imageview
											.setImageResource(R.drawable.qlk_d_collect_n);
								}
								// Saved so the collect button knows whether to add or remove the
								// favourite.
								rec_id = info_bean
										.getString(good_bean_flag.rec_id);
								qlk_id_good_want_num.setText("1");
								goods_name = info_bean
										.getString(good_bean_flag.goods_name);
								qlk_id_good_name_layout.setText(goods_name);

								if (StringUtil.isBlank(info_bean
										.getString(good_bean_flag.goods_subtitle))) {
									qlk_id_good_adstr_layout.setText("暂无简介");
								} else {
									qlk_id_good_adstr_layout.setText(info_bean
											.getString(good_bean_flag.goods_subtitle));
								}

								// Product-level prices; a later spec stock reply overwrites both
								// with the price of the chosen combination.
								qlk_id_good_sell_price.setText(" ￥"
										+ info_bean
												.getString(good_bean_flag.buy_price));
								qlk_id_good_origin_price.setText("￥"
										+ info_bean
												.getString(good_bean_flag.market_price));
								// setFlags replaces the paint's existing flags with only the
								// strike-through flag.
								qlk_id_good_origin_price.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);

								// The desc field is loaded as a URL into the web view set up by
								// initWebView.
								qlk_id_good_webview
										.loadUrl(info_bean
												.getString(good_bean_flag.desc));

								// If the product can be bought online, the _rx dial-back bar and
								// _rx phone row are passed to setViewGone(false); if it cannot,
								// the normal bottom bar, phone row and divider are.
								if (is_rx_can_buy) {
									setViewGone(false,
											qlk_id_good_bottom_layout_rx);
									setViewGone(false,
											qlk_id_good_phone_layout_rx);

								} else {
									setViewGone(false,
											qlk_id_good_bottom_layout);
									setViewGone(false,
											qlk_id_good_phone_layout);
									setViewGone(false, qlk_good_line1);

								}

								// mContainer is made visible only now, after the product data has
								// been applied.
								setViewVisible(true, mContainer);
								// 规格部分
								if (qlk_id_good_sku_layout != null) {
									// Clears spec views from an earlier load, for example after
									// noNetRefresh, so the groups are not added twice.
									qlk_id_good_sku_layout.removeAllViews();
								}

								List<JsonBean> sku_beans = null;
								try {
									// If the spec list cannot be read, sku_attr_ids is cleared and
									// the method returns; with no spec ids, getSelectedItems lets
									// add-to-cart go ahead without a spec.
									sku_beans = origin_bean
											.getList(good_bean_flag.sku_attrs);
								} catch (Exception e) {

									sku_attr_ids = "";
									return;
								}

								// Counters and maps are rebuilt from scratch for each response, so
								// only the grids built here get listeners.
								total_sku = 0; // 初始化一下，防止上次进过来不为0
								sku_attr_ids = "";

								listener_map = new LinkedHashMap<MyListener, List<JsonBean>>(
										5);

								// Each spec group adds a title TextView followed by a grid of its
								// items to qlk_id_good_sku_layout.
								for (JsonBean sku_bean : sku_beans) {

									TextView textview = new TextView(
											getActivity());
									LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											ImageUtil.dip2px(getActivity(), 20));

									ll.setMargins(ImageUtil.dip2px(getActivity(), 10),
											ImageUtil.dip2px(getActivity(), 6), 0, 0);
									textview.setTextSize(15);

									textview.setLayoutParams(ll);
									textview.setTextColor(Color.BLACK);
									// Every id is followed by a comma; the last comma is removed
									// after the loop.
									sku_attr_ids += sku_bean
											.getString(good_bean_flag.sku_attr_ids)
											+ ",";
									textview.setText(sku_bean
											.getString(good_bean_flag.cat_sku_name));
									qlk_id_good_sku_layout
											.addView(textview);

									GridViewForIn gridview = new GridViewForIn(
											getActivity());

									setGridViewStyle(gridview, false);

									// 计算sku字符串的最大长度
									List<JsonBean> list = sku_bean
											.getList(good_bean_flag.sku_items);
									// The column count comes from the longest trimmed item_value
									// in the group: up to 4 characters gives 4 columns, 5 to 7
									// gives 3, 8 to 10 gives 2, 11 or more gives 1. For example, a
									// longest value "Large" (5) gives 3 columns.
									int length = 0;
									for (JsonBean item : list) {
										int temp = item
												.getString(
														good_bean_flag.item_value)
												.trim().length();
										if (temp > length) {
											length = temp;
										}
									}
									// 对于规格太长的系统分配一行一个
									if (length >= 5 && length <= 7) {
										gridview.setNumColumns(3);
									} else if (length >= 8 && length <= 10) {
										gridview.setNumColumns(2);
									} else if (length >= 11) {
										gridview.setNumColumns(1);
									} else {
										// <=4
										gridview.setNumColumns(4);
									}

									// 边框
									int padding = ImageUtil.dip2px(getActivity(), 5);
									gridview.setPadding(padding, padding,
											padding, padding);

									gridview.setVerticalSpacing(ImageUtil.dip2px(
											getActivity(), 6));
									gridview.setHorizontalSpacing(ImageUtil.dip2px(
											getActivity(), 5));

									/* 监听器设置 */

									// 注意MyListener为内部类，可用CommonGoodFragment.MyListener
									MyListener listener = new MyListener();
									// Each grid gets its own listener, so each group keeps its own
									// selected position.
									gridview.setOnItemClickListener(listener);

									// 放置规格选项
									// Get adapter bean

									List<JsonBean> items_bean = sku_bean
											.getList(good_bean_flag.sku_items);

									// The listener is the key, and the list is the same one the
									// adapter shows, so a grid position also indexes this list.
									listener_map.put(listener, items_bean);

									GoodAdapter adapter = new GoodAdapter(getActivity(),
											items_bean, null, null);
									gridview.setAdapter(adapter);
									qlk_id_good_sku_layout
											.addView(gridview);

									// Counts groups, so after the loop total_sku equals the number
									// of grids.
									total_sku++;

								}

								// Removes the trailing comma: "3,7," gives "3,7". With no groups
								// the string is "" (index -1), and an empty attribute id gives ","
								// (index 0); both become "".
								int position = sku_attr_ids.lastIndexOf(",");
								if (position < 1) {

									sku_attr_ids = "";

								} else {
									sku_attr_ids = sku_attr_ids.substring(0,
											position);
								}

							}

						}

					}

				});
	}

	/**
	 * Click handler for one spec grid; it keeps only that grid's selected position, which
	 * getSelectedItems reads through listener_map.
	 */
	public class MyListener implements AdapterView.OnItemClickListener {

		public int getLast_selected_position() {
			return last_selected_position;
		}

		/**
		 * -1 means nothing picked in this group yet; getSelectedItems treats that as an incomplete
		 * selection.
		 */
		private int last_selected_position = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The old choice's child view is switched back to the normal background before the new
			// one is marked; the adapter's ViewHolder is stored as the child's tag.
			if (last_selected_position != -1) {
				LinearLayout l = (LinearLayout) parent
						.getChildAt(last_selected_position);

				GoodAdapter.ViewHolder holder = (GoodAdapter.ViewHolder) l.getTag();
				holder.qlk_id_good_sku_textview
						.setBackgroundResource(R.drawable.qlk_d_good_sku_btn_n);
			}

			// getChildAt takes an index among the grid's current child views, so the child is
			// found by the clicked position.
			LinearLayout l = (LinearLayout) parent
					.getChildAt(position);
			GoodAdapter.ViewHolder holder = (GoodAdapter.ViewHolder) l.getTag();
			holder.qlk_id_good_sku_textview
					.setBackgroundResource(R.drawable.qlk_d_good_sku_btn_s);
			// The position is recorded before requestSkuRemainNum, because that call reads it
			// through getSelectedItems.
			last_selected_position = position;

			// 计算剩余库存
			requestSkuRemainNum();
		}

	}

	/**
	 * Switches the bottom bar between sold-out and buyable according to remainingNum, and always
	 * rewrites the stock text from remaining_number.
	 */
	public void checkRemainingNum(int remainingNum) {

		// Zero or less: the field is set to 0, add-to-cart becomes a disabled grey sold-out button
		// at layout weight 4, and buy-now is passed to setViewGone(false).
		if (remainingNum <= 0) {
			remaining_number = 0;
			MyApplication.base_logs
					.i("System.out", "checkRemainingNum(0)");
			qlk_id_good_addtocart_button.setBackgroundColor(Color.LTGRAY);
			qlk_id_good_addtocart_button.setEnabled(false);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) qlk_id_good_addtocart_button
					.getLayoutParams();
			ll.weight = 4;
			qlk_id_good_addtocart_button.setLayoutParams(ll);
			qlk_id_good_addtocart_button.setText("商品已售完,暂不能购买");

			setViewGone(false, qlk_id_good_buy_rightnow_button);
		} else {
			MyApplication.base_logs
					.i("System.out", "checkRemainingNum(>0)");
			qlk_id_good_addtocart_button.setBackgroundColor(0xffff7d00);
			qlk_id_good_addtocart_button.setEnabled(true);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) qlk_id_good_addtocart_button
					.getLayoutParams();
			// The buyable state restores an orange, enabled button at weight 2 next to buy-now.
			ll.weight = 2;
			qlk_id_good_addtocart_button.setLayoutParams(ll);
			qlk_id_good_addtocart_button.setText("加入购物车");
			setViewGone(true, qlk_id_good_buy_rightnow_button);

		}

		qlk_id_good_remain_num.setText("剩余：" + remaining_number + " 件");
	}

	/**
	 * Sends the chosen spec combination to the server for its stock and prices; does nothing until
	 * every group has a choice.
	 */
	public void requestSkuRemainNum() {
		sku_json = "";
		// Passing false means an incomplete choice returns quietly without a toast, since this
		// runs on every tap.
		if (getSelectedItems(false)) {

			/*
			 * Json数据发送格式
			 * [{"属性id":"选项id"},{"属性id":"选项id"}]
			 */

			if (total_sku == 1) {
				// With one group, for example sku_attr_ids "3" and sku_items "12", the result is
				// [{"3":"12"}].
				sku_json = "[{" + "\"" + sku_attr_ids + "\"" + ":" + "\""
						+ sku_items + "\"" + "}]";

			} else {
				// 暂时先不考虑易错情况
				String temp_sku_attr_ids[] = sku_attr_ids.split(",");
				// Both lists are split on commas and paired by index; getSelectedItems fills
				// sku_items in the same group order as sku_attr_ids, so the two arrays line up.
				String temp_sku_items[] = sku_items.split(",");
				int length = temp_sku_attr_ids.length;
				StringBuilder builder = new StringBuilder("");
				builder.append("[");
				for (int i = 0; i < length; i++) {
					builder.append("{").append("\"").append(temp_sku_attr_ids[i])
							.append("\"").append(":").append("\"")
							.append(temp_sku_items[i]).append("\"").append("}")
							.append(",");
				}
				
				// For ids "3,7" and items "12,40" the loop builds "[{"3":"12"},{"7":"40"}," with a
				// trailing comma; the string passes through StringUtil.getStringWithoutLast and
				// then "]" is appended.
				sku_json = StringUtil.getStringWithoutLast(builder.toString());
				sku_json = sku_json + "]";

			}

			// special_id ties the stock lookup to an event when the product was opened from one.
			RequestParams params = new RequestParams();
			params.put("sku_json", sku_json);
			params.put("goods_id", goods_id);
			params.put("special_id", special_id);
			MyHttpAsyn.get(true, getActivity(), MyConfig.GOOD_SKU_INFO,
					params, new MyHttpResponseHandler(null) {

						@Override
						public void onSuccess(int i, Header[] headers,
								byte[] bytes) {
							super.onSuccess(i, headers, bytes);

							// 每次选择完规格都重置已选数量
							qlk_id_good_want_num.setText("1");
							// The quantity goes back to 1 on every reply, successful or not, so a
							// count chosen for an earlier combination is not kept.
							goods_number_wanted = "1";
							if (result) {
								SkuBean sku_bean_flag = new SkuBean();
								try {
									// A missing or non-numeric remaining_number counts as 0, which
									// makes checkRemainingNum show sold out.
									remaining_number = Integer
											.parseInt(origin_bean
													.getString(sku_bean_flag.remaining_number));
								} catch (Exception e) {
									e.printStackTrace();
									remaining_number = 0;
								}
								setViewGone(true, qlk_id_good_remain_num);
								checkRemainingNum(remaining_number);
								MyApplication.base_logs
										.i("System.out",
												remaining_number
														+ "--remaining_number");

								qlk_id_good_sell_price.setText(" ￥"
										+ origin_bean
												.getString(sku_bean_flag.buy_price));
								qlk_id_good_origin_price.setText(" ￥"
										+ origin_bean
												.getString(sku_bean_flag.market_price));

							} else {
								// When the spec lookup returns a false result or fails, the stock
								// text is hidden rather than left showing the previous value.
								setViewVisible(false, qlk_id_good_remain_num);
							}
						}

						@Override
						public void onFailure(int i, Header[] headers,
								byte[] bytes, Throwable throwable) {
							super.onFailure(i, headers, bytes, throwable);
							setViewVisible(false, qlk_id_good_remain_num);
						}

					});

		}

	}

	/**
	 * Rebuilds sku_items from every group's selection and returns whether the selection is usable.
	 * It returns true without any ids when there are no spec ids or no groups, and false at the
	 * first group with nothing picked, showing a toast only when isCheck is true.
	 */
	public boolean getSelectedItems(boolean isCheck) {

		sku_items = "";
		// Empty branch: with no spec ids, sku_items stays "" and the method returns true.
		if (sku_attr_ids == null || "".equals(sku_attr_ids)) {

		} else {
			if (listener_map != null && listener_map.size() > 0) {

				GoodBean good_bean_flag = new GoodBean();
				// 遍历
				Set<Map.Entry<MyListener, List<JsonBean>>> item_set = listener_map
						.entrySet();
				// Entries come in insertion order, the same order as the ids in sku_attr_ids, so
				// sku_items lines up with it.
				for (Map.Entry<MyListener, List<JsonBean>> entry : item_set) {
					int selected = entry.getKey()
							.getLast_selected_position();
					if (selected == -1) { // 没有选择的情况下
						if (isCheck) {
							MyApplication.base_logs.shortToast("请选择商品属性");
						}

						return false;
					}
					// The stored position indexes the group's item list, and the item_id there is
					// appended; for example picks 1 and 0 may give "12,40,".
					sku_items += entry.getValue().get(selected)
							.getInt(good_bean_flag.item_id)
							+ ",";
				}
				// Removes the trailing comma, so "12,40," becomes "12,40".
				sku_items = sku_items.substring(0, sku_items.lastIndexOf(","));
			}

		}
		return true;
	}

	/**
	 * Checks the spec choice with a toast on failure, then sends the cart request when the user is
	 * logged in.
	 */
	private boolean getSelectedItemsAndAddToCart() {

		if (!getSelectedItems(true)) {
			return false;
		}

		MyApplication.base_logs.i("System.out", "sku_attr_ids-->"
				+ sku_attr_ids);
		MyApplication.base_logs.i("System.out", "sku_items-->" + sku_items);

		// Callers reach here only after checkAndLogin, so the login flag is normally already true.
		if (MyApplication.base_sp.getBoolean("isLogin")) {
			// 加入购物车
			// 加入购物车成功，请求当前购物车颜值，广播通知购物车更新
			requestAddToCart();

		}
		return true;

	}

	@Override
	public void onClick(View v) {

		// Collect, cart, add-to-cart and buy-now first check login; collect handles that inline,
		// and the others through checkAndLogin.
		switch (v.getId()) {
		case R.id.qlk_id_good_collect_layout:

			// Not logged in: IS_BACK_TO_CURRENT is set before opening LoginActivity so login can
			// come back to this page.
			if (MyApplication.base_sp.getBoolean("isLogin")) {
				// 第一次加入收藏时rec_id为null或为""
				if (rec_id == null || "".equals(rec_id) || "0".equals(rec_id)) {
					requestCollect();
				} else {

					requestUnCollect();
				}
			} else {
				// 传递一个是否是返回当前页面的参数
				MyApplication.base_sp.putBoolean(
						LoginFragment.IS_BACK_TO_CURRENT, true);
				myStartActivity(new Intent(getActivity(), LoginActivity.class));

			}
			break;

		case R.id.qlk_id_good_cart_layout:

			// checkAndLogin returns true when it redirected to login, so the action runs only on
			// false.
			if (!checkAndLogin()) {

				intoCartList();
			}
			break;
		case R.id.qlk_id_good_addtocart_button:

			if (!checkAndLogin()) {

				// The flag must be set before the request, because the success callback reads it
				// later.
				is_buy_right_now = false;
				getSelectedItemsAndAddToCart();

			}
			break;
		case R.id.qlk_id_good_buy_rightnow_button:
			if (!checkAndLogin()) {
				is_buy_right_now = true;
				getSelectedItemsAndAddToCart();
			}
			break;

		case R.id.qlk_id_gx_good_dail_button_rx:
			// Only the length is checked after trimming: any 11-character entry is sent; anything
			// else shows the same toast.
			String phone = qlk_id_gx_good_dail_edittext_rx.getText().toString()
					.trim();
			if ("".equals(phone)) {
				MyApplication.base_logs.shortToast("请输入正确的手机号");
			} else if (phone.length() != 11) {
				MyApplication.base_logs.shortToast("请输入正确的手机号");
			} else {
				// 回拨电话
				requestDialBack(phone);
			}

			break;
		case R.id.qlk_id_gx_good_consult_rx:
			// Logged-in users open the Chat activity with their name and id; others are sent to
			// login without the return flag.
			if (MyApplication.base_sp.getBoolean("isLogin")) {

				Intent it = new Intent(getActivity(), Chat.class);
				it.putExtra("username", getUserName());
				it.putExtra("userid", getUserId());
				it.putExtra("settingid",
						"YOUR_LORROLOR_SETTING_ID");
				it.putExtra("sellerid", "");
				it.putExtra("group", "咨询");
				it.putExtra("itemparam", "");
				it.putExtra("useridup", "0");
				startActivity(it);

			} else {

				startActivity(new Intent(getActivity(), LoginActivity.class));

			}

			break;
		case R.id.qlk_id_good_sub:
			// The new count is the current text minus 1; a result of 0 or less is refused, so the
			// quantity never drops below 1.
			String buy_num = Integer.parseInt(qlk_id_good_want_num.getText()
					.toString())
					- 1 + "";
			if (Integer.parseInt(buy_num) <= 0) {
				MyApplication.base_logs.shortToast("最少购买一件");
			} else {
				qlk_id_good_want_num.setText(buy_num);
				goods_number_wanted = buy_num;
			}
			break;
		case R.id.qlk_id_good_add:
			// The new count is the current text plus 1; it is accepted only if it passes the limit
			// and stock checks below, otherwise the toast breaks out of the case.
			int buy_num_2 = Integer.parseInt(qlk_id_good_want_num.getText()
					.toString()) + 1;

				//需要考虑该商品不允许有限购的情况restriction_number
				//	restriction_number=0 ，代表不限购
				//	remaining_number==0 ，代表库存不足
				//	restriction_number>0,代表要考虑限购数，也要考虑库存数

			MyApplication.base_logs.i("System.out",
					"restriction_number--" + restriction_number);
			MyApplication.base_logs.i("System.out",
					"remaining_number--" + remaining_number);
			
			// With no limit the cap is the stock: stock 5 allows up to 5. With a limit, both caps
			// apply: limit 2 and stock 5 refuse a 3rd item. A negative limit skips both checks.
			if (restriction_number == 0) {
				if (remaining_number == 0 || buy_num_2 > remaining_number) {

					MyApplication.base_logs.shortToast("您购买的数量超过了限制");
					break;
				}
				
			} else if (restriction_number > 0) {
				if (remaining_number == 0 || buy_num_2 > restriction_number
						|| buy_num_2 > remaining_number) {

					MyApplication.base_logs.shortToast("您购买的数量超过了限制");
					break;
				} 

			}
			// Text and goods_number_wanted are changed together so the cart request sends what is
			// shown.
			qlk_id_good_want_num.setText("" + buy_num_2);
			goods_number_wanted = "" + buy_num_2;

			break;

		case R.id.qlk_id_good_detail_phone:
		case R.id.qlk_id_good_detail_phone_rx:
			// ACTION_CALL places the call directly instead of opening the dialer.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);

			break;
		}
	}

	/**
	 * Returns true and opens LoginActivity, with the flag to return here, when the user is not
	 * logged in; returns false when the caller may go ahead.
	 */
	private boolean checkAndLogin() {

		if (!MyApplication.base_sp.getBoolean("isLogin")) {
			MyApplication.base_sp.putBoolean(LoginFragment.IS_BACK_TO_CURRENT,
					true);
			myStartActivity(new Intent(getActivity(), LoginActivity.class));
			return true;
		}

		return false;
	}

	/**
	 * Sends the typed number with the goods, event and approval ids so a call-back can be
	 * arranged; on success a dialog confirms it and closes the page.
	 */
	public void requestDialBack(String phone) {

		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("mobile", phone);
		params.put("goods_id", goods_id);
		params.put("special_id", special_id);
		params.put("approval", approval_nubmer);

		MyConfig.refreshNotNullURL(getActivity(), MyConfig.RX_CALL_BACK);
		MyHttpAsyn.get(true, getActivity(), MyConfig.RX_CALL_BACK, params,
				new MyHttpResponseHandler(null) {

					// The base handler's finish step runs only when the request failed or its
					// result is false. On a successful result, httpFinish is called explicitly
					// before the dialog.
					@Override
					public void onFinish() {
						if (!result) {
							super.onFinish();
						}
					}

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {

						super.onSuccess(i, headers, bytes);
						if (result) {

							MyHttpAsyn.httpFinish();

							MyApplication.base_dialogs_helper.getDefineDialog(
									getActivity(), DialogsHelper.QUERY_DIALOG,
									"温馨提示", null, new String[] { "知道了" }, false,
									null, 0.7f);
							MyApplication.base_dialogs_helper
									.getContent_textview().setText(
											"您的号码已成功提交" + IOUtil.LINE_SEPARATOR
													+ "稍后会有示例药房药师与您联系"
													+ IOUtil.LINE_SEPARATOR
													+ "如紧急，请拨打4000-000-000");

							MyApplication.base_dialogs_helper
									.setDialogCallBack(new DialogsHelper.DialogCallBack() {

										@Override
										public void confirm() {
											// Both buttons close the page after the confirmation.
											finish();
										}

										@Override
										public void cancle() {
											finish();
										}
									});

							MyApplication.base_dialogs_helper.show();
						}

					}
				});
	}

	/**
	 * If a CartActivity is already open, this page is closed so the user goes back to it instead
	 * of stacking a second cart.
	 */
	public void intoCartList() {
		if (getBaseFragmentActivity().getMyApplication().isActivityExist(
				CartActivity.class)) {
			finish();
		} else {

			myStartActivity(new Intent(getActivity(), CartActivity.class));
		}
	}

	/**
	 * Adds the product to favourites. How the goods id is read depends on the number of pass
	 * values and on the endpoint, and the returned rec_id switches the icon to the filled state.
	 */
	private void requestCollect() {
		// 加入收藏
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		// One pass value means a plain goods id with type "0".
		if (get_pass_values.length == 1) {
			params.put("goods_id", get_pass_values[0]);
			// type 0表示不是专场，1表示是专场
			params.put("type", "0");
		} else {
			// On the special endpoint, index 0 is the event id and index 1 the goods id, with type
			// "1"; other endpoints with several values send only index 1, with type "0".
			if (MyConfig.DETAIL_SPECIAL.equals(get_pass_url)) {
				params.put("activity_id", get_pass_values[0]);
				params.put("goods_id", get_pass_values[1]);
				// type 0表示不是专场，1表示是专场
				params.put("type", "1");
			} else {
				params.put("goods_id", get_pass_values[1]);
				// type 0表示不是专场，1表示是专场
				params.put("type", "0");

			}
		}
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.COllECT_API);
		MyHttpAsyn.post(true, getActivity(), MyConfig.COllECT_API, params,
				new MyHttpResponseHandler(null) {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						super.onSuccess(i, headers, bytes);
						if (result) {
							CollectBean bean = new CollectBean();
							// Storing rec_id makes the next tap on the collect button remove this
							// favourite.
							rec_id = origin_bean.getString(bean.rec_id);
							qlk_id_good_collect_imageview
									.setImageResource(R.drawable.qlk_d_collect_s);

							MyApplication.base_logs
									.shortToast(origin_bean
											.getString(JsonBean.MSG));

						}

					}
				});
	}

	/**
	 * Removes the favourite identified by rec_id; on success rec_id becomes "" so the next tap
	 * adds it again.
	 */
	private void requestUnCollect() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("fav_id", rec_id);
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.UNCOllECT_API);
		MyHttpAsyn.post(true, getActivity(), MyConfig.UNCOllECT_API, params,
				new MyHttpResponseHandler(null) {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						super.onSuccess(i, headers, bytes);
						if (result) {
							rec_id = "";
							qlk_id_good_collect_imageview
									.setImageResource(R.drawable.qlk_d_collect_n);
							MyApplication.base_logs
									.shortToast(origin_bean
											.getString(JsonBean.MSG));
						}
					}
				});
	}

	/**
	 * Sends the chosen specs and quantity to the cart endpoint; pass values are read by position
	 * as in requestCollect.
	 */
	private void requestAddToCart() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		params.put("sku_attr_ids", sku_attr_ids);
		params.put("sku_items", sku_items);
		params.put("goods_number", goods_number_wanted);
		// 告诉服务器不是积分换购的商品
		params.put("is_score_goods", "0");
		// goods_type "8" marks a special-event product and "7" any other product.
		if (MyConfig.DETAIL_SPECIAL.equals(get_pass_url)) {
			params.put("goods_type", "8");
		} else {
			params.put("goods_type", "7");
		}
		// Unlike requestCollect, two or more values always send activity_id as well, whatever the
		// endpoint.
		if (get_pass_values.length == 1) {
			params.put("goods_id", get_pass_values[0]);
		} else {// 专场进入
			params.put("activity_id", get_pass_values[0]);
			params.put("goods_id", get_pass_values[1]);
		}

		MyConfig.refreshNotNullURL(getActivity(), MyConfig.SHOPCART_ADD_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.SHOPCART_ADD_API, params,
				new MyHttpResponseHandler(null) {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {

						super.onSuccess(i, headers, bytes);
						if (result) {
							// 加入购物车成功，获取cart_num——侧滑且更改购物车颜值
							if (!is_buy_right_now) {

								// Plain add-to-cart stays on the page: the cart count is fetched
								// again, a cart-changed broadcast is sent and a toast is shown.
								reqeustCartNum();
								mySendBroadcastReceiver(
										CartSocreOrderReceiver.CART_CHANGED_ACTION,
										CartSocreOrderReceiver.COMMAND_KEY,
										CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED);

								MyApplication.base_logs.shortToast("添加购物车成功，快去看看吧");
								is_buy_right_now = false;
							} else {

								// Buy-now sends the same broadcast and then goes straight to the
								// cart.
								mySendBroadcastReceiver(
										CartSocreOrderReceiver.CART_CHANGED_ACTION,
										CartSocreOrderReceiver.COMMAND_KEY,
										CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED);
								is_buy_right_now = false;
								intoCartList();
							}

						}

					}
				});
	}

	/**
	 * Fetches the cart item count, stores it in "cart_num" for onStart, tells other screens to
	 * update their cart badge and updates this page's badge.
	 */
	public void reqeustCartNum() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.LOGIN_REFRESH_API);
		MyHttpAsyn.post(true, false, getActivity(),
				MyConfig.LOGIN_REFRESH_API, params,
				new MyHttpResponseHandler(null) {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						super.onSuccess(i, headers, bytes);
						if (result) {

							LoginBean flag = new LoginBean();
							// The count is saved before the broadcast, so receivers that read the
							// preference see the new value.
							MyApplication.base_sp
									.putString(
											"cart_num",
											origin_bean
													.getString(flag.cart_goods_num));
							mySendBroadcastReceiver(
									CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION,
									CartSocreOrderReceiver.COMMAND_KEY,
									CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
							qlk_id_good_cart_num_textview
									.setText(origin_bean
											.getString(flag.cart_goods_num));

						}
					}
				});
	}

	/**
	 * Retries the whole product load when the network comes back.
	 */
	@Override
	public void noNetRefresh() {
		requestGoodInfo();
	}

	/**
	 * 提供一些基本的分享内容，具体分享可做子类继承
	 */

	public String getShareDesc() {
		// Falls back to the wx_content string resource when the server sent no share content. The
		// fallback is also kept in share_desc.
		String wx_content;
		if (this.wx_content != null) {
			wx_content = this.wx_content;
		} else {
			share_desc = getString(R.string.wx_content);
			wx_content = share_desc;
		}

		return wx_content;
	}

	/**
	 * Uses the server logo only when URLUtil accepts it as a URL, null included; otherwise returns
	 * share_logo.
	 */
	public String getShareLogo() {

		if (URLUtil.isValidUrl(wx_logo)) {
			return wx_logo;
		}
		return share_logo;
	}

	/**
	 * Falls back to the wx_title string resource and keeps it in the field, so later calls return
	 * it without another lookup.
	 */
	public String getShareTitle() {

		if (wx_title != null) {
			return wx_title;
		} else {

			this.wx_title = getString(R.string.wx_title);
			return wx_title;
		}

	}

}
