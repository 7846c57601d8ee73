/*
 * Switches between the upload and the open-prescription fragments with a MoveBlockFragment tab
 * strip. The upload fragment is created and added at once. The open fragment is created only the
 * first time tab 1 is chosen. Both sit in the same body container, and the host activity shows the
 * selected one and hides the other.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.fragment.view.MoveBlockFragment;

/**
 *  支付处方结果
 *  A. 上传我的处方
 *  B. 开通电子处方
 */
public class PrescriptionPayFragment extends BaseFragment {

    MoveBlockFragment moveBlockFragment;
    PrescriptionUpLoadFragment prescriptionUpLoadFragment;
    PrescriptionOpenFragment prescriptionOpenFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater,R.layout.qlk_l_fragment_prescriptionpay);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //平移块
        moveBlockFragment = new MoveBlockFragment();
        moveBlockFragment.setContents(new String[]{"上传我的处方单", "开通电子处方单"}, 0F, true);
        // Index 0 starts selected, matching the upload fragment, which is the only body fragment
        // added at first.
        moveBlockFragment.setInitSelected(0);
        moveBlockFragment.setOnClickMoveListener(new MoveBlockFragment.OnClickMoveListener() {
            @Override
            public void onClickMoveListener(int i) {
                // Index 0 picks upload, and every other index picks the open fragment.
                if(i==0){
                    getBaseFragmentActivity().showFragment(prescriptionUpLoadFragment);
                    // The null check is needed because the open fragment does not exist until its
                    // tab is first chosen.
                    if(prescriptionOpenFragment!=null)
                        getBaseFragmentActivity().hideFragment(prescriptionOpenFragment);
                }else{
                    // Created and added only once, tagged with its simple class name. Later
                    // selections reuse the same instance, so its form state carries over.
                    if(prescriptionOpenFragment==null){
                        prescriptionOpenFragment = new PrescriptionOpenFragment();
                        addChildFragment(R.id.qlk_id_prescriptionpay_body, prescriptionOpenFragment, prescriptionOpenFragment.getClass().getSimpleName());
                    }
                    getBaseFragmentActivity().showFragment(prescriptionOpenFragment);
                    getBaseFragmentActivity().hideFragment(prescriptionUpLoadFragment);
                }
            }
        });
        // The tab strip gets its own container. The body fragment goes into
        // qlk_id_prescriptionpay_body.
        addChildFragment(R.id.qlk_id_prescriptionpay_move_block, moveBlockFragment, moveBlockFragment.getClass().getSimpleName());

        prescriptionUpLoadFragment = new PrescriptionUpLoadFragment();
        addChildFragment(R.id.qlk_id_prescriptionpay_body, prescriptionUpLoadFragment, prescriptionUpLoadFragment.getClass().getSimpleName());
    }


    @Override
    public void initWidget() {

    }

    @Override
    public void listener() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void noNetRefresh() {

    }
}
