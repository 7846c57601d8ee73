/*
 * Shows the user's order list: a common title bar whose center text opens a filter popup, over an
 * OrdersFragment body. initWidget builds both fragments and an OrdersPopupWindowPlus, then wires
 * the title's center click to toggle the popup and each popup item to a fresh
 * OrdersFragment.requestForOrders call. The fragments and popup are kept in public fields so these
 * listeners can still reach them after initWidget returns.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.OrdersFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.utils.ImageUtil;
import com.talralin.market.view.OrdersPopupWindowPlus;

/**
 * 订单界面
 *
 */
public class OrdersActivity  extends BaseActivity{

	public OrdersFragment orders_fragment;
	public TitleFragmentCommon title_fragment;
	public OrdersPopupWindowPlus pop;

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
		title_fragment=new TitleFragmentCommon();
		title_fragment.setTitleRight2(true, R.drawable.title_more,null);
		orders_fragment=new OrdersFragment();
		addFragment(R.id.xc_id_model_titlebar, title_fragment, TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, orders_fragment, OrdersFragment.class.getSimpleName(), false);
		
		setTitleLayoutVisible(true);
		
		title_fragment.setTitleCenter(true, "我的订单 ");
		title_fragment.setTitleRight2(true, R.drawable.qlk_d_title_more, null);
		title_fragment.setTitleCenterRightDrawable(true, R.drawable.qlk_d_arrow_down);
		// pop is assigned only after this listener is set, so the listener relies on initWidget
		// having finished before the first center click.
		title_fragment.setCenter_listener(new TitleFragmentCommon.CenterListener() {
			
			@Override
			public void centerClick() {
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					// Anchored to the center title text view at the top, horizontally centered,
					// and pushed down by 75 dp converted to pixels with ImageUtil.dip2px.
					pop.showAtLocation(title_fragment.getQlk_id_titlebar_center_textview(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ImageUtil.dip2px(OrdersActivity.this, 75));
				}
			}
		});
		// Width is element 1 of ImageUtil.getScreenSize divided by 2.3 and truncated, e.g. 1080
		// gives (int) 469.56 = 469; height wraps the content.
		pop=new OrdersPopupWindowPlus(OrdersActivity.this, (int)(ImageUtil.getScreenSize(OrdersActivity.this)[1]/2.3), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each item reloads the list with its own type string: onReceivingOrders sends "1",
		// onNoPayrdersOrders "0", onAllOrders "2", each with 1 as the second argument.
		pop.setOnOrderPopupItemClickListener(new OrdersPopupWindowPlus.OnOrderPopupItemClickListener() {
			
			@Override
			public void onReceivingOrders() {
				orders_fragment.requestForOrders("1", 1);
			}
			@Override
			public void onNoPayrdersOrders() {
				orders_fragment.requestForOrders("0", 1);
			}
			@Override
			public void onAllOrders() {
				orders_fragment.requestForOrders("2", 1);
			}
		});
	}

	@Override
	public void listener() {
		
	}

}
