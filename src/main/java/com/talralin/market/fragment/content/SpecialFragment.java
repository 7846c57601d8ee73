/*
 * Hosts a ViewPager with a single SpecialItemFragment, column id "3", under a MoveBlockFragment
 * title bar with three labels. Selecting tab 0 or page 0 shows that page and requests its page 1
 * if no list has been loaded yet. On destroy it clears the item fragment's timer flag, interrupts
 * it and sets the static isQuit flag. netFail interrupts the item fragment and noNetRefresh
 * reloads its first page.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.market.R;
import com.talralin.market.adapter.ViewPagerFragmentAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.fragment.view.MoveBlockFragment;

import java.util.ArrayList;

public class SpecialFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private ViewPager qlk_id_special_viewpager;
	private MoveBlockFragment move_block_fragment;
	/**
	 * 60*1000 ms, which is one minute.
	 */
	public static int REFRESH_GAP=60*1000;
	private ViewPagerFragmentAdapter qlk_special_viewpager_adapter;
	private SpecialItemFragment qlk_willfinish_fragment;
	/**
	 * Static, so its value is shared by every instance and outlives this one. onDestroy sets it to
	 * true.
	 */
	public static boolean isQuit;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_special);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void initWidget() {
		// The move block's click listener uses qlk_willfinish_fragment, which initViewPager
		// assigns right after. Both run before any click can arrive.
		initMoveBlock();
		initViewPager();
	}

	private void initMoveBlock() {
		move_block_fragment = new MoveBlockFragment();
		move_block_fragment.setContents(new String[] { "最后疯狂", "最新上线",
				"即将上线" }, 0f, true);
		move_block_fragment.setInitSelected(0);
		move_block_fragment.setOnClickMoveListener(new MoveBlockFragment.OnClickMoveListener() {

			@Override
			public void onClickMoveListener(int position) {
				switch (position) {
				case 0:
					qlk_id_special_viewpager.setCurrentItem(0);
					// Loads page 1 only when the adapter still has no list, so switching back does
					// not reload data already shown. Tab positions other than 0 have no page and
					// do nothing.
					if(qlk_willfinish_fragment.getQlk_adapter().getList()==null){
						qlk_willfinish_fragment.requestData(1);
					}
					break;
				default:
					break;
				}
			}
		});
		addChildFragment(R.id.qlk_id_special_title, move_block_fragment,
				move_block_fragment.getClass().getSimpleName());
	}

	private void initViewPager() {
		qlk_willfinish_fragment = new SpecialItemFragment();
		qlk_id_special_viewpager = getViewById(R.id.qlk_id_special_viewpager);
		// The column id is set before the fragment is handed to the adapter.
		qlk_willfinish_fragment.setColId("3");
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(qlk_willfinish_fragment);
		// The child fragment manager is used so the page fragment is nested inside this fragment.
		qlk_special_viewpager_adapter = new ViewPagerFragmentAdapter(
				getChildFragmentManager(), fragments);
		qlk_id_special_viewpager.setAdapter(qlk_special_viewpager_adapter);
		qlk_id_special_viewpager.setCurrentItem(0);
	}

	@Override
	public void listener() {
		qlk_id_special_viewpager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float off, int pixel) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position==0) {
			// Moves the title bar to tab 0 so it matches a swipe. Unlike the tab click path, the
			// adapter is null-checked before its list is read.
			move_block_fragment.allMove(0);
			if (qlk_willfinish_fragment.getQlk_adapter()!=null&&qlk_willfinish_fragment.getQlk_adapter().getList() == null) {
				qlk_willfinish_fragment.requestData(1);
			}
		} 
			
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void noNetRefresh() {
		qlk_willfinish_fragment.requestData(1);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(qlk_willfinish_fragment!=null){
			qlk_willfinish_fragment.setIs_time_go_on(false);
			qlk_willfinish_fragment.interrupt();
		}
		isQuit=true;
	}
	@Override
	public void netFail() {
		super.netFail();
		interrupt(qlk_willfinish_fragment);
	}
	/**
	 * Null-safe wrapper, because netFail can run before initViewPager has created the item
	 * fragment.
	 */
	public void interrupt(SpecialItemFragment fragment){
		if(fragment!=null){
			fragment.interrupt();
		}
	}
	
}
