/*
 * Shows a goods detail page with a share action in the title bar. initWidget adds a common title
 * bar and a ScoreFragment body, then builds a SharedMoreListener from the fragment's share title,
 * logo and description and hands it to the title fragment.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.ScoreFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.listener.SharedMoreListener;

/**
 * 商品详情（通用模版）
 */
public class ScoreActivity extends BaseActivity{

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
		ScoreFragment scoreFrament = new ScoreFragment();
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, scoreFrament, ScoreFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "商品详情");
		//分享
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
		
		// The share data is read from the fragment once, here in initWidget, and passed to
		// updateShare in title, logo, description order.
		SharedMoreListener sharedMoreListener = new SharedMoreListener(this);
		sharedMoreListener.updateShare(
				scoreFrament.getShareTitle(),scoreFrament.getShareLogo(),scoreFrament.getShareDesc()
				);
		title_fragment.setSharedMoreListener(sharedMoreListener);
	}

	@Override
	public void listener() {
		
	}

}
