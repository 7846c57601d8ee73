/*
 * Shows the carrier name, tracking number and tracking events for one order, whose id comes from
 * the launching intent under OrdersFragment.ORDER_ID. initWidget binds the list to an adapter with
 * no data and immediately calls requestLogisticsDetail. That method fetches from the logistics API
 * and fills the list and both labels. noNetRefresh repeats the same request.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.adapter.LogisticsAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LogisticsBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class LogisticsFragment extends BaseFragment{

	private TextView logistics_company;
	private TextView logistics_num;
	private ListView logistics_listview;
	private LogisticsAdapter adpater;
	
	private String order_id;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater,R.layout.qlk_l_fragment_logistics);
	}
	@Override
	public void initWidget() {
		order_id = this.myGetIntent().getStringExtra(OrdersFragment.ORDER_ID);
		logistics_listview = getViewById(R.id.qlk_id_logistics_detail);
		// The adapter starts without data and is filled in place when the response arrives.
		adpater = new LogisticsAdapter(getActivity(), null);
		logistics_listview.setAdapter(adpater);
		logistics_company = getViewById(R.id.qlk_id_logistics_company);
		logistics_num = getViewById(R.id.qlk_id_logistics_num);
		
		requestLogisticsDetail();
	}

	private void requestLogisticsDetail(){
		// A null or empty order id skips the network call and only shows a toast.
		if(order_id != null && !"".equals(order_id)){
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			
			//刷新在configs里面的url
			MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_LOGISTICS_API);
			
			MyHttpAsyn.get(true, getActivity(), MyConfig.ORDER_LOGISTICS_API, params, new MyHttpResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// The response's data model holds both the event list, again under the key
					// data, and the wl_company and wl_number fields.
					if(result){
						LogisticsBean logistics_bean_flag = new LogisticsBean();
						List<JsonBean> beans = origin_bean.getModel(logistics_bean_flag.data).getList(logistics_bean_flag.data);
						
						adpater.update(beans);
						adpater.notifyDataSetChanged();

						logistics_company.setText(origin_bean.getModel(logistics_bean_flag.data).getString("wl_company"));
						logistics_num.setText(origin_bean.getModel(logistics_bean_flag.data).getString("wl_number"));
						
						// With zero events, the list gives way to an empty-state background and
						// message instead of showing a blank list.
						whichShowBackgroundWhenZero(beans.size(),
								R.id.qlk_id_list_backgrond,
								R.drawable.qlk_d_logistics_empty,
								logistics_listview, "暂无物流信息");
					}
				}
			});
		}
		else{
			MyApplication.base_logs.shortToast("暂无物流信息");
		}
	}

	@Override
	public void listener() {
		
	}
	
	@Override
	public void noNetRefresh() {
		requestLogisticsDetail();
	}
	@Override
	public void onClick(View v) {
		
	}
	
}
