/*
 * Shows the detail page of a goods item exchanged with points, letting the user choose options and
 * a quantity and then add it to the cart or exchange it at once. After the views are bound,
 * requestGoodInfo fills the stock, price and name labels, adds a gallery child fragment, loads the
 * description page into the WebView, and builds one option grid per spec group. Each grid has its
 * own MyListener, and listener_map pairs that listener with the group's item list so
 * getSelectedItemsAndAddToCart can turn the chosen options into a comma-separated id string. Both
 * buttons first check that quantity times per-item points fits the user's points, and
 * is_buy_right_now tells the cart response handler whether to refresh the cart count or open the
 * cart.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.GridViewForIn;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.CartActivity;
import com.talralin.market.activity.GalleryFileActivity;
import com.talralin.market.adapter.ScoreAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.bean.ScoreBean;
import com.talralin.market.fragment.view.ViewPagerFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.ImageUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/***
 * 积分兑换 商品详情
 * 
 */
public class ScoreFragment extends BaseFragment {
	/** 进入购物车 */
	LinearLayout qlk_id_score_cart_layout;
	/** 购物车中商品数目 */
	TextView qlk_id_score_cart_num_textview;
	/** 加入购物车 */
	Button qlk_id_score_addtocart_button;
	/** 立即兑换 */
	Button qlk_id_score_buy_rightnow_button;
	/** 商品名称 */
	TextView qlk_id_score_name_layout;
	/** 广告语 */
	TextView qlk_id_score_adstr_layout;
	/** 兑换所需积分 */
	TextView qlk_id_score_need_score;
	/** 市场价 */
	TextView qlk_id_score_origin_price;
	/** 已兑换数量 */
	TextView qlk_id_score_changed_num;
	/** 剩余数量 */
	TextView qlk_id_score_remain_num;
	/** 产品规格 */
	LinearLayout qlk_id_score_sku_layout;
	/** 兑换数量 */
	TextView qlk_id_score_want_num;
	/** 减少兑换数量 */
	ImageView qlk_id_score_sub;
	/** 添加兑换数量 */
	ImageView qlk_id_score_add;
	/** 商品的下面的介绍 */
	WebView qlk_id_score_webview;
	/** 联系客服 */
	LinearLayout qlk_id_score_phone;
	/** 最底部 放回拨和购买的 布局 */
	LinearLayout qlk_id_score_bottom_layout;
	/** 价格信息栏 */
	LinearLayout qlk_id_score_info_price;
	/** 数量信息栏 */
	LinearLayout qlk_id_score_info_num;

	/** 修饰键值 */
	private String sku_attr_ids = "";
	/** 子属性id组合 ，逗号隔开的 */
	private String sku_items = "";
	/** 商品名称 */
	private String goods_name;
	/** 兑换数量 */
	private String goods_number_wanted = "1";
	/** 本商品的可购数量 */
	private int can_buy_number;
	/** 限购数量 */
	private int restriction_number;
	/** 每件所需积分 */
	private String per_need_score = "0";
	/** GridView被点击的数据的点击事件实现监听者 */
	private LinkedHashMap<MyListener, List<JsonBean>> listener_map;
	// =========微信分享相关
	private String wx_title;
	/**
	 * Returned by getShareLogo only when it is a valid URL; otherwise share_logo is returned.
	 */
	private String wx_logo;
	private String wx_content; // 分享的内容
	String share_logo = MyConfig.WX_LOGO;
	/**
	 * Only written by getShareDesc when it falls back to its fixed text.
	 */
	String share_desc;// 分享的描述
	/** 是否点击立即兑换 */
	boolean is_buy_right_now;// true点击了立即兑换，false点击了加入购物车
	/**
	 * The layout is inflated through the base class init helper; the view fields are bound later
	 * in initWidget.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_score_detail);
	}

	/**
	 * All six clickable views share this fragment's onClick, which tells them apart by view id.
	 */
	@Override
	public void listener() {
		qlk_id_score_add.setOnClickListener(this);
		qlk_id_score_sub.setOnClickListener(this);
		qlk_id_score_cart_layout.setOnClickListener(this);
		qlk_id_score_phone.setOnClickListener(this);
		qlk_id_score_addtocart_button.setOnClickListener(this);
		qlk_id_score_buy_rightnow_button.setOnClickListener(this);

	}

