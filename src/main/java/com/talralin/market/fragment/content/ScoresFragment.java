/*
 * Shows a paged grid of goods from the scores API, sorted by one of three tabs in a
 * MoveBlockFragment: default, points ("积分") or hot. Every tab click, page request and no-network
 * retry goes through requestDataForGridView. That method records the sort key and order so later
 * pages repeat the same query. A response for page 1 replaces the accumulated beans, later pages
 * append to them, and the total count sets base_totalPage. Tapping a cell opens ScoreActivity with
 * that goods id.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.ScoreActivity;
import com.talralin.market.adapter.ScoresAdapter;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.ScoresBean;
import com.talralin.market.fragment.view.MoveBlockFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;

import java.util.List;

import org.apache.http.Header;

public class ScoresFragment extends BaseAbsListFragment<GridView> {
	public static String DEFAULT_SORT="默认";
	public static String HOT_SORT="热门";
	public static String GOODS_ID="goods_id";
	/**
	 * The last sort key and order sent. requestForPage and noNetRefresh reuse them so paging and
	 * retries keep the chosen sort.
	 */
	private String current_sort;
	private String current_sort_desc;
	/**
	 * Server-side values for the "sort" parameter. Tab positions 0, 1 and 2 map to defaults,
	 * integral and hot.
	 */
	private String SORT_DEFAULTS="defaults";
	private String SORT_HOT="hot";
	private String SORT_INTEGRAL="integral";
	private MoveBlockFragment move_fragment;
	private ScoresAdapter qlk_goods_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_score_store);
	}

	@Override
	public void initWidget() {
		base_refresh_abs_listview = getViewById(R.id.qlk_id_score_gridview);
		base_abs_listview = base_refresh_abs_listview.getRefreshableView();
		this.initList(base_abs_listview, base_refresh_abs_listview, 0, true, true);
		// One ScrollListener is shared by the grid and the adapter, so the adapter's image loading
		// sees the grid's scroll events.
		ScrollListener listener=new ScrollListener();
		base_abs_listview.setOnScrollListener(listener);
		qlk_goods_adapter=new ScoresAdapter(getActivity(), null, MyApplication.base_imageloader,listener);
		base_abs_listview.setAdapter(qlk_goods_adapter);
		move_fragment=new MoveBlockFragment();
		move_fragment.setDrawable(R.drawable.goods_down,R.drawable.goods_up);
		// Tab order here fixes the positions handled in listener(). Index 0 is selected first,
		// matching the SORT_DEFAULTS page 1 request below.
		move_fragment.setContents(new String[]{DEFAULT_SORT,"积分",HOT_SORT},0f, true);
		move_fragment.setInitSelected(0);
		addChildFragment(R.id.qlk_id_scores_sort_layout, move_fragment, move_fragment.getClass().getSimpleName());
		this.requestDataForGridView(SORT_DEFAULTS,1, null);
	}

	@Override
	public void listener() {
		move_fragment.setOnClickMoveListener(new MoveBlockFragment.OnClickMoveListener() {
			
			@Override
			public void onClickMoveListener(int position) {
				switch (position) {
				case 0:
					requestDataForGridView(SORT_DEFAULTS,1,null);
					break;
				case 1:
					// The points tab sends order "1" when the block's arrow is in its down state
					// and "0" otherwise. Other sorts send no order.
					if(move_fragment.is_current_down){
						//降序
						requestDataForGridView(SORT_INTEGRAL,1,"1");
					}else{
						requestDataForGridView(SORT_INTEGRAL,1,"0");
					}
					break;
				case 2:
					requestDataForGridView(SORT_HOT,1,null);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
	private void requestDataForGridView(String sort,int page,final String sort_desc) {
		// base_currentPage is set before the request goes out, so onSuccess decides between
		// clearing and appending based on the latest request.
		base_currentPage=page;
		current_sort=sort;
		current_sort_desc=sort_desc;
		final RequestParams params = new RequestParams();
		params.put("page", ""+page);
		params.put("page_size",""+PER_PAGE_NUM);
		params.put("user_id", getUserId());
		params.put("sort", sort);
		// "order" is only added for a non-null sort_desc, which only the points tab passes.
		if(sort_desc!=null){
			params.put("order",sort_desc);
		}
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.SCORES_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.SCORES_API, params, new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				super.onSuccess(statusCode, headers, bytes);
				// Acts only when the handler's result flag is true and isBottom() is false.
				// Otherwise the existing list is left as is.
				if (result&&!isBottom()) {
					MyApplication.base_logs.i("System.out", "base_currentPage--"+base_currentPage);
					if (base_currentPage==1) {
						base_all_beans.clear();
					}
					final ScoresBean scores_bean_flag=new ScoresBean();
					int totalnum=Integer.parseInt(origin_bean.getString(scores_bean_flag.total));
					// Ceiling division of the total by the page size. For example, with a page
					// size of 10 a total of 25 gives 2 with remainder 5, so 3 pages, while a total
					// of 20 gives exactly 2.
					base_totalPage=totalnum%BaseAbsListFragment.PER_PAGE_NUM==0?totalnum/BaseAbsListFragment.PER_PAGE_NUM:totalnum/BaseAbsListFragment.PER_PAGE_NUM+1;
					List<JsonBean> beans = origin_bean.getList(scores_bean_flag.goods);
					base_all_beans.addAll(beans);
					qlk_goods_adapter.update(base_all_beans);
					qlk_goods_adapter.notifyDataSetChanged();
					// Passes the accumulated count, not just this page's, when choosing the
					// empty-result background with its "no matching goods" text.
					whichShowBackgroundWhenZero(base_all_beans.size(),R.id.qlk_id_list_backgrond,R.drawable.qlk_d_search_zero_bg,base_abs_listview,"抱歉，没有符合条件的商品");
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the pull-to-refresh state always ends.
				completeRefresh();
			}
		});
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ScoresBean scores_bean_flag=new ScoresBean();
		Intent intent=new Intent(getActivity(), ScoreActivity.class);
		JsonBean bean=(JsonBean)parent.getItemAtPosition(position);
		// The id is read with the key held by a ScoresBean instance and sent under GOODS_ID.
		intent.putExtra(GOODS_ID, bean.getString(scores_bean_flag.goods_id));
		startActivity(intent);
	}

	@Override
	public void requestForPage(int currentPage) {
		requestDataForGridView(current_sort,currentPage,current_sort_desc);
	}

	@Override
	public void noNetRefresh() {  
		 requestDataForGridView(current_sort,base_currentPage,current_sort_desc);
	}

}
