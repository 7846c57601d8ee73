/*
 * Shows a goods detail page. The launching intent supplies a goods URL and two string arrays, keys
 * and values, and initWidget passes all three unchanged to a CommonGoodFragment before adding it
 * to the body of the shared model layout. The title bar gets a common title fragment with a
 * right-hand icon and a share listener, which reads the share title, logo and description from the
 * fragment each time it is tapped.
 */
package com.talralin.market.activity;

import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.CommonGoodFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.listener.SharedMoreListener;

/**
 * 商品详情页 
 */
public class CommonGoodActivity extends BaseActivity {

    /**
     * These are the intent extra names callers must use when starting this activity. They are
     * public and not final, so they can be reassigned.
     */
    public static String GOODS_URL = "goodsUrl";
    public static String REQUEST_KEY = "requestKey";
    public static String REQUEST_VALUE = "requestValue";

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
        String goodsUrl = getIntent().getStringExtra(GOODS_URL);
        // getStringArrayExtra returns null when an extra is missing, so the fragment can receive
        // null arrays.
        String keys[] = getIntent().getStringArrayExtra(REQUEST_KEY);
        String values[] = getIntent().getStringArrayExtra(REQUEST_VALUE);

        CommonGoodFragment good_fragment = new CommonGoodFragment();
        good_fragment.setGet_pass_keys(keys);
        good_fragment.setGet_pass_values(values);
        good_fragment.setGet_pass_url(goodsUrl);

        setTitleLayoutVisible(true);
        addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
        // The body fragment's tag comes from its runtime class name, which is the same as
        // CommonGoodFragment's simple name here.
        addFragment(R.id.xc_id_model_body, good_fragment, good_fragment.getClass().getSimpleName(), false);

        TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
        title_fragment.setTitleCenter(true,"");

        title_fragment.setTitleRight2(true, R.drawable.title_more, null);

        SharedMoreListener sharedMoreListener = new SharedMoreListener(this) {
            @Override
            public void onClick(View v) {
                // Share values are read from the fragment at each tap, so they are the ones its
                // goods has loaded.
                updateShare(good_fragment.getShareTitle(), good_fragment.getShareLogo(),
                        good_fragment.getShareDesc());
                // updateShare runs before super.onClick, so the base listener works with the
                // values just read.
                super.onClick(v);
            }
        };

        // Without this call the right-hand icon is shown but does nothing when tapped.
        title_fragment.setSharedMoreListener(sharedMoreListener);
    }

}
