/*
 * Shows one title text in a title bar, and lets setTitle be called before or after the view
 * exists. Before, the text is stored in a Bundle and applied in onActivityCreated; after, it goes
 * straight to the TextView.
 */
package com.talralin.market.fragment.title;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talralin.market.R;

public class TitleFragmentJustTitle extends TitleFragment {
	
	/**
	 * Holds the early title under the key "title"; stays null if setTitle was never called before
	 * initWidget.
	 */
	Bundle init_bundle;
	
	TextView qlk_id_titlebar_justtitle_textview;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a title stored before the views existed needs applying here.
		if(init_bundle!=null){
			qlk_id_titlebar_justtitle_textview.setText(init_bundle.getString("title"));
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater,R.layout.qlk_l_fragment_bar_title_just_title);
	}

	@Override
	public void initWidget() {
		qlk_id_titlebar_justtitle_textview=getViewById(R.id.qlk_id_titlebar_justtitle_textview);
	}

	public void setTitle(String title){		
		// A null TextView means initWidget has not run yet, so the text is kept for later.
		if(qlk_id_titlebar_justtitle_textview==null){
			if(init_bundle==null){
				init_bundle=new Bundle();
			}
			init_bundle.putString("title", title);
		}else{
			qlk_id_titlebar_justtitle_textview.setText(title);
		}	
	}

	@Override
	public void listener() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
}
