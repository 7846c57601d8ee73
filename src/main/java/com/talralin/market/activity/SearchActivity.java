/*
 * Shows the search screen: a search title bar over a SearchRecordFragment body. When the title's
 * keyboard search fires, the keyword goes to WB_CommonGoodsActivity together with the search
 * result URL from MyConfig, and each time the activity starts the soft keyboard is opened on the
 * title's search field.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MyConfig;
import com.talralin.market.fragment.content.SearchRecordFragment;
import com.talralin.market.fragment.content.WB_CommonGoodsFragment;
import com.talralin.market.fragment.title.TitleFragmentSearchForHistory;
import com.talralin.market.utils.UtilInputMethod;

/**
 * 搜索
 *
 */
public class SearchActivity  extends BaseActivity{

	TitleFragmentSearchForHistory title_fragment;
	SearchRecordFragment record_fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xc_l_activity_model);// 加载视图
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Intent extra key under which the typed keyword is passed to WB_CommonGoodsActivity; public
	 * and static so the receiving side can read it by the same name.
	 */
	public static String KEY_WORD = "keywords";

	@Override
	public void initWidget() {
		//title
		title_fragment=new TitleFragmentSearchForHistory();
		//body
		record_fragment=new SearchRecordFragment();
		// The body is added before the title bar; both go into the shared model layout's
		// containers.
		addFragment(R.id.xc_id_model_body, record_fragment, SearchRecordFragment.class.getSimpleName(), false);
		addFragment(R.id.xc_id_model_titlebar, title_fragment, TitleFragmentSearchForHistory.class.getSimpleName(), false);
		setTitleLayoutVisible(true);
		//搜索按键监听
		title_fragment.setOnSearchlistener(new TitleFragmentSearchForHistory.OnKeyBoardSearchListener() {
			@Override
			public void searchKeyDown(String key_word) {
				Intent intent = new Intent(getApplicationContext(),WB_CommonGoodsActivity.class);
				intent.putExtra(KEY_WORD, key_word);
				// The result URL constant is passed to refreshNotNullURL before it is read on the
				// next line.
				MyConfig.refreshNotNullURL(SearchActivity.this, MyConfig.SEARCH_LIST_RESULT_API);
				intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, MyConfig.SEARCH_LIST_RESULT_API);
				// The keyword is sent twice: under KEY_WORD and as the GOODS_TITLE value for the
				// results screen.
				intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, key_word);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Needs title_fragment from initWidget; runs on every start, so openInputMethod is called
		// again whenever the screen becomes visible.
		UtilInputMethod.openInputMethod(title_fragment.getQlk_id_search_edittext_dyn(), this);
	}

	@Override
	public void listener() {
	}

}
