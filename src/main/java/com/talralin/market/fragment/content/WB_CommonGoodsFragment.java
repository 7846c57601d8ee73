/*
 * Shows a paged, pull-to-refresh grid of goods fetched from a URL passed in the host intent, with
 * extra request parameters from two parallel key and value arrays and an optional search keyword.
 * A MoveBlockFragment sort bar picks the sort field and direction; each sort change reloads page
 * 1, and paging or no-network refresh reuse the last sort stored by requestDataForGridView. A
 * tapped item opens CommonGoodActivity with a detail URL and ids chosen by which list URL this
 * grid shows. Share text, logo and title from the response are exposed through getters with
 * string-resource fallbacks.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.SearchActivity;
import com.talralin.market.adapter.WB_CommonGoodsAdapter;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.view.MoveBlockFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

import org.apache.http.Header;

/**
 * 描述 : 品牌商品fragment
 */
public class WB_CommonGoodsFragment extends BaseAbsListFragment<GridView> {

	/**
	 * Intent extra names read in initWidget and onItemClick; REQUEST_KEY and REQUEST_VALUE hold
	 * parallel String arrays.
	 */
	public static String GOODS_URL = "goodsUrl";
	public static String REQUEST_KEY = "requestKey";
	public static String REQUEST_VALUE = "requestValue";
	public static String IS_BRAND_SPECIAL = "isBrandSpecial";

	private WB_CommonGoodsAdapter qlk_goods_adapter;

	private MoveBlockFragment move_fragment;
	private String goodsUrl;
	/**
	 * One params object is reused by every request; later puts overwrite keys with the same name,
	 * so the intent's extra parameters stay attached to every page.
	 */
	private RequestParams params;
	private String current_sort;
	private String current_sort_desc;

