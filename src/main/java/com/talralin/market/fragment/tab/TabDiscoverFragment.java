/*
 * Builds the Discover tab: it inflates its layout, puts a title-only child fragment into the title
 * slot, and routes clicks on three rows to this fragment's onClick. The hospital and
 * medicine-store rows each open WB_WebMapActivity. The "type" extra is the only thing that differs
 * between those two launches.
 */
package com.talralin.market.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talralin.market.R;
import com.talralin.market.activity.WB_WebMapActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.fragment.title.TitleFragmentJustTitle;

/**
 * 主页标签栏 -> 发现
 * */
public class TabDiscoverFragment extends BaseFragment {
	LinearLayout qlk_id_discover_hospital,// 附近的医院
			qlk_id_discover_medicine_store,// 附近的药房
			qlk_id_discover_hospital_register;// 医院预约挂号
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_tab_discover);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setTitle runs before the child has inflated its views, so the child keeps the text in a
		// Bundle and shows it once its activity is created.
		TitleFragmentJustTitle fragment=new TitleFragmentJustTitle();
		fragment.setTitle("发现");
		// The child is tagged with its simple class name, "TitleFragmentJustTitle".
		addChildFragment(R.id.qlk_id_discover_title_layout,fragment,fragment.getClass().getSimpleName());		
	}
	@Override
	public void initWidget() {
		qlk_id_discover_hospital = getViewById(R.id.qlk_id_discover_hospital);
		qlk_id_discover_medicine_store = getViewById(R.id.qlk_id_discover_medicine_store);
		qlk_id_discover_hospital_register = getViewById(R.id.qlk_id_discover_hospital_register);
	}

	@Override
	public void listener() {
		qlk_id_discover_hospital.setOnClickListener(this);
		qlk_id_discover_medicine_store.setOnClickListener(this);
		qlk_id_discover_hospital_register.setOnClickListener(this);
	}

	@Override
	public void noNetRefresh() {

	}

	@Override
	public void onClick(View v) {
		// Stays null unless one of the handled rows matched; each case builds and starts its own
		// Intent.
		Intent i = null;
		switch (v.getId()) {
		case R.id.qlk_id_discover_hospital:
			i=new Intent(getActivity(),WB_WebMapActivity.class);
			i.putExtra("type", "hospital");
			myStartActivity(i);
			break;
		case R.id.qlk_id_discover_medicine_store:
			i=new Intent(getActivity(),WB_WebMapActivity.class);
			i.putExtra("type", "harmacy");
			myStartActivity(i);
			break;
		default:
			break;
		}
	}
}
