/*
 * Runs the home tab: it fetches HOME_PAGE_API on creation and on network retry, and when the reply
 * holds a non-empty banner list, it adds a ViewPagerFragment for it as a child fragment. The
 * banner list is kept in a field so the pager's click callback can look up the tapped item's
 * search_url and open it in SearchWebActivity; items without one do nothing. Each other home entry
 * maps in onClick to one activity class, started with no extras.
 */
package com.talralin.market.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.ScoresActivity;
import com.talralin.market.activity.SearchActivity;
import com.talralin.market.activity.SearchWebActivity;
import com.talralin.market.activity.SpecialActivity;
import com.talralin.market.activity.WB_BodySwitch;
import com.talralin.market.activity.WB_BrandStreetActivity;
import com.talralin.market.activity.WB_FemaleStoreActivity;
import com.talralin.market.activity.WB_MaleStoreActivity;
import com.talralin.market.activity.WB_MedicineCategorySearchActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.view.ViewPagerFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 主页标签栏 -> 搜索药 (首页)
 * HOME_PAGE_API gives banner[{img_url, search_url}]; a banner with a search_url opens it in
 * SearchWebActivity. The other entries open their screens directly.
 */
public class TabSearchFragment extends BaseFragment {

	/**
	 * Keys into the HOME_PAGE_API reply; SEARCH_URL also serves as the intent extra key for
	 * SearchWebActivity.
	 */
	private static final String BANNER = "banner";
	private static final String IMG_URL = "img_url";
	private static final String SEARCH_URL = "search_url";

	/**
	 * Replaced on each successful reply and read by position when a banner is tapped.
	 */
	private List<JsonBean> banners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_tab_search);
	}

	@Override
	public void initWidget() {
		requestHomePage();
	}

	@Override
	public void listener() {
		getViewById(R.id.qlk_id_home_search).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_category).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_body).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_female).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_male).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_brand_street).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_special).setOnClickListener(this);
		getViewById(R.id.qlk_id_home_scores).setOnClickListener(this);
	}

	private void requestHomePage() {
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_PAGE_API);
		// The request carries empty params.
		MyHttpAsyn.get(true, getActivity(), MyConfig.HOME_PAGE_API, new RequestParams(), new MyHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (result) {
					banners = origin_bean.getList(BANNER);
					// A null or empty list skips showBanners, so no child pager is added.
					if (banners != null && banners.size() > 0) {
						showBanners();
					}
				}
			}
		});
	}

	private void showBanners() {
		// Under TAG_URL the pager gets the key name IMG_URL, not an address; it reads each item's
		// image from that field.
		JsonBean pass_bean = new JsonBean();
		pass_bean.set(ViewPagerFragment.TAG_LIST, banners);
		pass_bean.setString(ViewPagerFragment.TAG_URL, IMG_URL);
		ViewPagerFragment viewpager_fragment = new ViewPagerFragment();
		viewpager_fragment.setOnImageClickListener(new ViewPagerFragment.OnImageClickListener() {
			@Override
			public void onImageClickListener(int position) {
				// position indexes banners in the same order the pager was given them.
				String search_url = banners.get(position).getString(SEARCH_URL);
				// TextUtils.isEmpty treats null as empty too, so a banner lacking the key is not
				// clickable.
				if (!TextUtils.isEmpty(search_url)) {
					Intent intent = new Intent(getActivity(), SearchWebActivity.class);
					intent.putExtra(SEARCH_URL, search_url);
					myStartActivity(intent);
				}
			}
		});
		// The click listener and data are set before the fragment is added, so they are in place
		// when its views are built.
		viewpager_fragment.setData(pass_bean);
		addChildFragment(R.id.qlk_id_home_banner_layout, viewpager_fragment, viewpager_fragment.getClass().getSimpleName());
	}

	@Override
	public void noNetRefresh() {
		// A retry repeats the whole home request, banners included.
		requestHomePage();
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.qlk_id_home_search:
			target = SearchActivity.class;
			break;
		case R.id.qlk_id_home_category:
			target = WB_MedicineCategorySearchActivity.class;
			break;
		case R.id.qlk_id_home_body:
			target = WB_BodySwitch.class;
			break;
		case R.id.qlk_id_home_female:
			target = WB_FemaleStoreActivity.class;
			break;
		case R.id.qlk_id_home_male:
			target = WB_MaleStoreActivity.class;
			break;
		case R.id.qlk_id_home_brand_street:
			target = WB_BrandStreetActivity.class;
			break;
		case R.id.qlk_id_home_special:
			target = SpecialActivity.class;
			break;
		case R.id.qlk_id_home_scores:
			target = ScoresActivity.class;
			break;
		}
		// An id outside the cases leaves target null and starts nothing.
		if (target != null) {
			myStartActivity(new Intent(getActivity(), target));
		}
	}
}
