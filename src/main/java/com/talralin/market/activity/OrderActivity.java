/*
 * Hosts the order list, with an OrderFragment in the body of the shared model layout and a common
 * title fragment in the title bar. The activity keeps a reference to the title fragment it
 * creates, so it configures it without a lookup by tag. The title's left button either finishes
 * the activity or, when the launching intent says it came from the order-success screen, switches
 * the main activity to its first tab.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.fragment.content.OrderFragment;
import com.talralin.market.fragment.content.OrderSuccessFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 点击 订单 启动    
 */
public class OrderActivity extends BaseActivity {
	/**
	 * Holds the same instance that initWidget adds to the title bar. It is null before initWidget
	 * runs.
	 */
	public TitleFragmentCommon  title_fragment ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void listener() {

	}

	@Override
	public void initWidget() {
		title_fragment=new TitleFragmentCommon();
		addFragment(R.id.xc_id_model_titlebar,title_fragment,
				TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new OrderFragment(),
				OrderFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
        // The title is configured on the kept instance right after addFragment, so the order of
        // these calls relies on the setters working before that fragment has attached.
        title_fragment.setTitleCenter(true,"");
        title_fragment.setTitleRight2(true, R.drawable.title_more, null);

		title_fragment.setLeft_listener(new TitleFragmentCommon.LeftListener() {
			@Override
			public void leftClick() {
				// The flag is read at tap time and defaults to false when the extra is missing,
				// which leads to a plain finish().
				boolean isFromOrderSuccess=getIntent().getBooleanExtra(OrderSuccessFragment.TAG_IS_COME_FROM_ORDER_SUCCESS_KEY,false);
				
				if(isFromOrderSuccess){
					// In this branch, finish() is not called for this activity; control moves to
					// the main activity, which is switched to index 0.
					MainActivity main_activity=getMyApplication().toMainActivity();
					main_activity.toWantedFragment(0);
				}else {
					finish();					
				}

			}
		});
	}
}
