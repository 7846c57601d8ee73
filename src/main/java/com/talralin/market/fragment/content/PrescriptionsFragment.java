/*
 * Shows the user's prescriptions as a paged, refreshable list and lets them pick one to send back
 * to the activity that opened this screen. requestPrescriptions posts the page number and page
 * size to the prescriptions API. Its success handler resets the list on page 1, works out the page
 * count, appends the returned rows and redraws the adapter. The adapter draws each row with a
 * thumbnail, a review-status label and a single-choice icon, and keeps the choice in the
 * fragment's record_selected_* fields. The select button checks that choice against a five-photo
 * limit before setting the activity result; a broadcast receiver registered in initWidget is
 * unregistered in onDestroy.
 */
package com.talralin.market.fragment.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.activity.PrescriptioDetailActivity;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.PrescriptionsBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;

import java.util.List;

import org.apache.http.Header;

public class PrescriptionsFragment extends BaseAbsListFragment<ListView> {
    public static String PRESCRIPTION_SELECTED_RESULT = "prescription_result";
    public static String PRESCRIPTION_DETAIL = "prescription_detail"; //处方详情
    /**
     * Supplies the key names read from each JsonBean (total, prescriptions, snapshoots, title,
     * time, is_check, pic_big_url); onActivityCreated creates it before the first request, so both
     * the response handler and the adapter can rely on it.
     */
    PrescriptionsBean bean_flag;
    Button qlk_id_prescriptions_select;
    PrescriptionsAdapter adapter;

    CartSocreOrderReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_prescriptions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bean_flag = new PrescriptionsBean();
        // The first load always asks for page 1, which also clears any earlier rows and selection.
        requestPrescriptions(1);
    }

    public void requestPrescriptions(final int page) {
        // Stored before the asynchronous call so onSuccess can tell whether this response is a
        // fresh first page or a page to append.
        base_currentPage = page;
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("page", page + "");
        params.put("page_size", PER_PAGE_NUM + "");

        MyConfig.refreshNotNullURL(getActivity(), MyConfig.PRESCRIPTIONS_API);
        MyHttpAsyn.post(true, true, getActivity(), MyConfig.PRESCRIPTIONS_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish rather than onSuccess so the list's refresh state is closed
                // even when the request does not succeed.
                completeRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (result && !isBottom()) {
                    // A page-1 response replaces everything, so the remembered selection is
                    // dropped too; a kept position would otherwise point at whatever row now sits
                    // there.
                    if (base_currentPage == 1) {
                        base_all_beans.clear();
                        record_selected_imageview = null;
                        record_selected_position = -1;
                        record_selected_bean = null;

                    }
                    int totalnum = Integer.parseInt(origin_bean.getString(bean_flag.total));
                    // Rounds up so a partial last page still counts: with 23 prescriptions and 10
                    // per page, 23 % 10 = 3, giving 23 / 10 + 1 = 3 pages; with 20 it is exactly
                    // 2, and with 0 it is 0.
                    base_totalPage = totalnum % PER_PAGE_NUM == 0 ? totalnum / PER_PAGE_NUM
                            : (totalnum / PER_PAGE_NUM + 1);

                    List<JsonBean> beans = origin_bean.getList(bean_flag.prescriptions);
                    base_all_beans.addAll(beans);
                    // The adapter is handed the same list object that later pages are appended to,
                    // so each notifyDataSetChanged sees the full accumulated list.
                    adapter.update(base_all_beans);
                    adapter.notifyDataSetChanged();
                    // The select button's visibility follows whether any prescriptions exist,
                    // since there is nothing to pick from an empty list.
                    if (base_all_beans.size() == 0) {
                        setViewGone(false, qlk_id_prescriptions_select);
                    } else {
                        setViewGone(true, qlk_id_prescriptions_select);
                    }
                    // When the count is zero, the list area shows a placeholder image and a prompt
                    // instead of an empty list.
                    whichShowBackgroundWhenZero(base_all_beans.size(), R.id.qlk_id_list_backgrond,
                            R.drawable.qlk_d_photo_zero_bg, base_abs_listview,
                            "快来拍照管理您的疾病吧！-健康认真对待");
                }

            }
        });
    }

    LinearLayout no_prescription_ll;

    @Override
    public void initWidget() {
        receiver = new CartSocreOrderReceiver();
        // Registered here and released in onDestroy, so the receiver lives as long as the
        // fragment.
        myRegisterReceiver(1000, CartSocreOrderReceiver.PRESCRIPTION_CHANGED_ACTION, receiver);
        qlk_id_prescriptions_select = getViewById(R.id.qlk_id_prescriptions_select);
        no_prescription_ll = getViewById(R.id.no_prescription_ll);
        base_refresh_abs_listview = getViewById(R.id.qlk_id_prescriptions_listview);
        // The scroll listener and adapter are attached to the inner list view, not to the refresh
        // wrapper around it.
        base_abs_listview = base_refresh_abs_listview.getRefreshableView();
        initList(base_abs_listview, base_refresh_abs_listview, 0, true, true);
        ScrollListener listener = new ScrollListener();
        base_abs_listview.setOnScrollListener(listener);
        // Starts with a null list, so getCount reports 0 until the first successful response calls
        // update.
        adapter = new PrescriptionsAdapter(getActivity(), null, MyApplication.base_imageloader, listener);
        base_abs_listview.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myUnregisterReceiver(receiver);
    }

    @Override
    public void listener() {
        qlk_id_prescriptions_select.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qlk_id_prescriptions_select:
                //选择处方单
                if (record_selected_bean == null || "".equals(record_selected_bean)) {
                    MyApplication.base_logs.shortToast("请选择处方单");
                    return;
                }

                // 判断是否超过5张
                int before_num = Integer.parseInt(myGetIntent().getStringExtra(PrescriptionUpLoadFragment.PHOTO_NUM));
                int new_add_num = record_selected_bean.getList(bean_flag.snapshoots).size();

                if (before_num + new_add_num > 5) {
                    MyApplication.base_logs.shortToast("最多只能上传5张处方单");
                    return;
                }

                Intent intent_re = new Intent();
                // The whole selected bean is returned, so the caller gets its snapshots along with
                // the other fields.
                intent_re.putExtra(PRESCRIPTION_SELECTED_RESULT, record_selected_bean);
                getActivity().setResult(Activity.RESULT_OK, intent_re);
                finish();

                break;
        }
    }


    @Override
    public void noNetRefresh() {
        // Retrying after a network failure restarts from the first page.
        requestPrescriptions(1);
    }

    @Override
    public void requestForPage(int currentPage) {
        requestPrescriptions(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonBean bean = (JsonBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), PrescriptioDetailActivity.class);
        intent.putExtra(PRESCRIPTION_DETAIL, bean);
        myStartActivity(intent);
    }

    /**
     * Selection state lives in the fragment rather than the adapter. It survives adapter.update,
     * is reset only by a page-1 response, and a position of -1 means nothing is chosen.
     */
    private ImageView record_selected_imageview;
    private int record_selected_position = -1;
    private JsonBean record_selected_bean;


    public class PrescriptionsAdapter extends BaseAdapter {
        private ImageLoader imageloader;
        private Context context;
        private List<JsonBean> list;
        private DisplayImageOptions options;
        /**
         * Reassigned to the current row on every getView call; it is only valid while that call
         * runs.
         */
        private JsonBean bean; //条目结构
        private ScrollListener listener;
        private ViewHolder holder;

        public PrescriptionsAdapter(Context context, List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
            super();
            this.list = list;
            this.context = context;
            this.listener = listener;
            this.options = ImageLoaderHelper.getDisplayImageOptions();
            this.imageloader = imageloader;
        }

        public List<JsonBean> getList() {
            return list;
        }

        public void update(List<JsonBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // With getCount returning 0 for a null or empty list, the list does not normally ask
            // for a view in this case.
            if (list == null || list.size() == 0) {
                return null;
            }
            bean = list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_prescription_select_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.prescription_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.prescription_title_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.prescription_time_tv);
                holder.prescription_status = (TextView) convertView.findViewById(R.id.prescription_status);
                holder.prescription_line = convertView.findViewById(R.id.prescription_line);
                holder.qlk_id_item_prescription_select = (ImageView) convertView.findViewById(R.id.qlk_id_item_prescription_select);
                // Attached only once, when a row view is first inflated. It reads the row position
                // from the icon's tag, which is rewritten on every bind, so a recycled view
                // reports the row it currently shows.
                holder.qlk_id_item_prescription_select.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 单选：取消上一次选中的图标，选中当前条目
                        if (record_selected_position == (Integer) v.getTag()) {
                            record_selected_imageview = (ImageView) v;
                            record_selected_bean = list.get(record_selected_position);
                        } else {
                            if (record_selected_imageview != null) {
                                // Only the previously tapped icon is unchecked here. Rows drawn
                                // later repaint their icon from record_selected_position anyway.
                                record_selected_imageview.setImageResource(R.drawable.qlk_d_cart_unselect);
                            }
                            ((ImageView) v).setImageResource(R.drawable.qlk_d_cart_selected);
                            record_selected_imageview = (ImageView) v;
                            record_selected_position = (Integer) v.getTag();
                            record_selected_bean = list.get(record_selected_position);
                            MyApplication.base_logs.shortDebugToast(record_selected_position + "");
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first snapshot's large image is shown. Rows without snapshots return null
            // and have their image cleared.
            String[] paths = holder.getUrl(position);
            ImageView[] images = holder.getImageView();
            if (paths != null && images != null) {
                // The holder exposes a single image view, so this loop runs once per row.
                int count = holder.getCount();
                for (int current = 0; current < count; current++) {
                    final String path = paths[current];
                    final ImageView imageview = images[current];

                    imageloader.displayImage(path, imageview, options);
                }
            } else {
                // Passing a null path clears the image, so a recycled view does not keep a
                // thumbnail from another row.
                imageloader.displayImage(null, holder.imageView, options);
            }
            if (list.size() != 0) {
                holder.titleTv.setText(bean.getString(bean_flag.title));
                holder.timeTv.setText(bean.getString(bean_flag.time));

                //处方审核状态,1：已审核 0：未审核，2：审核未通过
                String status = bean.getString(bean_flag.is_check);
                if ("1".equals(status)) {
                    holder.prescription_status.setVisibility(View.VISIBLE);
                    holder.prescription_status.setText("已审核");
                } else if ("0".equals(status)) {
                    holder.prescription_status.setVisibility(View.VISIBLE);
                    holder.prescription_status.setText("未审核");
                } else if ("2".equals(status)) {
                    holder.prescription_status.setVisibility(View.VISIBLE);
                    holder.prescription_status.setText("审核未通过");
                } else {
                    holder.prescription_status.setVisibility(View.INVISIBLE);
                }
                holder.prescription_line.setVisibility(View.VISIBLE);
            }

            // Rewritten on every bind so the click listener above always reads this row's current
            // position.
            holder.qlk_id_item_prescription_select.setTag(position);
            // Every bind repaints the icon from the stored position, so a recycled view never
            // keeps a check mark from the row it showed before.
            if (record_selected_position == position) {
                holder.qlk_id_item_prescription_select.setImageResource(R.drawable.qlk_d_cart_selected);
            } else {
                holder.qlk_id_item_prescription_select.setImageResource(R.drawable.qlk_d_cart_unselect);
            }
            return convertView;
        }

        public class ViewHolder implements ISlideLoadHolder {
            ImageView imageView, qlk_id_item_prescription_select;
            TextView titleTv, timeTv, prescription_status;
            View prescription_line;

            @Override
            public ImageView[] getImageView() {
                // A new one-element array is built on each call, so getCount below is always 1.
                return new ImageView[]{imageView};
            }

            @Override
            public String[] getUrl(int position) {
                // Reads the row's snapshot list from the adapter's current list by position, and
                // takes only the first snapshot's large-image URL.
                return (list.get(position).getList(bean_flag.snapshoots) != null && list.get(position).getList(bean_flag.snapshoots)
                        .size() > 0) ? new String[]{list.get(position).getList(bean_flag.snapshoots).get(0).
                        getString(bean_flag.pic_big_url)} : null;
            }

            @Override
            public int getCount() {
                return getImageView() != null ? getImageView().length : 0;
            }
        }
    }

}
