/*
 * Shows one prescription with a common title bar and a PrescriptionDetailFragment body, and offers
 * deletion from the title bar. initWidget stores both fragments in fields that onStart,
 * onWindowFocusChanged and isDelete use later. The IS_ADD_PR intent extra picks the mode: when
 * true, the fragment's popup is shown once the window first gains focus and no delete text is
 * added; when false, the delete text appears unless the fragment's check_status is set.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.fragment.content.PrescriptionDetailFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.utils.helper.DialogsHelper;

/**
 * 处方单详情
 */
public class PrescriptioDetailActivity  extends BaseActivity{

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
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(), TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, prescriptionDetailFragment=new PrescriptionDetailFragment(), PrescriptionDetailFragment.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		title_fragment=(TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "处方单");
		// Tapping the right-side text starts the delete confirmation in isDelete.
		title_fragment.setOnRight2TextViewClickListener(new TitleFragmentCommon.Right2TextViewClickListener() {
			@Override
			public void onRight2TextViewClick() {
				isDelete();
			}
		});
	}
	TitleFragmentCommon title_fragment;
	/**
	 * Builds a query dialog on the shared static MyApplication.base_dialogs_helper, sets its
	 * message and callback, then shows it; confirm dismisses the dialog before asking the fragment
	 * to delete, and cancel does nothing here.
	 */
	public void isDelete(){
		MyApplication.base_dialogs_helper.getDefineDialog(PrescriptioDetailActivity.this, DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[] { "确定"});
		MyApplication.base_dialogs_helper.getContent_textview().setText("您确定要删除此处方吗？");
		MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {
			@Override  
			public void confirm() {
				MyApplication.base_dialogs_helper.dismiss();
				prescriptionDetailFragment.requestDeleteRx();
			}
			@Override
			public void cancle() {
				
			}
		});
		MyApplication.base_dialogs_helper.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		boolean isAdd = intent.getBooleanExtra(PrescriptionDetailFragment.IS_ADD_PR, false);
		if(!isAdd && !prescriptionDetailFragment.check_status)
			title_fragment.setTitleRight2(true, 0, "删除");
	}

	PrescriptionDetailFragment prescriptionDetailFragment;
	
	@Override
	public void listener() {
		
	}
	
	
	/**
	 * Cleared on the first focus gain, so the popup check runs only once per activity instance.
	 */
	boolean focus = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && focus){
			focus = false;
			Intent intent = getIntent();
			boolean isAdd = intent.getBooleanExtra(PrescriptionDetailFragment.IS_ADD_PR, false);
			if(isAdd)
				prescriptionDetailFragment.showPop();
		}
	}

}
