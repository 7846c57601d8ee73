/*
 * Hosts the address picker used from an order. An AddressSelectFragment goes in the body and a
 * common title fragment goes in the title bar. Both the title's left button and the hardware back
 * key go through back(). back() asks the fragment for its selected address bean, returns it to the
 * caller under OrderConfirmFragment.BEAN with result code 200, and finishes the activity.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.fragment.content.AddressSelectFragment;
import com.talralin.market.fragment.content.OrderConfirmFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/**
 * 订单里面的收货地址，其实包含管理收货地址 
 */
public class AddressSelectActivity extends BaseActivity {

    /**
     * Kept as a field so back() can reach the same fragment instance that initWidget added. back()
     * therefore relies on initWidget having run first.
     */
    AddressSelectFragment address_select_fragment;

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
        address_select_fragment = new AddressSelectFragment();

        addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
        addFragment(R.id.xc_id_model_body, address_select_fragment, AddressSelectFragment.class.getSimpleName(), false);

        setTitleLayoutVisible(true);
        TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
        title_fragment.setTitleCenter(true,"");
        title_fragment.setTitleRight2(true, R.drawable.title_more, null);

        // The left title button returns the current selection instead of simply closing the
        // screen.
        title_fragment.setLeft_listener(new TitleFragmentCommon.LeftListener() {
            @Override
            public void leftClick() {
                back();
            }
        });
    }

    @Override
    public void onBackPressed() {
        MyApplication.base_logs.i("System.out", "按返回键退出");
        // back() sets the result and calls finish() before super.onBackPressed runs, so the caller
        // receives the selected bean rather than a plain cancel.
        back();
        super.onBackPressed();
    }

    public void back() {
        Intent intent = new Intent();
        MyApplication.base_logs.i("System.out", "" + address_select_fragment.getAddressIdBean());
        intent.putExtra(OrderConfirmFragment.BEAN, address_select_fragment.getAddressIdBean());
        // Callers see result code 200 in onActivityResult and read the bean from the intent's
        // OrderConfirmFragment.BEAN extra. The bean may be whatever the fragment returns,
        // including null.
        setResult(200, intent);
        finish();
    }
}
