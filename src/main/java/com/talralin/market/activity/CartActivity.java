/*
 * Shows the shopping cart on its own screen by placing a TabCartFragment in the body of the shared
 * model layout, under a common title fragment. The cart fragment is kept in a field. When the
 * activity is destroyed, it asks the fragment whether the cart changed and, only then, sends a
 * broadcast so that other parts of the app can refresh the cart count.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.receiver.CartSocreOrderReceiver;

/**
 * 结算---商品---购物车 
 */
public class CartActivity extends BaseActivity {
    /**
     * Assigned in initWidget and read in onDestroy, so onDestroy depends on initWidget having run
     * for this instance.
     */
    TabCartFragment cart_fragment;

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
        cart_fragment = new TabCartFragment();
        addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
        addFragment(R.id.xc_id_model_body, cart_fragment, TabCartFragment.class.getSimpleName(), false);

        setTitleLayoutVisible(true);
        TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
        title_fragment.setTitleCenter(true,"");
        title_fragment.setTitleRight2(true, R.drawable.title_more, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast carries the cart-changed action plus a command extra whose value marks the
        // item count as changed. No broadcast is sent when the fragment reports no change.
        if (cart_fragment.isCartChanged()) {
            // 当购物车有更新的时候, 以下 这些行为(aciton)需要建立广播接收者
            mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION,
                    CartSocreOrderReceiver.COMMAND_KEY,
                    CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED);
        }

    }
}
