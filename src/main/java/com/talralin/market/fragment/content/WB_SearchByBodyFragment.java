/*
 * Shows a body-part picker whose front and back part lists come from the server, beside a grid of
 * the "disease" entries for the chosen part; tapping a grid cell opens the goods list for that
 * entry. initWidget reads the launch extras and calls initRight, which binds an empty grid adapter
 * and fires the request; on success the handler picks the male or female lists, builds one
 * tappable row per part, then clicks the preselected row. Rows take tvOnclick from listener() at
 * the moment they are built, so listener() must have run before the response arrives. frontList,
 * backList and the two row lists are shared by the response handler and the row click handler.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.adapter.WB_BodyCatagoryRightAdapter;
import com.talralin.market.adapter.WB_ChildCategoryAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.model.ChildCategoryModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WB_SearchByBodyFragment extends BaseFragment {

	private GridView mChildCategoryGv;
	private ArrayList<ChildCategoryModel> mChildCategoryModelList;
	private WB_ChildCategoryAdapter mWBChildCategoryAdapter;
	private WB_BodyCatagoryRightAdapter rightAdapter;
	private List<JsonBean> rightList;
	private LinearLayout front_ll;
	private LinearLayout back_ll;
	private View.OnClickListener tvOnclick;
	private List<TextView> frontTvList = new ArrayList<TextView>();
	private List<TextView> backTvList = new ArrayList<TextView>();
	/**
	 * Side markers stored as a view tag on each row and compared with equals in the click handler.
	 */
	private String FRONT = "正面";
	private String BACK = "背面";
	/**
	 * Index of the row to preselect within the chosen side's row list.
	 */
	private int bodyCode;
	/**
	 * true preselects from the front list, false from the back list.
	 */
	private Boolean faceCode;
	/**
	 * false selects the "male" lists; true, the default, selects "female".
	 */
	private Boolean sexCode;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return init(inflater, R.layout.qlk_l_activity_search_by_body);
	}

	@Override
	public void initWidget() {
		// The "bodyCode" extra must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		bodyCode = Integer.parseInt(myGetIntent().getStringExtra("bodyCode"));
		faceCode = myGetIntent().getBooleanExtra("faceCode", true);
		sexCode = myGetIntent().getBooleanExtra("sexCode", true);
		mChildCategoryGv = getViewById(R.id.right_list);
		front_ll = getViewById(R.id.front_ll);
		back_ll = getViewById(R.id.back_ll);
		
		initRight();
	}

	/**
	 * Part entries from the last response; a row's integer tag is an index into one of these.
	 */
	private List<JsonBean> frontList;
	private List<JsonBean> backList;

	private void initRight() {
		rightList = new ArrayList<JsonBean>();
		rightAdapter = new WB_BodyCatagoryRightAdapter(getActivity(), rightList);
		mChildCategoryGv.setAdapter(rightAdapter);
		getCatagoryData();
		// grid item click
		mChildCategoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Marks the tapped cell before leaving, then passes the entry's integer "did" as a
				// string along with its "name" as the screen title.
				rightAdapter.setChoiceIndex(position);
				rightAdapter.notifyDataSetChanged();
				requestGoodsActivity("" + rightList.get(position).getInt("did"), rightList.get(position).getString("name"));
			}
		});
	}

	/**
	 * Key and value arrays are parallel, so the goods screen gets the pair did=id; for did 12 it
	 * receives {"did"} and {"12"}.
	 */
	private void requestGoodsActivity(String id, String title) {
		String[] key = { "did" };
		String[] value = { id };
		Intent intent = new Intent(getActivity(), WB_CommonGoodsActivity.class);
		intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, title);
		intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, key);
		intent.putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, value);
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.BODY_LIST_API);
		intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, MyConfig.BODY_LIST_API);
		getActivity().startActivity(intent);
	}

	private void getCatagoryData() {
		RequestParams params = new RequestParams();
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_SEARCH_BY_BODY_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.HOME_SEARCH_BY_BODY_API, params, new MyHttpResponseHandler(this) {

			@Override
			public void onSuccess(int status_code, Header[] headers, byte[] response) {
				super.onSuccess(status_code, headers, response);
				if (result) {
					if (!sexCode) {
						frontList = origin_bean.getModel("male").getList("front");
						backList = origin_bean.getModel("male").getList("back");
					} else {
						frontList = origin_bean.getModel("female").getList("front");
						backList = origin_bean.getModel("female").getList("back");
					}

					// Each part gets an inflated row followed by a 1-pixel divider, so a row's
					// position in frontTvList matches its index in frontList.
					for (int i = 0; i < frontList.size(); i++) {
						View search_by_body_textview = getActivity().getLayoutInflater().inflate(R.layout.search_by_body_textview, null);
						TextView textView = (TextView) search_by_body_textview.findViewById(R.id.search_by_body_tv);
						textView.setText(frontList.get(i).getString("partname"));
						textView.setOnClickListener(tvOnclick);
						// Two tags per row: the plain tag holds the list index and the keyed tag
						// holds the side, and the click handler needs both.
						textView.setTag(i);
						textView.setTag(R.id.searchByBody, FRONT);

						TextView view = new TextView(getActivity());
						view.setBackgroundColor(getResources().getColor(R.color.search_by_body_line));
						view.setHeight(1);
						view.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						front_ll.addView(search_by_body_textview);
						front_ll.addView(view);

						frontTvList.add(textView);
					}

					for (int i = 0; i < backList.size(); i++) {
						View search_by_body_textview = getActivity().getLayoutInflater().inflate(R.layout.search_by_body_textview, null);
						TextView textView = (TextView) search_by_body_textview.findViewById(R.id.search_by_body_tv);
						textView.setText(backList.get(i).getString("partname"));
						textView.setTag(i);
						textView.setTag(R.id.searchByBody, BACK);
						textView.setOnClickListener(tvOnclick);
						back_ll.addView(search_by_body_textview);

						TextView view = new TextView(getActivity());
						view.setBackgroundColor(getResources().getColor(R.color.search_by_body_line));
						view.setHeight(1);
						view.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						back_ll.addView(view);

						backTvList.add(textView);
					}

					// Simulated click on the preselected row fills the grid; with faceCode true
					// and bodyCode 2 the third front row is selected and its diseases are shown. A
					// bodyCode past the list's end throws IndexOutOfBoundsException.
					if (faceCode) {
						frontTvList.get(bodyCode).performClick();
					} else {
						backTvList.get(bodyCode).performClick();
					}

				}
			}
		});
	}

	@Override
	public void listener() {
		// Resets every row on both sides to the normal background, highlights the tapped row in
		// white, loads that part's "disease" list into the grid and clears the grid's selection.
		tvOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (int i = 0; i < frontTvList.size(); i++) {
					frontTvList.get(i).setBackgroundColor(getResources().getColor(R.color.search_by_body_bg));
				}
				for (int i = 0; i < backTvList.size(); i++) {
					backTvList.get(i).setBackgroundColor(getResources().getColor(R.color.search_by_body_bg));
				}
				view.setBackgroundColor(getResources().getColor(R.color.white));
				rightList = new ArrayList<JsonBean>();
				if (view.getTag(R.id.searchByBody).equals(FRONT)) {
					// The tag was boxed from the int loop index by setTag(i), so the cast back to
					// Integer holds.
					rightList = frontList.get((Integer) view.getTag()).getList("disease");
				} else {
					rightList = backList.get((Integer) view.getTag()).getList("disease");
				}
				rightAdapter.update(rightList);
				rightAdapter.cleanChoiceIndex();
				rightAdapter.notifyDataSetChanged();
			}
		};
	}


	/**
	 * Part rows use tvOnclick rather than this handler.
	 */
	@Override
	public void onClick(View view) {

	}

	/**
	 * Repeats the category request when the no-network screen asks for a retry.
	 */
	@Override
	public void noNetRefresh() {
		getCatagoryData();
	}
}