	@Override
	public void initWidget() {
		// Every field must be bound here before initWebView and requestGoodInfo run, because both,
		// and the response handler, use these views.
		qlk_id_score_cart_layout = getViewById(R.id.qlk_id_score_cart_layout);
		qlk_id_score_cart_num_textview = getViewById(R.id.qlk_id_score_cart_num_textview);
		qlk_id_score_addtocart_button = getViewById(R.id.qlk_id_score_addtocart_button);
		qlk_id_score_buy_rightnow_button = getViewById(R.id.qlk_id_score_buy_rightnow_button);
		qlk_id_score_name_layout = getViewById(R.id.qlk_id_score_name_layout);
		qlk_id_score_adstr_layout = getViewById(R.id.qlk_id_score_adstr_layout);
		qlk_id_score_need_score = getViewById(R.id.qlk_id_score_need_score);
		qlk_id_score_origin_price = getViewById(R.id.qlk_id_score_origin_price);
		qlk_id_score_changed_num = getViewById(R.id.qlk_id_score_changed_num);
		qlk_id_score_remain_num = getViewById(R.id.qlk_id_score_remain_num);
		qlk_id_score_sku_layout = getViewById(R.id.qlk_id_score_sku_layout);
		qlk_id_score_want_num = getViewById(R.id.qlk_id_score_want_num);
		qlk_id_score_sub = getViewById(R.id.qlk_id_score_sub);
		qlk_id_score_add = getViewById(R.id.qlk_id_score_add);
		qlk_id_score_webview = getViewById(R.id.qlk_id_score_webview);
		qlk_id_score_phone = getViewById(R.id.qlk_id_score_phone);
		qlk_id_score_bottom_layout = getViewById(R.id.qlk_id_score_bottom_layout);
		qlk_id_score_info_price = getViewById(R.id.qlk_id_score_info_price);
		qlk_id_score_info_num = getViewById(R.id.qlk_id_score_info_num);

		// The WebViewClient is set up before the request starts, so it is already in place when
		// the success handler loads the description URL.
		initWebView();
		requestGoodInfo();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The stored cart count is re-read on every start, so a value written by reqeustCartNum or
		// another screen shows on return; "0" is shown when nothing is stored.
		qlk_id_score_cart_num_textview.setText(MyApplication.base_sp.getString("cart_num", "0"));
	}
	/**
	 * 设置支持js 提高加载速度，加载成功就不执行了,还要设置加载完成后不能获取焦点
	 */
	public void initWebView() {
		WebSettings wSettings = qlk_id_score_webview.getSettings();
		wSettings.setJavaScriptEnabled(true);// 设置支持javascript
		wSettings.setBuiltInZoomControls(true);// 显示缩放按钮
		// A cached copy is used whenever one exists, even if stale, and the network is used only
		// when it does not.
		wSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		qlk_id_score_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView, and returning true stops the system
				// from handing the URL to a browser.
				view.loadUrl(url);
				return true;// 设置webView跳转使用自身，而不启用系统浏览器。
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Focus is allowed only after a page has finished loading.
				qlk_id_score_webview.setFocusable(true);
			}
		});
		// Starts unfocusable so the loading page cannot take focus; onPageFinished turns focus
		// back on.
		qlk_id_score_webview.setFocusable(false);
	}

	/** 请求商品详情 */
	private void requestGoodInfo() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		// The goods id comes from the hosting Activity's intent under ScoresFragment.GOODS_ID;
		// requestAddToCart reads the same extra.
		params.put("goods_id", myGetIntent().getStringExtra(ScoresFragment.GOODS_ID));

		MyConfig.refreshNotNullURL(getActivity(), MyConfig.DETAIL_LIST_SCORE_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.DETAIL_LIST_SCORE_API, params, new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				super.onSuccess(statusCode, headers, content);
				// result and origin_bean are handler fields, read only after super.onSuccess has
				// handled the response.
				if (result) {
					// The response can arrive after the user has left the page, and every step
					// below needs the Activity.
					if (getActivity() != null) {// 等待的过程中，有可能会退出该界面
						// This ScoreBean instance only supplies the key names used to read fields
						// from the JSON beans.
						ScoreBean score_bean_flag = new ScoreBean();
						List<JsonBean> gallery_beans;
						try {
							// Gallery errors are caught on their own so a missing or bad gallery
							// does not stop the labels and options below from filling.
							gallery_beans = origin_bean.getList(score_bean_flag.goods_gallery);
							JsonBean pass_bean = new JsonBean();
							pass_bean.set(ViewPagerFragment.TAG_LIST, gallery_beans);
							// Passes the key name of each image's URL field, not a URL; the click
							// handler below reads images with the same key.
							pass_bean.setString(ViewPagerFragment.TAG_URL, score_bean_flag.thumb_url);
							final ViewPagerFragment viewpager_fragment = new ViewPagerFragment();
							viewpager_fragment.setOnImageClickListener(new ViewPagerFragment.OnImageClickListener() {

								@Override
								public void onImageClickListener(int position) {
									MyApplication.base_logs.shortDebugToast(position + "--position");
									try {
										Intent intent = new Intent(getActivity(), GalleryFileActivity.class);
										// The URL array keeps gallery order, so the pager position
										// passed in matches the index opened by
										// GalleryFileActivity.
										String[] urls = new String[gallery_beans.size()];
										for (int i = 0; i < gallery_beans.size(); i++) {
											JsonBean j = gallery_beans.get(i);
											MyApplication.base_logs.i(getActivity(), gallery_beans.get(i).toString());
											urls[i] = j.getString(score_bean_flag.thumb_url);
										}
										intent.putExtra(MyConfig.GALLERY_URLS, urls);
										intent.putExtra(MyConfig.GALLERY_CURRENT_POSITION, position);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							viewpager_fragment.setData(pass_bean);
							// The pager is placed in the viewpager container, tagged with its
							// class's simple name.
							addChildFragment(R.id.qlk_id_score_viewpager_layout, viewpager_fragment, viewpager_fragment.getClass().getSimpleName());
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						JsonBean goods_bean = origin_bean.getModel(score_bean_flag.goods);
						// 商品剩余数量
						String surplus_number = goods_bean.getString(score_bean_flag.surplus_number);
						// A null or empty stock value becomes 0; any other value must parse as an
						// int.
						if (!"".equals(surplus_number) && surplus_number != null) {
							can_buy_number = Integer.parseInt(goods_bean.getString(score_bean_flag.surplus_number));
						} else {
							can_buy_number = 0;
						}
						// The limit is set to the stock, so the add button's two bounds are the
						// same value here.
						restriction_number = can_buy_number;
						qlk_id_score_want_num.setText("1");
						// A stock of 0 or less disables adding to the cart and hides the exchange
						// button.
						checkRemainingNum(can_buy_number);
						goods_name = goods_bean.getString(score_bean_flag.goods_name);
						qlk_id_score_name_layout.setText(goods_name);
						// The advert line is hidden when its text is null or empty rather than
						// shown blank.
						if (goods_bean.getString(score_bean_flag.adstr) != null && !"".equals(goods_bean.getString(score_bean_flag.adstr))) {
							qlk_id_score_adstr_layout.setText(goods_bean.getString(score_bean_flag.adstr));
						} else {
							qlk_id_score_adstr_layout.setVisibility(View.GONE);
						}
						// Kept as the raw string; isScoreEnough parses it as a long each time.
						per_need_score = goods_bean.getString(score_bean_flag.exchange_integral);
						qlk_id_score_need_score.setText(per_need_score);
						qlk_id_score_origin_price.setText("市场价 :￥" + goods_bean.getString(score_bean_flag.market_price));
						// Draws the market price struck through.
						qlk_id_score_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						// 已兑换数量
						qlk_id_score_changed_num.setText(goods_bean.getString(score_bean_flag.exchange_number) + "件");

						qlk_id_score_info_price.setVisibility(View.VISIBLE);
						// The desc field holds a URL, which is loaded into the WebView through the
						// client set in initWebView.
						qlk_id_score_webview.loadUrl(goods_bean.getString(score_bean_flag.desc));
						qlk_id_score_bottom_layout.setVisibility(View.VISIBLE);
						List<JsonBean> sku_beans = null;
						try {
							// 获取商品规格列表
							sku_beans = origin_bean.getList(score_bean_flag.sku_attrs);
						} catch (Exception e) {
							// With no readable spec list, sku_attr_ids is cleared and listener_map
							// stays null, so the cart request skips the option check and sends
							// empty spec strings.
							sku_attr_ids = "";
							return;
						}
						// Insertion order is kept, so item ids built from the selections later
						// follow the same group order as sku_attr_ids.
						listener_map = new LinkedHashMap<MyListener, List<JsonBean>>(5);// 页面展示的有多少组属性
						for (JsonBean sku_bean : sku_beans) {// 循环属性，一个/组
							TextView textview = new TextView(getActivity());// 名称
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(getActivity(), 20));
							ll.setMargins(ImageUtil.dip2px(getActivity(), 10), ImageUtil.dip2px(getActivity(), 6), 0, 0);
							textview.setTextSize(15);
							textview.setLayoutParams(ll);
							textview.setTextColor(Color.BLACK);
							// Each group appends its attribute id and a comma; the trailing comma
							// is removed after the loop.
							sku_attr_ids += sku_bean.getString(score_bean_flag.sku_attr_ids) + ",";
							textview.setText(sku_bean.getString(score_bean_flag.cat_sku_name));
							qlk_id_score_sku_layout.addView(textview);

							GridViewForIn gridview = new GridViewForIn(getActivity());// 属性
							setGridViewStyle(gridview, false);
							List<JsonBean> list = sku_bean.getList(score_bean_flag.sku_items);
							int length = 0;
							// Finds the longest trimmed option text to pick the column count
							// below.
							for (JsonBean item : list) {// 找出最长的属性名称的长度，根据该长度确定gridview每行的个数
								int temp = item.getString(score_bean_flag.item_value).trim().length();
								if (temp > length) {
									length = temp;
								}
							}
							// For example longest text 6 gives 3 columns, 9 gives 2, 12 gives 1,
							// and 4 or fewer gives 4.
							if (length >= 5 && length <= 7) {
								gridview.setNumColumns(3);
							} else if (length >= 8 && length <= 10) {
								gridview.setNumColumns(2);
							} else if (length >= 11) {
								gridview.setNumColumns(1);
							} else {
								gridview.setNumColumns(4);
							}
							int padding = ImageUtil.dip2px(getActivity(), 6);
							gridview.setPadding(padding, padding, padding, padding);
							gridview.setVerticalSpacing(ImageUtil.dip2px(getActivity(), 6));
							gridview.setHorizontalSpacing(ImageUtil.dip2px(getActivity(), 6));
							// One listener per grid keeps each group's selection separate from the
							// others.
							MyListener listener = new MyListener();
							gridview.setOnItemClickListener(listener);
							List<JsonBean> items_bean = sku_bean.getList(score_bean_flag.sku_items);
							// The listener is the key, so each group's selected position is looked
							// up against that group's own items.
							listener_map.put(listener, items_bean);
							ScoreAdapter adapter = new ScoreAdapter(getActivity(), items_bean, null, null);
							gridview.setAdapter(adapter);
							qlk_id_score_sku_layout.addView(gridview);
						}
						// Strips the trailing comma, so "12,15," becomes "12,15"; with no groups
						// the string is empty, lastIndexOf gives -1, and the result stays empty.
						int position = sku_attr_ids.lastIndexOf(",");
						if (position < 1) {
							sku_attr_ids = "";
						} else {
							sku_attr_ids = sku_attr_ids.substring(0, position);
						}
					}
				}
			}
		});
	}

	/**
	 * 检查剩余商品数量
	 * 
	 * @param remainingNum
	 */
	public void checkRemainingNum(int remainingNum) {
		// Zero or negative stock is clamped to 0, the cart button is greyed, disabled and widened
		// to weight 4 with a sold-out text, and the exchange button is hidden.
		if (remainingNum <= 0) {
			can_buy_number = 0;
			MyApplication.base_logs.i("System.out", "checkRemainingNum(0)");
			qlk_id_score_addtocart_button.setBackgroundColor(Color.LTGRAY);// BuyButtonOffColor
			qlk_id_score_addtocart_button.setEnabled(false);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) qlk_id_score_addtocart_button.getLayoutParams();
			ll.weight = 4;
			qlk_id_score_addtocart_button.setLayoutParams(ll);
			qlk_id_score_addtocart_button.setText("商品已兑完,暂不能兑换");
			// 隐藏立即兑换
			setViewGone(false, qlk_id_score_buy_rightnow_button);
		} else {
			MyApplication.base_logs.i("System.out", "checkRemainingNum(>0)");
			// With stock left the cart button is orange, enabled and back at weight 2, and the
			// exchange button is shown.
			qlk_id_score_addtocart_button.setBackgroundColor(0xFFFF7D00);
			qlk_id_score_addtocart_button.setEnabled(true);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) qlk_id_score_addtocart_button.getLayoutParams();
			ll.weight = 2;
			qlk_id_score_addtocart_button.setLayoutParams(ll);
			qlk_id_score_addtocart_button.setText("加入购物车");
			// 显示立即兑换
			setViewGone(true, qlk_id_score_buy_rightnow_button);
		}
		// Shows the clamped can_buy_number rather than the argument, so an argument of -3 shows 0.
		qlk_id_score_remain_num.setText("剩余 : " + can_buy_number + "件");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qlk_id_score_cart_layout:// 进入购物车
			intoCartList();
			break;
		case R.id.qlk_id_score_addtocart_button:// 加入购物车
			// Points are checked before the flag is set, so a refused tap never changes
			// is_buy_right_now.
			if (!isScoreEnough()) {
				MyApplication.base_logs.shortToast("积分不足");
			} else {
				is_buy_right_now = false;
				getSelectedItemsAndAddToCart();
			}
			break;
		case R.id.qlk_id_score_buy_rightnow_button:// 立即兑换
			if (!isScoreEnough()) {
				MyApplication.base_logs.shortToast("积分不足");
			} else {
				is_buy_right_now = true;
				getSelectedItemsAndAddToCart();
			}
			break;
		case R.id.qlk_id_score_sub:// 减
			// The label is the source of the quantity; for example at 1, subtracting gives 0, a
			// toast shows and the value stays 1.
			String buy_num = (Integer.parseInt(qlk_id_score_want_num.getText().toString()) - 1) + "";
			if (Integer.parseInt(buy_num) <= 0) { // 当小于0时
				MyApplication.base_logs.shortToast("最少兑换一件");
				return;
			}
			qlk_id_score_want_num.setText(buy_num);
			// The label and goods_number_wanted are updated together, because isScoreEnough and
			// the cart request read the field, not the label.
			goods_number_wanted = buy_num;
			break;
		case R.id.qlk_id_score_add:// 加
			String buy_num_2 = (Integer.parseInt(qlk_id_score_want_num.getText().toString()) + 1) + "";
			// For example with 3 left and 3 shown, adding gives 4, which exceeds the stock, so a
			// toast shows and the value stays 3.
			if (Integer.parseInt(buy_num_2) > can_buy_number || Integer.parseInt(buy_num_2) > restriction_number) {
				MyApplication.base_logs.shortToast("您购买的数量超过了限制");
				return;
			}
			qlk_id_score_want_num.setText(buy_num_2);
			goods_number_wanted = buy_num_2;
			break;
		case R.id.qlk_id_score_phone:// 联系客服
			Intent intent = new Intent();
			// ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
			// permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 进入购物车 */
	public void intoCartList() {
		// When the application reports a CartActivity already open, this screen is finished to
		// return to it instead of starting a second one.
		if (getBaseFragmentActivity().getMyApplication().isActivityExist(CartActivity.class)) {
			finish();
		} else {
			myStartActivity(new Intent(getActivity(), CartActivity.class));
		}
	}

	/** 积分是否足够 */
	public boolean isScoreEnough() {
		// For example 3 items at 200 points need 600; with 500 points the result is false.
		int wanted_num = Integer.parseInt(goods_number_wanted);
		Long per_need_score_num = Long.parseLong(per_need_score);
		// The int quantity times the unboxed Long is a long product, compared with the user's
		// points parsed from a string.
		return (wanted_num * per_need_score_num) <= Long.parseLong(getUserPoints());
	}

	/** 点击购买按钮时，将获取用户选择的属性sku_items,并且拼接,并判断是否选择了所有item， */
	private boolean getSelectedItemsAndAddToCart() {
		// Cleared first so ids from an earlier attempt cannot carry over.
		sku_items = "";
		// A selection is required only when the item has spec groups and grids were built for
		// them.
		if (sku_attr_ids != null && !"".equals(sku_attr_ids) && listener_map != null && listener_map.size() > 0) {
			ScoreBean score_bean_flag = new ScoreBean();
			for (Map.Entry<MyListener, List<JsonBean>> entry : listener_map.entrySet()) {
				int selected = entry.getKey().getLast_selected_position();
				// -1 means this group was never tapped; the first such group stops the request
				// with a toast and returns false.
				if (selected == -1) {// 说明该属性没有被点击过
					MyApplication.base_logs.shortToast("请选择商品属性");
					return false;
				}
				// Appends the chosen item's id; for example picks with ids 7 and 31 give "7,31"
				// after the trailing comma is removed.
				sku_items += entry.getValue().get(selected).getInt(score_bean_flag.item_id) + ",";
			}
			sku_items = sku_items.substring(0, sku_items.lastIndexOf(","));
		}
		requestAddToCart();
		return true;
	}

	/**
	 * 请求加入购物车
	 */
	private void requestAddToCart() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		// The activity id is sent empty, and the two flags below are fixed values for this score
		// item.
		params.put("activity_id", "");
		params.put("sku_attr_ids", sku_attr_ids);
		params.put("goods_id", myGetIntent().getStringExtra(ScoresFragment.GOODS_ID));
		params.put("sku_items", sku_items);
		params.put("goods_number", goods_number_wanted);
		params.put("is_score_goods", "1");
		params.put("goods_type", "9");
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.SHOPCART_ADD_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.SHOPCART_ADD_API, params, new MyHttpResponseHandler(null) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				super.onSuccess(statusCode, headers, content);
				if (result) {
					// The add-to-cart path refreshes the cart count, broadcasts the change and
					// shows a toast; the exchange path broadcasts and goes to the cart.
					if (!is_buy_right_now) {
						reqeustCartNum();
						mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY,
								CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED);
						MyApplication.base_logs.shortToast("添加购物车成功，快去看看吧");
						// The flag is cleared after each successful response so the next tap
						// starts from false.
						is_buy_right_now = false;
					} else {
						is_buy_right_now = false;
						mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY,
								CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED);
						intoCartList();
					}
				}
			}
		});
	}

	/**
	 * 请求购物车 项数。
	 */
	public void reqeustCartNum() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId());
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.LOGIN_REFRESH_API);
		// The cart count is read from the login refresh response, not from a cart endpoint.
		MyHttpAsyn.post(true, false, getActivity(), MyConfig.LOGIN_REFRESH_API, params, new MyHttpResponseHandler(null) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				super.onSuccess(statusCode, headers, content);
				if (result) {
					LoginBean flag = new LoginBean();
					// Stored under "cart_num", the same key onStart reads, so the count survives
					// returning to this screen.
					MyApplication.base_sp.putString("cart_num", origin_bean.getString(flag.cart_goods_num));
					// Tells the main screen to update its cart hint, then updates this page's own
					// label.
					mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
					qlk_id_score_cart_num_textview.setText(origin_bean.getString(flag.cart_goods_num));
				}
			}
		});
	}

	@Override
	public void noNetRefresh() {
		// Re-runs the detail request when the page retries after a network failure.
		requestGoodInfo();
	}

	/***
	 * 当详情界面设置属性时，可选属性的点击事件。
	 */
	public class MyListener implements AdapterView.OnItemClickListener {
		/** 上次被点击的位置 */
		private int last_selected_position = -1;

		/** 获取上次被点击的位置 */
		public int getLast_selected_position() {
			return last_selected_position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the already selected position does nothing; otherwise the old cell is reset
			// and the new one highlighted.
			if (last_selected_position != position) {
				if (last_selected_position != -1) {
					// The adapter position is used as the child index, and the cell's ViewHolder
					// is read from its tag.
					LinearLayout l = (LinearLayout) parent.getChildAt(last_selected_position);
					ScoreAdapter.ViewHolder holder = (ScoreAdapter.ViewHolder) l.getTag();
					holder.qlk_id_score_sku_textview.setBackgroundResource(R.drawable.qlk_d_good_sku_btn_n);
				}
				LinearLayout l = (LinearLayout) parent.getChildAt(position);
				ScoreAdapter.ViewHolder holder = (ScoreAdapter.ViewHolder) l.getTag();
				holder.qlk_id_score_sku_textview.setBackgroundResource(R.drawable.qlk_d_good_sku_btn_s);
				// Recorded so getSelectedItemsAndAddToCart can map it back to the group's item
				// list.
				last_selected_position = position;
			}
		}
	}

	/***
	 * 生成分享描述
	 * 
	 * @return
	 */
	public String getShareDesc() {
		// Returns wx_content when it is set; otherwise the fixed text, which is also stored in
		// share_desc.
		if (wx_content != null) {
			return wx_content;
		} else {
			share_desc = "示例 品质";
			return share_desc;
		}
	}

	/***
	 * 生成分享的logo
	 * 
	 * @return
	 */
	public String getShareLogo() {
		// URLUtil.isValidUrl returns false for null, so an unset wx_logo falls back to share_logo.
		return URLUtil.isValidUrl(wx_logo) ? wx_logo : share_logo;
	}

	/***
	 * 生成分享的标题
	 * 
	 * @return
	 */
	public String getShareTitle() {
		// The fallback title is stored in wx_title, so later calls return it directly.
		if (wx_title != null) {
			return wx_title;
		} else {
			wx_title = "示例网上药店";
			return wx_title;
		}
	}

}
