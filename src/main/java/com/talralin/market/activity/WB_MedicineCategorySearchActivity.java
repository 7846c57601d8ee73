/*
 * Opens the category medicine-search screen by placing a common title fragment and a category
 * fragment in the model layout. It then sets the title, shows a "more" icon and a search icon, and
 * sends taps on the search icon to SearchActivity. Everything is set up in initWidget, and the
 * other hooks are left empty.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_MedicineCategorySearchFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 分类找药
 */
public class WB_MedicineCategorySearchActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(),
				TitleFragmentCommon.class.getSimpleName(), false);
		
		addFragment(R.id.xc_id_model_body, new WB_MedicineCategorySearchFragment(),
				WB_MedicineCategorySearchFragment.class.getSimpleName(), false);
		
		setTitleLayoutVisible(true);
		// Fetched by tag rather than kept in a field; the tag is the simple class name given to
		// addFragment above.
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "分类找药");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
		// Two right-hand items are shown: the "more" icon in slot 2 and a search icon in the main
		// right slot, whose tap the listener below handles.
		title_fragment.setTitleRight(true, R.drawable.ic_titlebar_search);
		title_fragment.setOnRightClickListener(new TitleFragmentCommon.RightClickListener() {
			
			@Override
			public void onRightClickListener() {
				// mContext is supplied by BaseActivity; each tap starts a new SearchActivity.
				Intent medicineSearchIntent = new Intent(mContext, SearchActivity.class);
				startActivity(medicineSearchIntent);
			}
		});
	}

	@Override
	public void listener() {

	}

}
