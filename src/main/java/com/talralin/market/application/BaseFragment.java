package com.talralin.market.application;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.http.MyNetResult;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.ImageUtil;

/**
 * 所有Fragment的基类
 * onCreateView 中 return init(inflater, layout)，init 会依次调用 initWidget()、listener()
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, MyNetResult {

	/** 本Fragment的根视图 */
	public ViewGroup mContainer;
	private View root;

	public abstract void initWidget();

	public abstract void listener();

	public View init(LayoutInflater inflater, int layout) {
		// 带一个父布局解析, 保留根布局的宽高 (如标题栏的 48dp)
		root = inflater.inflate(layout, new FrameLayout(inflater.getContext()), false);
		if (root instanceof ViewGroup) {
			mContainer = (ViewGroup) root;
		}
		initWidget();
		listener();
		return root;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int id) {
		return (T) root.findViewById(id);
	}

	/** 网络失败：在Activity的body中显示无网络界面，刷新时回调本Fragment的noNetRefresh() */
	@Override
	public void netFail() {
		BaseActivity activity = getBaseFragmentActivity();
		if (activity != null) {
			activity.showNoNetFragment(this);
		}
	}

	@Override
	public void netSuccess() {
		BaseActivity activity = getBaseFragmentActivity();
		if (activity != null) {
			activity.hideNoNetFragment(this);
		}
	}

	public BaseActivity getBaseFragmentActivity() {
		return (BaseActivity) getActivity();
	}

	public void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void setViewGone(boolean show, View view) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setViewVisible(boolean show, View view) {
		view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void addChildFragment(int containerId, Fragment fragment, String tag) {
		getChildFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
	}

	public Intent myGetIntent() {
		return getActivity().getIntent();
	}

	public void myStartActivity(Intent intent) {
		startActivity(intent);
	}

	/** 结果回到本Fragment的 onActivityResult */
	public void myStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	public void myRegisterReceiver(int priority, String action, BroadcastReceiver receiver) {
		if (receiver instanceof CartSocreOrderReceiver) {
			((CartSocreOrderReceiver) receiver).setOwner(this);
		}
		IntentFilter filter = new IntentFilter(action);
		filter.setPriority(priority);
		getActivity().registerReceiver(receiver, filter);
	}

	public void myUnregisterReceiver(BroadcastReceiver receiver) {
		getActivity().unregisterReceiver(receiver);
	}

	public void mySendBroadcastReceiver(String action, String key, String value) {
		mySendBroadcastReceiver(action, new String[] { key }, new String[] { value });
	}

	/** keys 与 values 一一对应放入 extras */
	public void mySendBroadcastReceiver(String action, String[] keys, String[] values) {
		Intent intent = new Intent(action);
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], values[i]);
		}
		getActivity().sendBroadcast(intent);
	}

	public String getUserId() {
		return MyApplication.base_sp.getString("user_id");
	}

	public String getUserName() {
		return MyApplication.base_sp.getString("user_name");
	}

	public String getUserPoints() {
		return MyApplication.base_sp.getString("points");
	}

	/**
	 * @param divider_dp 行间距（dp），0 为无分割线
	 * @param show_scroll_bar 是否显示滚动条
	 */
	public void setListViewStyle(ListView listview, int divider_dp, boolean show_scroll_bar) {
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.framework_divider)));
		listview.setDividerHeight(ImageUtil.dip2px(getActivity(), divider_dp));
		listview.setVerticalScrollBarEnabled(show_scroll_bar);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setListViewStyle(ListView listview, boolean show_scroll_bar) {
		setListViewStyle(listview, 0, show_scroll_bar);
	}

	public void setGridViewStyle(GridView gridview, boolean show_scroll_bar) {
		gridview.setVerticalScrollBarEnabled(show_scroll_bar);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 列表为空时显示背景视图 bg_view_id（背景为 drawable_res，若为TextView则显示 text），否则显示列表
	 */
	public void whichShowBackgroundWhenZero(int size, int bg_view_id, int drawable_res, AbsListView list, String text) {
		View bg = getViewById(bg_view_id);
		if (size == 0) {
			bg.setBackgroundResource(drawable_res);
			if (bg instanceof TextView) {
				((TextView) bg).setText(text);
			}
			setViewGone(true, bg);
			setViewGone(false, list);
		} else {
			setViewGone(false, bg);
			setViewGone(true, list);
		}
	}
}
