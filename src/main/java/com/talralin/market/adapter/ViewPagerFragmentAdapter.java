package com.talralin.market.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的 Fragment 页，页面一直保留
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	/** 保存的是同一个 list，之后对它的修改在这里可见 */
	public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages are kept alive; nothing is destroyed
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null only when the list is empty, and getCount is then 0 too.
		return fragmentList != null && fragmentList.size() != 0 ? fragmentList.get(position) : null;
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are just "页面" plus the page index.
		return "页面" + position;
	}
}
