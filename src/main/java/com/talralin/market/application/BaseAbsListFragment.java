/*
 * Wires a pull-to-refresh list to page-numbered loading: pulling down asks the subclass for page
 * 1, pulling up asks for the page after base_currentPage. Nothing here advances base_currentPage
 * or sets base_totalPage, so the subclass does that from its responses inside requestForPage, and
 * calls completeRefresh to end the spinner.
 */
package com.talralin.market.application;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.talralin.market.bean.JsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可下拉刷新、上拉加载分页的列表Fragment
 * 下拉请求第1页，上拉请求 base_currentPage+1 页，子类实现 requestForPage
 */
public abstract class BaseAbsListFragment<T extends AbsListView> extends BaseFragment implements AdapterView.OnItemClickListener {

	/** 每页条数 */
	public static final int PER_PAGE_NUM = 10;

	public PullToRefreshAdapterViewBase<T> base_refresh_abs_listview;
	public T base_abs_listview;
	public int base_currentPage = 1;
	/** 0 表示还未取得总页数 */
	public int base_totalPage = 0;
	public List<JsonBean> base_all_beans = new ArrayList<JsonBean>();

	public abstract void requestForPage(int currentPage);

	public void initList(T list, PullToRefreshAdapterViewBase<T> refresh_list, int divider_dp, boolean pull_down, boolean pull_up) {
		// Divider styling applies only to a ListView, with the scroll bar turned off; a GridView
		// or other AbsListView keeps its own look.
		if (list instanceof ListView) {
			setListViewStyle((ListView) list, divider_dp, false);
		}
		list.setOnItemClickListener(this);
		if (pull_down && pull_up) {
			refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (pull_down) {
			refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (pull_up) {
			refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<T>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
				requestForPage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
				// Uses base_currentPage as it stands, so with base_currentPage 2 the request is
				// for page 3; the counter itself is not changed here.
				requestForPage(base_currentPage + 1);
			}
		});
	}

	public void completeRefresh() {
		// Needs base_refresh_abs_listview to have been assigned by the subclass, since initList
		// only receives the view as a parameter.
		base_refresh_abs_listview.onRefreshComplete();
	}

	/** 请求的页已超过最后一页 */
	public boolean isBottom() {
		// With base_totalPage 3 and base_currentPage 4 this shows the toast and returns true;
		// while base_totalPage is still 0 it always returns false.
		if (base_totalPage != 0 && base_currentPage > base_totalPage) {
			MyApplication.base_logs.shortToast("已经是最后一页了");
			return true;
		}
		return false;
	}
}
