/*
 * Opens the "my prescriptions" screen by placing a common title fragment and a prescription
 * fragment in the model layout. It sets up the title bar so that the "how to photograph?" text
 * opens the photo guide screen, and it attaches a share/more menu listener.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.content.WB_MyPrescriptionFragment;
import com.talralin.market.fragment.title.TitleFragmentCommon;
import com.talralin.market.listener.SharedMoreListener;

public class WB_MyPrescriptionActivity extends BaseActivity {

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
		addFragment(R.id.xc_id_model_titlebar, new TitleFragmentCommon(),
				TitleFragmentCommon.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_body, new WB_MyPrescriptionFragment(),
				WB_MyPrescriptionFragment.class.getSimpleName(), false);

		setTitleLayoutVisible(true);
		TitleFragmentCommon title_fragment = (TitleFragmentCommon) getFragmentByTag(TitleFragmentCommon.class.getSimpleName());
		title_fragment.setTitleCenter(true, "我的处方");
		// Slot 2 shows both the "more" icon and the text "如何拍照?"; the listener below reacts to
		// taps on that text only.
		title_fragment
				.setTitleRight2(true, R.drawable.title_more, "如何拍照?");
		title_fragment
				.setOnRight2TextViewClickListener(new TitleFragmentCommon.Right2TextViewClickListener() {

					@Override
					public void onRight2TextViewClick() {
						startActivity(new Intent(WB_MyPrescriptionActivity.this,
								WB_HowPhotographActivity.class));
					}
				});
 		
		//设置分享监听器
		SharedMoreListener sharedMoreListener = new SharedMoreListener(this) {
			// The prescription-tab hook has an empty body here, so that menu entry does nothing on
			// this screen.
			@Override
			public void tab_prescription_ll() {
			}
		};
		title_fragment.setSharedMoreListener(sharedMoreListener);
		
	}
}
