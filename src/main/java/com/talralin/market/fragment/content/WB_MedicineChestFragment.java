/*
 * Shows the user's favourited medicines as a paged pull-to-refresh list, loads pages from the
 * favourites endpoint and removes entries through an unfavourite call. requestMedicineData fills
 * the base class's shared base_all_beans list, clears it when page 1 comes back, and derives
 * base_totalPage from the server's total. The inner adapter draws rows straight from
 * base_all_beans, so every change to that list is followed by notifyDataSetChanged. Each row's
 * delete icon carries its row index as a tag, which onClick passes to a confirmation dialog and
 * then to deleteMedicine. Tapping a row opens CommonGoodActivity with either an activity-and-goods
 * request or a goods-only request.
 */
package com.talralin.market.fragment.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.utils.helper.DialogsHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 药品收藏
 */
public class WB_MedicineChestFragment extends BaseAbsListFragment<ListView> {

    /**
     * Created in initWidget; the response callbacks below call notifyDataSetChanged on it.
     */
    private MedichineChestAdapter medichineChestAdapter;
    /**
     * Holds only the most recent page's list; each successful response replaces it before it is
     * appended to base_all_beans.
     */
    private List<JsonBean> medicineData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return init(inflater, R.layout.my_medicine_chest_layout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from page 1 every time the fragment starts, so the accumulated list is cleared
        // when that response arrives.
        requestMedicineData(1);
    }

