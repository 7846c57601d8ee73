/*
 * Shows the user's cash coupons with a count above the list. initWidget attaches the adapter and
 * requests the list, and noNetRefresh repeats that request. On success the "bonus" array replaces
 * jsonBeanList, the count text shows its size, and whichShowBackgroundWhenZero receives that size
 * with an empty-state drawable and text. The adapter reads jsonBeanList from the fragment
 * directly, so reassigning the field and calling notifyDataSetChanged is enough to redraw.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Describe:个人中心，现金券界面
 */
public class WB_RedEnvelopesFragment extends BaseFragment {

    private ListView red_envelopes_listView;
    private LinearLayout comment_back;
    private TextView red_envelopes_count, title_tv;

    /**
     * Shared with the adapter, which reads this field on every getCount and getView call. Each
     * successful load replaces the whole list.
     */
    private List<JsonBean> jsonBeanList = new ArrayList<JsonBean>();//现金券列表
    private RedEnvelopesAdapter redEnvelopesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return init(inflater, R.layout.red_envelopes_layout);
    }


    @Override
    public void initWidget() {
        red_envelopes_listView = getViewById(R.id.red_envelopes_listView);
        red_envelopes_count = getViewById(R.id.red_envelopes_count);
        redEnvelopesAdapter = new RedEnvelopesAdapter(getActivity());
        red_envelopes_listView.setAdapter(redEnvelopesAdapter);
        red_envelopes_listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        getRedEnvelopesData();
    }


    @Override
    public void listener() {

    }

    @Override
    public void noNetRefresh() {
        getRedEnvelopesData();
    }

    @Override
    public void onClick(View v) {

    }


    private void getRedEnvelopesData() {
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.REDENVELOPES_LIST);
        MyHttpAsyn.get(true, getActivity(), MyConfig.REDENVELOPES_LIST, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                if (result) {
                    // Replaces the list rather than adding to it, so a retry never duplicates
                    // entries.
                    jsonBeanList = origin_bean.getList("bonus");
                    redEnvelopesAdapter.notifyDataSetChanged();
                    red_envelopes_count.setText("待使用现金券：" + jsonBeanList.size() + "个");
                    // Gets the same size as the count text, together with the list view, an
                    // empty-state drawable and a message for the zero case.
                    whichShowBackgroundWhenZero(jsonBeanList.size(), R.id.qlk_id_list_backgrond, R.drawable.qlk_d_coupon_empty, red_envelopes_listView, "暂无现金券");
                }
            }

        });
    }


    class Holder {
        public TextView name, time, num;
        public ImageView iv;
    }


    public class RedEnvelopesAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public RedEnvelopesAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the fragment's jsonBeanList directly, so the count follows the latest
            // assignment without an update call.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // A new row inflates its layout and caches its child views in a Holder tag. A recycled
            // row reuses the cached views.
            if (convertView == null) {
                holder = new Holder();
                convertView = layoutInflater.inflate(R.layout.red_envelopes_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.red_envelopes_title);
                holder.time = (TextView) convertView.findViewById(R.id.red_envelopes_time);
                holder.num = (TextView) convertView.findViewById(R.id.red_envelopes_num);
                holder.iv = (ImageView) convertView.findViewById(R.id.red_envelopes_use_iv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            JsonBean jsonBean = jsonBeanList.get(position);
            holder.name.setText(jsonBean.getString("detail_desc"));
            // Shows the validity range as the start date and end date joined by " - ".
            holder.time.setText(jsonBean.getString("start_date") + " - " + jsonBean.getString("end_date"));
            // The pattern "#" prints no decimal places, and DecimalFormat rounds HALF_EVEN by
            // default. For example, "20.00" shows 20, "12.6" shows 13 and "12.5" shows 12. A price
            // that is not a number makes parseDouble throw.
            DecimalFormat df = new DecimalFormat("#");
            String price = jsonBean.getString("price");
            MyApplication.base_logs.i("System.out", price + "     <<<<<<<<<<<<<<<<<<<<<<<<<<");
            String result = df.format(Double.parseDouble(price));
            holder.num.setText(result);

            return convertView;
        }


    }
}
