/*
 * Shows the points mall screen: a common title bar over a ScoresFragment body. Once both fragments
 * are added, the title fragment is fetched back by its tag to set the center text and the
 * right-side more icon; onClick and listener do nothing.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.ScoresFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 积分商城
 */
public class ScoresActivity  extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);// 加载视图
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initWidget() {
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new ScoresFragment(), ScoresFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		// Looked up by the simple class name it was added under.
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "积分商城");
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
	}

	@Override
	public void listener() {
	}

}
