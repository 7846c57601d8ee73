/*
 * Shows the screen titled "优品闪购": a common title bar over a SpecialFragment body. Both fragments
 * are created in initWidget and kept in public fields, and the title text and right-side more icon
 * are set on the kept title fragment directly rather than looked up by tag.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.SpecialFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 优品闪购
 */
public class SpecialActivity extends BaseActivity {

	public SpecialFragment specialfragment;
	public TitleFragmentCommon title_fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.xc_l_activity_model);// 加载视图
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initWidget() {
		title_fragment=new TitleFragmentCommon();
		addFragment(R.id.xc_id_model_titlebar, title_fragment, TitleFragmentCommon.class.getSimpleName(), false);
		specialfragment=new SpecialFragment();
		addFragment(R.id.xc_id_model_body, specialfragment, SpecialFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		title_fragment.setTitleCenter(true, "优品闪购");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
	}

	@Override
	public void listener() {}

}
