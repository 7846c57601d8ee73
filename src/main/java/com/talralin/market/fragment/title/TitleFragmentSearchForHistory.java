/*
 * Search title bar with a text box and a cancel button. Pressing the keyboard's search action with
 * non-blank text hides the keyboard, saves the keyword with the current time through a DAO, and
 * then calls the search listener. Blank text shows a toast instead. Taps on the text box go to the
 * click listener. Cancel hides the keyboard and calls finish(). Both listeners are optional and
 * are checked for null before use.
 */
package com.talralin.market.fragment.title;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.SearchRecordBean;
import com.talralin.market.db.DaoFactory;
import com.talralin.market.db.IDao;
import com.talralin.market.view.ClearEditText;

public class TitleFragmentSearchForHistory extends TitleFragment {
	ClearEditText qlk_id_search_edittext_dyn;
	TextView qlk_id_search_cancle_dyn;
	OnEditTextClickedListener clicklistener;
	OnKeyBoardSearchListener searchlistener;

	/**
	 * Lets a host read or change the text box directly; returns null before initWidget has run.
	 */
	public ClearEditText getQlk_id_search_edittext_dyn() {
		return qlk_id_search_edittext_dyn;
	}

	public void setOnClicklistener(OnEditTextClickedListener listener) {
		this.clicklistener = listener;
	}

	public void setOnSearchlistener(OnKeyBoardSearchListener listener) {
		this.searchlistener = listener;
	}

	IDao<SearchRecordBean> dao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_fragment_bar_title_search_dyn);
	}

	@Override
	public void initWidget() {
		qlk_id_search_edittext_dyn = getViewById(R.id.qlk_id_search_edittext_dyn);
		qlk_id_search_cancle_dyn = getViewById(R.id.qlk_id_search_cancle_dyn);
		// Looked up by implementation name from the factory; it stores each submitted keyword.
		dao = DaoFactory.getDaoInstance(getActivity(), "SearchRecordDaoImpl");
	}

	@Override
	public void listener() {
		qlk_id_search_cancle_dyn.setOnClickListener(this);

		qlk_id_search_edittext_dyn
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any other editor action returns false, leaving it to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String key = qlk_id_search_edittext_dyn.getText()
									.toString().trim();
							// Input is trimmed first, so "  " becomes "" and is rejected like
							// empty text.
							if ("".equals(key)) {
								MyApplication.base_logs.shortToast("关键字不能为空");
								return false;
							}
							// hideSoftInputFromWindow needs a window token, so both the focused
							// view and its token are checked before the call.
							if (getActivity().getCurrentFocus() != null
									&& getActivity().getCurrentFocus()
											.getWindowToken() != null) {
								InputMethodManager imm = (InputMethodManager) qlk_id_search_edittext_dyn
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getActivity()
										.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
							// The time is saved as a millisecond count turned into a string.
							dao.insert(new SearchRecordBean(key, System
									.currentTimeMillis() + ""));
							if (searchlistener != null) {
								// The listener receives the same trimmed keyword that was just
								// saved.
								searchlistener.searchKeyDown(key);
							}

							// Returning true consumes the search action.
							return true;
						}
						return false;
					}
				});
		// Taps on the text box also go to onClick, which forwards them to clicklistener.
		qlk_id_search_edittext_dyn.setOnClickListener(this);
	}

	@Override
	public void noNetRefresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qlk_id_search_edittext_dyn:
			if (clicklistener != null) {
				clicklistener.clicked();
			}
			break;
		case R.id.qlk_id_search_cancle_dyn:
			// The same keyboard-hiding guard as on search, run before finish().
			if (getActivity().getCurrentFocus() != null
					&& getActivity().getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) qlk_id_search_edittext_dyn
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 输入框点击回调接口
	 * */
	public interface OnEditTextClickedListener {
		void clicked();
	}

	public interface OnKeyBoardSearchListener {
		void searchKeyDown(String key);
	}
}
