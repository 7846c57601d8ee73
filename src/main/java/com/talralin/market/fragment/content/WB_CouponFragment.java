/*
 * Shows the current user's gift coupons as a list. initWidget attaches CouponAdapter to the list
 * and sends the request, and a successful response swaps in the "coupon" list, updates the count
 * label and passes the size to the empty-list background helper. CouponAdapter is an inner class
 * that reads the fragment's jsonBeanList field on every getCount and getView call, so reassigning
 * that field and then calling notifyDataSetChanged shows the new data. noNetRefresh repeats the
 * same request.
 */
package com.talralin.market.fragment.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 赠品券
 */
public class WB_CouponFragment extends BaseFragment {

	private CouponAdapter couponAdapter;

	private ListView red_envelopes_listView;

	private TextView red_envelopes_count;

	/**
	 * Starts empty, so the adapter reports zero rows until the response arrives; on success it is
	 * replaced, not filled.
	 */
	private List<JsonBean> jsonBeanList = new ArrayList<JsonBean>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return init(inflater, R.layout.red_envelopes_layout);
	}

	@Override
	public void initWidget() {
		red_envelopes_count = getViewById(R.id.red_envelopes_count);
		red_envelopes_listView = getViewById(R.id.red_envelopes_listView);
		couponAdapter = new CouponAdapter(getActivity());
		red_envelopes_listView.setAdapter(couponAdapter);
		// Pressed rows show no highlight.
		red_envelopes_listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		getCouponData();
	}

	@Override
	public void noNetRefresh() {
		getCouponData();
	}

	@Override
	public void listener() {

	}

	private void getCouponData() {
		RequestParams params = new RequestParams();
		// The request carries only the current user id.
		params.put("user_id", getUserId());
		MyConfig.refreshNotNullURL(getActivity(), MyConfig.COUPON_LIST_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.COUPON_LIST_API, params,
				new MyHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// super.onSuccess runs first, and result and origin_bean, which come from
						// MyHttpResponseHandler, are read only after it.
						super.onSuccess(statusCode, headers, responseBody);
						if (result) {
							// The adapter reads jsonBeanList directly, so replacing the field is
							// enough, but notifyDataSetChanged must follow so the ListView asks
							// for the new count.
							jsonBeanList = origin_bean.getList("coupon");
							couponAdapter.notifyDataSetChanged();
							// With three coupons the label reads 待使用礼品券3张.
							red_envelopes_count.setText("待使用礼品券"
									+ jsonBeanList.size() + "张");
							whichShowBackgroundWhenZero(jsonBeanList.size(),
									R.id.qlk_id_list_backgrond,
									R.drawable.qlk_d_coupon_empty,
									red_envelopes_listView, "暂无礼品券");
						}
					}
				});
	}

	/**
	 * Caches a row's child views, so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		public TextView name;

		public TextView time;

		public TextView num;

		public ImageView buttom;

		public TextView img;
	}

	@Override
	public void onClick(View v) {
	}

	public class CouponAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public CouponAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jsonBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A null convertView means there is no row to recycle: inflate one and store its
			// Holder as the tag. Otherwise the tag stored here earlier is read back.
			if (convertView == null) {
				holder = new Holder();
				convertView = layoutInflater.inflate(
						R.layout.red_envelopes_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.red_envelopes_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.red_envelopes_time);
				holder.num = (TextView) convertView
						.findViewById(R.id.red_envelopes_num);
				holder.buttom = (ImageView) convertView
						.findViewById(R.id.red_envelopes_use_iv);
				holder.img = (TextView) convertView
						.findViewById(R.id.red_envelopes_img);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// position runs from 0 to getCount()-1, so it indexes the current jsonBeanList.
			JsonBean jsonBean = jsonBeanList.get(position);

			holder.name.setText(jsonBean.getString("detail_desc"));
			// Shows the validity range as the two date strings joined by " - ".
			holder.time.setText(jsonBean.getString("start_date") + " - "
					+ jsonBean.getString("end_date"));

			// Every row gets the same fixed label, and the img view is hidden on every row.
			holder.num.setText("礼品券");

			holder.img.setVisibility(View.GONE);

			return convertView;
		}
	}

}
