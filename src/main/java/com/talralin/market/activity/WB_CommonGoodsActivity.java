/*
 * Hosts a general goods list screen whose title comes from the launching Intent. A common title
 * bar and a WB_CommonGoodsFragment body go into the shared model layout. The title's "more" action
 * is a SharedMoreListener that pulls the title, logo and description to share from the fragment
 * before running its own click handling.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_CommonGoodsFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.listener.SharedMoreListener;

/******
 * 通用商品页面
 */
public class WB_CommonGoodsActivity extends BaseActivity{
	/**
	 * Intent extra key for the screen title. Callers put the caption under this key; if it is
	 * absent, getStringExtra yields null for setTitleCenter.
	 */
	public static String GOODS_TITLE="goodsTitle";
	/**
	 * Held as a field so the share listener can read the fragment's share values.
	 */
	WB_CommonGoodsFragment wb_commonGoodsFragment;
	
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
		wb_commonGoodsFragment=new WB_CommonGoodsFragment();
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, wb_commonGoodsFragment, WB_CommonGoodsFragment.class.getSimpleName(), false);
		
		setTitleLayoutVisible(true);

		TitleFragmentCommon title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		// The caption is whatever string the launcher passed under GOODS_TITLE.
		title_fragment.setTitleCenter(true, getIntent().getStringExtra(GOODS_TITLE));
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
		SharedMoreListener sharedMoreListener=new SharedMoreListener(this){
			@Override
			public void onClick(View v) {
				// Share values are read from the fragment at each tap, so they are the ones its
				// list has loaded.
				updateShare(wb_commonGoodsFragment.getShareTitle(),wb_commonGoodsFragment.getShareLogo(), wb_commonGoodsFragment.getShareDesc());
				// updateShare runs before super.onClick, so the base click handling works with the
				// values just read rather than earlier ones.
				super.onClick(v);
			}
		};
		title_fragment.setSharedMoreListener(sharedMoreListener);
	}

	@Override
	public void listener() {
		
	}
}
