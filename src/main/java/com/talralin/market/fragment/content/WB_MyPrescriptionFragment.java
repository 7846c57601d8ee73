/*
 * Hosts two pages in a ViewPager, with prescriptions at index 0 and the family medicine chest at
 * index 1. Two header tabs take a highlight colour and show an underline to match the selected
 * page. A tab click styles the tabs and moves the pager, while a swipe reaches onPageSelected,
 * which styles them again. The first time page 1 is reached by either route, this fragment asks
 * the chest fragment to load page 1. The isChestRequested flag stops that load from repeating.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.adapter.ViewPagerFragmentAdapter;
import com.talralin.market.application.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的药品
 * 包括：电子处方/家庭药箱
 */
public class WB_MyPrescriptionFragment extends BaseFragment implements ViewPager.OnPageChangeListener{


    private ViewPager my_prescription_viewpager;
    private View line, line2,view;
    private TextView my_prescription_tv, my_prescription_home,comment_how;
    private LinearLayout comment_back;
    private ViewPagerFragmentAdapter viewPagerAdapter;
    /**
     * List order defines page indexes: 0 is prescriptions and 1 is the chest, which the restore
     * tag and both switch statements depend on.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private Fragment prescriptionFragment;
    private WB_MedicineChestFragment medicineChestFragment;
    /**
     * Starts false for each new instance of this fragment, so a recreated fragment loads the chest
     * again on first selection.
     */
    private boolean isChestRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return init(inflater, R.layout.my_prescription_layout);
    }

    @Override
    public void initWidget() {
        my_prescription_viewpager = getViewById(R.id.my_prescription_viewpager);
        line = getViewById(R.id.my_prescription_line);
        line2 = getViewById(R.id.my_prescription_line2);
        my_prescription_tv = getViewById(R.id.my_prescription_tv);
        my_prescription_home = getViewById(R.id.my_prescription_home);
        my_prescription_tv.setOnClickListener(this);
        my_prescription_home.setOnClickListener(this);
        // The prescription page is always created fresh, unlike the chest page looked up below.
        prescriptionFragment = new WB_PrescriptionFragment();
        // After a recreation the pager shows the chest page restored under its tag for page 1,
        // so that one is the page loaded from here.
        medicineChestFragment = (WB_MedicineChestFragment) getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_prescription_viewpager + ":1");
        // When no page is found under that tag, as on first creation, a new chest fragment is
        // used.
        if (medicineChestFragment == null) {
            medicineChestFragment = new WB_MedicineChestFragment();
        }
        fragmentList.add(prescriptionFragment);
        fragmentList.add(medicineChestFragment);
        // Uses the child fragment manager so both pages are nested inside this fragment.
        viewPagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragmentList);
        my_prescription_viewpager.setAdapter(viewPagerAdapter);
        // Swipes reach onPageSelected through this listener; tab clicks style the tabs themselves
        // in onClick.
        my_prescription_viewpager.setOnPageChangeListener(this);
    }

    @Override
    public void listener() {

    }

    @Override
    public void noNetRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_prescription_tv:
                my_prescription_tv.setTextColor(getResources().getColor(R.color.red));
                my_prescription_home.setTextColor(getResources().getColor(R.color.my_grey));
                line.setBackgroundColor(getResources().getColor(R.color.red));
                line.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                // Selecting the prescription tab never triggers a chest load.
                my_prescription_viewpager.setCurrentItem(0);
                break;
            case R.id.my_prescription_home:
                // A click and a swipe share the isChestRequested flag, so only the first of them
                // triggers the load.
                if (!isChestRequested){
                    medicineChestFragment.requestMedicineData(1);
                    isChestRequested = true;
                }
                my_prescription_home.setTextColor(getResources().getColor(R.color.red));
                my_prescription_tv.setTextColor(getResources().getColor(R.color.my_grey));
                line2.setBackgroundColor(getResources().getColor(R.color.red));
                line.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                // The pager moves only after the tab styling and the one-time load request.
                my_prescription_viewpager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Styles the tabs with price_red for swiped pages, where the click path uses red.
        switch (position)
        {
            case 0:
                my_prescription_tv.setTextColor(getResources().getColor(R.color.price_red));
                my_prescription_home.setTextColor(getResources().getColor(R.color.my_grey));
                line.setBackgroundColor(getResources().getColor(R.color.price_red));
                line.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                break;
            case 1:
                // Same one-time guard as the tab click, so a swipe after a click does not load
                // again.
                if (!isChestRequested){
                    medicineChestFragment.requestMedicineData(1);
                    isChestRequested = true;
                }
                my_prescription_home.setTextColor(getResources().getColor(R.color.price_red));
                my_prescription_tv.setTextColor(getResources().getColor(R.color.my_grey));
                line2.setBackgroundColor(getResources().getColor(R.color.price_red));
                line.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