	String keywords;
	String share_desc = "", share_logo = MyConfig.WX_LOGO, wx_title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_goods_store2);
	}

	@Override
	public void initWidget() {
		goodsUrl = myGetIntent().getStringExtra(GOODS_URL);
		String request_key[] = myGetIntent().getStringArrayExtra(REQUEST_KEY);
		String request_value[] = myGetIntent().getStringArrayExtra(REQUEST_VALUE);
		keywords = myGetIntent().getStringExtra(SearchActivity.KEY_WORD);

		params = new RequestParams();
		// Keys and values pair up by index, and the loop runs over request_key.length, so
		// request_value must have at least as many entries.
		if (request_key != null && request_value != null) {
			for (int i = 0; i < request_key.length; i++) {
				params.put(request_key[i], request_value[i]);
			}
		}
		base_refresh_abs_listview = getViewById(R.id.qlk_id_goods_gridview);
		base_abs_listview = base_refresh_abs_listview.getRefreshableView();
		initList(base_abs_listview, base_refresh_abs_listview, 0, true, true);
		ScrollListener listener = new ScrollListener();
		base_abs_listview.setOnScrollListener(listener);
		qlk_goods_adapter = new WB_CommonGoodsAdapter(getActivity(), null, MyApplication.base_imageloader, listener);
		base_abs_listview.setAdapter(qlk_goods_adapter);
		move_fragment = new MoveBlockFragment();
		move_fragment.setDrawable(R.drawable.goods_down, R.drawable.goods_up);
		// Search mode offers default, price and sales tabs with the first selected; otherwise
		// price, discount and sales with sales selected, matching the initial requests below.
		if (keywords != null && !"".equals(keywords)) {
			move_fragment.setContents(new String[] { "默认", "价格", "销量" }, 0f, true);
			move_fragment.setInitSelected(0);
		} else {
			move_fragment.setContents(new String[] { "价格", "折扣", "销量" }, 0f, true);
			move_fragment.setInitSelected(2);
		}

		// 添加需要GridView排序的Fragment
		addChildFragment(R.id.qlk_id_goods_sort_layout, move_fragment, move_fragment.getClass().getSimpleName());

		/** 分页请求数据 **/
		if (keywords != null && !"".equals(keywords)) {
			// Initial load: a keyword gives "best" ascending, any other case "sale_number"
			// ascending, both from page 1.
			requestDataForGridView("best", 1, "asc");
		} else {
			requestDataForGridView("sale_number", 1, "asc");
		}
	}

	@Override
	public void listener() {// 为GridView排序监听
		move_fragment.setOnClickMoveListener(new MoveBlockFragment.OnClickMoveListener() {

			@Override
			public void onClickMoveListener(int position) {
				// Maps the tab index to a sort field: with a keyword 0, 1, 2 give best, buy_price,
				// sale_number; without one they give buy_price, discount, sale_number.
				if (position == 0) {
					if (keywords != null && !"".equals(keywords)) {
						request("best");
					} else {
						request("buy_price");
					}
				} else if (position == 1) {
					if (keywords != null && !"".equals(keywords)) {
						request("buy_price");
					} else {
						request("discount");
					}
				} else if (position == 2) {
					request("sale_number");
				}
			}
		});
	}

	/**
	 * 描述 : 请求网络数据
	 * 
	 * @param sort
	 *            : 排序参数
	 */
	public void request(String sort) {
		// When the sort bar's arrow points down the order is descending, except "best", which is
		// always ascending; example: buy_price with the arrow down requests "desc".
		if (move_fragment.is_current_down) {
			if ("best".equals(sort)) {
				requestDataForGridView(sort, 1, "asc");
			} else {
				requestDataForGridView(sort, 1, "desc");
			}
		} else {
			requestDataForGridView(sort, 1, "asc");
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Stores sort and direction so requestForPage and noNetRefresh can repeat them for another
	 * page.
	 */
	private void requestDataForGridView(String sort_order, final int page, String sort_desc) {
		base_currentPage = page;// 当前页数
		current_sort = sort_order;
		current_sort_desc = sort_desc;
		// The page-size parameter is named "pagesize" when a keyword is present and "page_size"
		// otherwise.
		if (keywords != null) {
			params.put(SearchActivity.KEY_WORD, keywords);
			params.put("pagesize", PER_PAGE_NUM + "");
		} else {
			params.put("page_size", PER_PAGE_NUM + "");
		}
		params.put("sort_order", sort_order);
		params.put("sort_desc", sort_desc);
		params.put("page", page + "");
		MyHttpAsyn.get(true, getActivity(), goodsUrl, params, new MyHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (result) {
					// 判断是不是已经是在底部了
					if (isBottom()) {
						return;
					}
					// Page 1 replaces the list; later pages append to it.
					if (base_currentPage == 1) {// 请求第一页时清空旧数据
						base_all_beans.clear();// 清空数据
					}

					// Share data is replaced only when the response contains a sharedata model;
					// otherwise the earlier values remain.
					JsonBean wx_jsonBean = origin_bean.getModel("sharedata");
					if (wx_jsonBean != null) {
						share_desc = origin_bean.getModel("sharedata").getString("wx_content");
						share_logo = origin_bean.getModel("sharedata").getString("wx_logo");
						wx_title = origin_bean.getModel("sharedata").getString("wx_title");
					}
					// A total that is not a numeric string makes Integer.parseInt throw
					// NumberFormatException.
					int totalnum = Integer.parseInt(origin_bean.getModel("goods").getString("total"));
					// Ceiling division: if PER_PAGE_NUM were 20, a total of 45 gives 45 / 20 + 1 =
					// 3 pages, and a total of 40 gives exactly 2.
					base_totalPage = totalnum % PER_PAGE_NUM == 0 ? totalnum / PER_PAGE_NUM : totalnum / PER_PAGE_NUM + 1;
					List<JsonBean> beans = origin_bean.getModel("goods").getList("list");
					base_all_beans.addAll(beans);
					qlk_goods_adapter.update(base_all_beans);
					qlk_goods_adapter.notifyDataSetChanged();
					//如果数据为零的话
					whichShowBackgroundWhenZero(base_all_beans.size(),R.id.qlk_id_list_backgrond, R.drawable.qlk_d_search_zero_bg, base_abs_listview
							, "抱歉，没有符合条件的商品");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh state once the request has finished, whether or not
				// data was applied.
				completeRefresh();
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击商品跳转
		Intent intent = new Intent(getActivity(), CommonGoodActivity.class);
		JsonBean bean = (JsonBean) parent.getItemAtPosition(position);
		String share_key[] = new String[2];
		String share_value[] = new String[2];
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.SPECIAL_LIST_API);
		// The list URL decides the id key and detail URL: special lists use activity_id,
		// department and body lists use disease_id, brand lists use manage_id.
		if (MyConfig.SPECIAL_LIST_API.equals(goodsUrl) || MyConfig.SPECIAL_LISTS_API.equals(goodsUrl)) {
			share_key[0] = "activity_id";
			intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_SPECIAL);
		} else if (MyConfig.DEPT_LIST_API.equals(goodsUrl)) {
			share_key[0] = "disease_id";
			intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_DEPT);
		} else if (MyConfig.BODY_LIST_API.equals(goodsUrl)) {
			share_key[0] = "disease_id";
			intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_BODY);
		} else if (MyConfig.BRAND_LIST_API.equals(goodsUrl)) {
			share_key[0] = "manage_id";
			intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_BRAND);
		} else if (MyConfig.SEARCH_LIST_RESULT_API.equals(goodsUrl)) {
			share_key = new String[1];
			share_value = new String[1];
			share_key[0] = "goods_id";
			share_value[0] = bean.getString("goods_id");
			intent.putExtra(CommonGoodActivity.REQUEST_KEY, share_key);
			intent.putExtra(CommonGoodActivity.REQUEST_VALUE, share_value);
			intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_GOODS);
			startActivity(intent);
			return;
		}
		// For special lists the first id comes from the tapped item; otherwise it is the first
		// value this grid was opened with. Example: a brand list opened with {"12"} and an item
		// with goods_id "300" sends keys {manage_id, goods_id} and values {"12", "300"}.
		share_value[0] = "activity_id".equals(share_key[0]) ? bean.getString("activity_id") : myGetIntent().getStringArrayExtra(REQUEST_VALUE)[0];
		share_key[1] = "goods_id";
		share_value[1] = bean.getString("goods_id");

		intent.putExtra(CommonGoodActivity.REQUEST_KEY, share_key);
		intent.putExtra(CommonGoodActivity.REQUEST_VALUE, share_value);
		startActivity(intent);
	}

	@Override
	public void requestForPage(int currentPage) {
		// Keeps the last sort field and direction while loading another page.
		requestDataForGridView(current_sort, currentPage, current_sort_desc);
	}

	@Override
	public void noNetRefresh() {
		// Reloads from page 1 with the last sort.
		requestDataForGridView(current_sort, 1, current_sort_desc);
	}

	public String getShareDesc() {
		// Falls back to the wx_content string resource when no share description arrived, and
		// caches it in the field.
		if (!TextUtils.isEmpty(share_desc)) {
			return share_desc;
		} else {
			share_desc = getString(R.string.wx_content);
			return share_desc;
		}
	}

	/**
	 * MyConfig.WX_LOGO unless a response supplied wx_logo.
	 */
	public String getShareLogo() {
		return share_logo;
	}

	public String getShareTitle() {
		if (!TextUtils.isEmpty(wx_title)) {
			return wx_title;
		}
		// Same fallback as getShareDesc, using the wx_title string resource.
		return wx_title = getString(R.string.wx_title);
	}

}
