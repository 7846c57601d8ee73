/*
 * Shows the personal profile screen: a common title bar over a PersonFragment body, with the title
 * text set after both fragments are added. Unlike several sibling screens, no right-side title
 * icon is set here.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.PersonFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 个人资料
 */
public class PersonActivity  extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);// 加载视图
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new PersonFragment(), PersonFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		// Fetched back by its tag, the simple class name it was added with.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "个人资料");
		
	}

	@Override
	public void listener() {
	}

}