    public void requestMedicineData(final int page) {
        // Set before sending so that the callback's page-1 check and noNetRefresh both refer to
        // this request's page.
        base_currentPage = page;

        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("page", page + "");
        params.put("page_size", PER_PAGE_NUM + "");
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.MEDICHINECHEST_API);
        MyHttpAsyn.post(true, getActivity(), MyConfig.MEDICHINECHEST_API, params, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                super.onSuccess(statusCode, headers, bytes);
                // The response is applied only when result is true and isBottom() is false;
                // otherwise the list is left unchanged.
                if (result && !isBottom()) {
                    if (base_currentPage == 1)
                        base_all_beans.clear();
                    // The total comes back as a string; a non-numeric value throws
                    // NumberFormatException inside the callback.
                    int totalnum = Integer.parseInt(origin_bean.getString("total"));
                    // Ceiling division: with 10 per page, a total of 25 gives 2 remainder 5, so 3
                    // pages; 20 gives exactly 2; 0 gives 0.
                    base_totalPage = (totalnum % PER_PAGE_NUM == 0 ? totalnum / PER_PAGE_NUM : totalnum / PER_PAGE_NUM + 1);
                    medicineData = origin_bean.getList("list");
                    base_all_beans.addAll(medicineData);
                    medichineChestAdapter.notifyDataSetChanged();
                    // Re-evaluated after every load so the empty-chest background appears when the
                    // list ends up with zero entries.
                    whichShowBackgroundWhenZero(base_all_beans.size(), R.id.qlk_id_list_backgrond, R.drawable.qlk_d_medicine_empty, base_abs_listview, "暂无收藏药品到家庭药箱");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs in onFinish so the pull-to-refresh indicator is stopped whether the request
                // succeeded or failed.
                completeRefresh();
            }
        });
    }

    /**
     * 初始化视图
     */
    @Override
    public void initWidget() {
        base_refresh_abs_listview = getViewById(R.id.medichine_chest_lv);
        base_abs_listview = base_refresh_abs_listview.getRefreshableView();
        initList(base_abs_listview, base_refresh_abs_listview, 12, true, true);
        ScrollListener listener = new ScrollListener();
        base_abs_listview.setOnScrollListener(listener);
        medichineChestAdapter = new MedichineChestAdapter(getActivity());
        base_abs_listview.setAdapter(medichineChestAdapter);
        // Row taps go to this fragment's onItemClick, which subtracts one for the list header.
        base_abs_listview.setOnItemClickListener(this);
    }

    @Override
    public void listener() {

    }

    @Override
    public void noNetRefresh() {
        // Retries the page that was last requested, not always page 1.
        requestMedicineData(base_currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.medicine_delete_iv:
                // The tag is the adapter position set in getView, which indexes base_all_beans
                // directly with no header offset.
                int position = (int) v.getTag();
                isDelete(position);
                break;
        }
    }

    private void isDelete(final int position) {
        // The dialog helper is one shared application-wide object, so the callback set below
        // replaces any earlier one and must be set before show().
        MyApplication.base_dialogs_helper.getDefineDialog(getActivity(), DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[]{"确定"});
        MyApplication.base_dialogs_helper.getContent_textview().setText("您确定要删除吗？");
        MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {
            @Override
            public void confirm() {
                // Uses the position captured when the dialog was opened; a non-numeric favo_id
                // makes Integer.parseInt throw.
                String id = base_all_beans.get(position).getString("favo_id");
                deleteMedicine(Integer.parseInt(id),position);
                MyApplication.base_dialogs_helper.dismiss();
            }

            @Override
            public void cancle() {

            }
        });
        MyApplication.base_dialogs_helper.show();
    }

    @Override
    public void requestForPage(int currentPage) {
        requestMedicineData(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is offset by one for the pull-to-refresh header
        JsonBean medicine = base_all_beans.get(position - 1);
        // Selects which detail request the tapped item opens.
        String activityId = medicine.getString("activity_id");
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.DETAIL_GOODS);
        // The activity branch runs only for a non-empty, non-null id other than "0"; for example
        // "0" or "" falls through to the goods-only request.
        if (!"".equals(activityId) && activityId != null && !"0".equals(activityId)) {
            final String[] keys = new String[]{"activity_id", "goods_id"};
            final String[] values = new String[]{medicine.getString("activity_id") + "", medicine.get("goods_id") + ""};
            requestGoodActivity(keys, values, MyConfig.DETAIL_SPECIAL);
        } else {
            final String[] keys = new String[]{"goods_id"};
            final String[] values = new String[]{medicine.getString("goods_id") + ""};
            requestGoodActivity(keys, values, MyConfig.DETAIL_GOODS);
        }
    }

    /**
     * 请求跳转界面
     *
     * @param requestKey 跳转的key
     * @param values     跳转value值
     */
    private void requestGoodActivity(final String[] requestKey, final String[] values, String url) {
        // Keys and values are parallel arrays, so each key pairs with the value at the same index.
        Intent intent = new Intent(getActivity(), CommonGoodActivity.class);
        intent.putExtra(CommonGoodActivity.GOODS_URL, url);
        intent.putExtra(CommonGoodActivity.REQUEST_KEY, requestKey);
        intent.putExtra(CommonGoodActivity.REQUEST_VALUE, values);
        getActivity().startActivity(intent);
    }

    /**
     * 删除药品
     */
    private void deleteMedicine(int id, final int position) {
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("fav_id", id + "");
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.UNCOllECT_API);
        MyHttpAsyn.post(true, getActivity(), MyConfig.UNCOllECT_API, params, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                super.onSuccess(statusCode, headers, bytes);
                if (result){
                    // On success the entry is removed locally instead of reloading the page, and
                    // the empty background is checked again.
                    base_all_beans.remove(position);
                    medichineChestAdapter.notifyDataSetChanged();
                    whichShowBackgroundWhenZero(base_all_beans.size(), R.id.qlk_id_list_backgrond, R.drawable.qlk_d_medicine_empty, base_abs_listview, "暂无收藏药品到家庭药箱");
                }
            }
        });
    }

    /**
     * Reads base_all_beans directly; getItem returns null and getItemId returns 0, so callers must
     * index base_all_beans themselves.
     */
    class MedichineChestAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private BitmapUtils bitmapUtils;

        public MedichineChestAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
            // Images are cached both on disk under the configured image cache path and in memory.
            bitmapUtils = new BitmapUtils(getActivity(), MyConfig.getImageCachePath());
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configMemoryCacheEnabled(true);
        }

        @Override
        public int getCount() {
            return base_all_beans.size();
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
            MedichineChestHolder holder;
            JsonBean bean = base_all_beans.get(position);
            // A recycled row reuses the holder stored in its tag instead of calling findViewById
            // again.
            if (convertView == null) {
                holder = new MedichineChestHolder();
                convertView = layoutInflater.inflate(R.layout.my_medicine_chest_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.medicine_chest_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.medicine_chest_title_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.medicine_chest_time_tv);
                holder.deleteIv = (ImageView) convertView.findViewById(R.id.medicine_delete_iv);
                convertView.setTag(holder);
            } else {
                holder = (MedichineChestHolder) convertView.getTag();
            }
            holder.timeTv.setText(bean.getString("add_time"));
            holder.titleTv.setText(bean.getString("goods_name"));
            // Reset on every bind because a recycled row would otherwise keep the index of the row
            // it showed before.
            holder.deleteIv.setTag(position);
            holder.deleteIv.setOnClickListener(WB_MedicineChestFragment.this);
            // Loads the goods_logo image through the cached BitmapUtils into the row's image view.
            bitmapUtils.display(holder.imageView, bean.getString("goods_logo"));
            return convertView;
        }
    }

    /**
     * Caches one row's child views so recycled rows skip the lookups.
     */
    class MedichineChestHolder {
        ImageView imageView, deleteIv;
        TextView titleTv, timeTv;
    }
}
