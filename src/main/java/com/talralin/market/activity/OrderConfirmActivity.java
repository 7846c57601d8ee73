/*
 * Shows the order confirmation screen: a common title bar above an OrderConfirmFragment body, both
 * added into the shared model layout. initWidget keeps the title fragment in a public field and
 * sets its center text and right-side more icon only after both fragments are added; onClick and
 * listener do nothing here.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.OrderConfirmFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

public class OrderConfirmActivity  extends BaseActivity{

	public TitleFragmentCommon title_fragment;
	/**
	 * 订单确认页面
	 * 
	 * @param savedInstanceState
	 */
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
		
		//title
		title_fragment=new TitleFragmentCommon();
		addFragment(R.id.xc_id_model_titlebar, title_fragment,TitleFragmentCommon.class.getSimpleName(), false);
		
		//fragment
		addFragment(R.id.xc_id_model_body, new OrderConfirmFragment(), OrderConfirmFragment.class.getSimpleName(), false);
		
		setTitleLayoutVisible(true);
		
		title_fragment.setTitleCenter(true, "订单确认");
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
	}

	@Override
	public void listener() {
		
	}

}
