/*
 * Shows the user's prescriptions in a pull-to-refresh list and registers a receiver for the
 * prescription-changed broadcast. initWidget sets up the list, the camera header row and the
 * adapter, then fetches page 1. requestForPage and noNetRefresh also go through getPrescription,
 * which posts the page request; on success it adds the returned entries to prescriptionJsonBean,
 * the list the adapter draws. The header row at position 1 opens the add-prescription screen, and
 * each data row opens the detail screen for its entry. The receiver registered in initWidget is
 * unregistered in onDestroy.
 */
package com.talralin.market.fragment.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.PrescriptioDetailActivity;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * Describe:个人中心处方单
 */
public class WB_PrescriptionFragment extends BaseAbsListFragment<ListView> implements View.OnClickListener {

    /**
     * Header row, inflated in onCreateView before init runs, so it already exists when initWidget
     * adds it to the list.
     */
    private View prescription_camera_ll;

    /**
     * Backing list shared with the adapter. It is cleared on a page-1 response and appended to on
     * later pages, and onItemClick indexes it with position - 2.
     */
    private List<JsonBean> prescriptionJsonBean = new ArrayList<>();
    private JSONArray prescriptionArray;
    private PrescriptionAdapter prescriptionAdapter;
    private CartSocreOrderReceiver receiver;  //处方单变动广播

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prescription_camera_ll = inflater.inflate(R.layout.prescription_listview_header, null);
        return init(inflater, R.layout.prescription_layout);
    }


    @Override
    public void requestForPage(int currentPage) {
        getPrescription(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 is treated as the camera header and data rows start at position 2. Entry k of
        // prescriptionJsonBean sits at position k + 2, so the first prescription, at position 2,
        // maps to index 0.
        if(position == 1){
            Intent intent = new Intent(getActivity(), PrescriptioDetailActivity.class);
            intent.putExtra(PrescriptionDetailFragment.IS_ADD_PR,true);
            getActivity().startActivity(intent);
        }else if(prescriptionJsonBean.size() != 0){
            JsonBean jsonObject =  prescriptionJsonBean.get(position -2);
            Intent intent = new Intent(getActivity(), PrescriptioDetailActivity.class);
            intent.putExtra(PrescriptionsFragment.PRESCRIPTION_DETAIL,jsonObject);
            intent.putExtra(PrescriptionDetailFragment.IS_SHOW_DRUGS,true);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void initWidget() {
        // Paired with myUnregisterReceiver in onDestroy.
        receiver = new CartSocreOrderReceiver();
        /*注册处方单变动广播*/
        myRegisterReceiver(1000,
                CartSocreOrderReceiver.PRESCRIPTION_CHANGED_ACTION, receiver);

        base_refresh_abs_listview = getViewById(R.id.my_prescription_listview);
        base_abs_listview = base_refresh_abs_listview.getRefreshableView();
        initList(base_abs_listview, base_refresh_abs_listview, 0, true, true);
        ScrollListener scrollListener = new ScrollListener();
        base_abs_listview.setOnScrollListener(scrollListener);
        prescriptionAdapter = new PrescriptionAdapter(getActivity(),prescriptionJsonBean);
        // The header is added before setAdapter, which ListView on Android versions before 4.4
        // requires. The header is also why onItemClick offsets data rows.
        base_abs_listview.addHeaderView(prescription_camera_ll);

        // A transparent selector removes the pressed and selected highlight from rows.
        base_abs_listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        base_abs_listview.setAdapter(prescriptionAdapter);
        // First load. getPrescription sets base_currentPage to 1, which makes the success handler
        // drop any old entries.
        getPrescription(1);
    }

    @Override
    public void listener() {

    }

    @Override
    public void noNetRefresh() {
        // Retries the page that was last requested, since getPrescription stores it in
        // base_currentPage before posting.
        getPrescription(base_currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    public void getPrescription(int page) {
        // Stored before the asynchronous post so that the success callback, which runs later, can
        // tell whether this was a first-page load.
        base_currentPage = page;
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("page", page + "");
        params.put("page_size", PER_PAGE_NUM + "");
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.PRESCRIPTIONS_API);
        MyHttpAsyn.post(true, true, getActivity(), MyConfig.PRESCRIPTIONS_API, params, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Runs first. The result, origin_bean and responseJsonObject read below are fields
                // of the base handler and are not set in this method.
                super.onSuccess(i, headers, bytes);

                if (result) {
                    //isBottom() 为 false 时才处理返回数据
                    if (!isBottom()) {
                        // A page-1 response replaces the data instead of adding to it, so a
                        // pull-to-refresh does not duplicate rows.
                        if (base_currentPage == 1) {
                            base_all_beans.clear();
                            prescriptionJsonBean.clear();
                        }
                        //根据数据总条数需要对刷新页数处理
                        String total = origin_bean.getString("total");
                        int totalnum = Integer.parseInt(total);
                        int totalPage = 0;
                        // Ceiling division. With a page size of 10, a total of 25 gives 2 + 1 = 3
                        // pages, a total of 20 gives exactly 2, and a total of 0 gives 0. A
                        // non-numeric total makes parseInt throw.
                        if (totalnum % PER_PAGE_NUM == 0) {
                            totalPage = totalnum / PER_PAGE_NUM;
                        } else {
                            totalPage = totalnum / PER_PAGE_NUM + 1;
                        }
                        base_totalPage = totalPage;

                        // The same entries go both into the base class's base_all_beans and into
                        // the adapter's list.
                        base_all_beans.addAll(origin_bean.getList("prescriptions"));
                        prescriptionJsonBean.addAll(origin_bean.getList("prescriptions"));
                        prescriptionArray = responseJsonObject.optJSONArray("prescriptions");
                        // update only swaps the adapter's list reference, so notifyDataSetChanged
                        // is still needed to redraw the rows.
                        prescriptionAdapter.update(prescriptionJsonBean);
                        prescriptionAdapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the pull-to-refresh state ends
                // either way.
                completeRefresh();
            }

        });

    }





    /**
     * Draws one row per prescription in the given list, or a single empty-state row when that list
     * is empty.
     */
    class PrescriptionAdapter extends BaseAdapter{
        private List<JsonBean> prescriptionList;
        private LayoutInflater layoutInflater;

        public PrescriptionAdapter(Context context,List<JsonBean> prescriptionJsonBean) {
            this.prescriptionList = prescriptionJsonBean;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces only the list reference. The fragment passes the same list it built the adapter
         * with.
         */
        public void update(List<JsonBean> prescriptionList){
            this.prescriptionList = prescriptionList;
        }

        @Override
        public int getCount() {
            if (prescriptionList == null) {
                return 0;
            } else {
                // An empty list still yields one row so that getView can show the empty-state
                // layout. A null list yields none.
                return prescriptionList.size() > 0 ? prescriptionList.size():1;
            }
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
            final PrescriptionHolder  prescriptionHolder;
            // A new row inflates its layout and caches its child views in a holder tag. A recycled
            // row reuses the cached views.
            if (convertView == null) {
                prescriptionHolder = new PrescriptionHolder();
                convertView = layoutInflater.inflate(R.layout.my_prescription_item, null);
                prescriptionHolder.imageView = (ImageView) convertView.findViewById(R.id.prescription_iv);
                prescriptionHolder.titleTv = (TextView) convertView.findViewById(R.id.prescription_title_tv);
                prescriptionHolder.timeTv = (TextView) convertView.findViewById(R.id.prescription_time_tv);
                prescriptionHolder.no_prescription_ll = (LinearLayout) convertView.findViewById(R.id.no_prescription_ll);
                prescriptionHolder.prescription_ll = (LinearLayout) convertView.findViewById(R.id.prescription_ll);
                prescriptionHolder.prescription_status = (TextView) convertView.findViewById(R.id.prescription_status);
                prescriptionHolder.prescription_line = convertView.findViewById(R.id.prescription_line);
                convertView.setTag(prescriptionHolder);
            } else {
                prescriptionHolder = (PrescriptionHolder) convertView.getTag();
            }

            // Both branches set all three visibilities, because a recycled row may come from the
            // other state.
            if (prescriptionList.size() > 0) {
                JsonBean prescription = prescriptionList.get(position);
                List<JsonBean> snapList = prescription.getList("snapshoots");
                prescriptionHolder.titleTv.setText(prescription.getString("title"));
                prescriptionHolder.timeTv.setText(prescription.getString("time"));
                // is_check maps 1 to reviewed, 0 to not yet reviewed and 2 to rejected. Any other
                // value hides the label with INVISIBLE, which keeps its space in the row.
                String status = prescription.getString("is_check");
                if ("1".equals(status)) {
                    prescriptionHolder.prescription_status.setVisibility(View.VISIBLE);
                    prescriptionHolder.prescription_status.setText("已审核");
                } else if ("0".equals(status)) {
                    prescriptionHolder.prescription_status.setVisibility(View.VISIBLE);
                    prescriptionHolder.prescription_status.setText("未审核");
                } else if ("2".equals(status)) {
                    prescriptionHolder.prescription_status.setVisibility(View.VISIBLE);
                    prescriptionHolder.prescription_status.setText("审核未通过");
                } else {
                    prescriptionHolder.prescription_status.setVisibility(View.INVISIBLE);
                }
                // Only the first snapshot's large image is shown. With no snapshots, the image
                // view is cleared.
                if (snapList.size() > 0) {
                    JsonBean snapObject = snapList.get(0);
                    MyApplication.base_imageloader.displayImage(snapObject.getString("pic_big_url"), prescriptionHolder.imageView, ImageLoaderHelper.getDisplayImageOptions());
                } else {
                    MyApplication.base_imageloader.displayImage(null, prescriptionHolder.imageView, ImageLoaderHelper.getDisplayImageOptions());
                }
                prescriptionHolder.no_prescription_ll.setVisibility(View.GONE);
                prescriptionHolder.prescription_ll.setVisibility(View.VISIBLE);
                prescriptionHolder.prescription_line.setVisibility(View.VISIBLE);
            } else {
                prescriptionHolder.prescription_ll.setVisibility(View.GONE);
                prescriptionHolder.prescription_line.setVisibility(View.GONE);
                prescriptionHolder.no_prescription_ll.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    class PrescriptionHolder{
        ImageView imageView;
        TextView titleTv;
        TextView timeTv;
        LinearLayout no_prescription_ll;
        LinearLayout prescription_ll;
        TextView prescription_status;
        View prescription_line;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initWidget registered.
        myUnregisterReceiver(receiver);
    }
}
