/*
 * Shows one column's special activities as a paged pull-to-refresh list, with a row of sub-column
 * tabs added once as a list header. requestData sends col_id, sub_id and the page number, and its
 * success handler clears the list for page 1, appends the new rows, works out the page count and
 * moves the selection. Each successful answer also resets total_time_gap and starts a pool worker
 * that raises it by 60 per REFRESH_GAP until interrupt() stops it. Tapping a tab stores its sub id
 * and reloads from page 1. Tapping a data row opens the goods screen for that activity.
 */
package com.talralin.market.fragment.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.adapter.SpecialItemAdapter;
import com.talralin.market.application.BaseAbsListFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.SpecialBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.http.MyNetResult;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpecialItemFragment extends BaseAbsListFragment<ListView> {

    /**
     * Column id sent with every request; setColId must be called before onActivityCreated, because
     * the first request goes out there.
     */
    private String col_id;
    private String sub_id;
    private SpecialItemAdapter special_item_adapter;
    /**
     * Header view holding the sub-column tabs; it is inflated and added only on the first
     * successful answer, and later answers reuse it.
     */
    private View sub_view;
    /**
     * Raised by 60 before each REFRESH_GAP sleep of the timer worker and reset to 0 on each
     * successful answer, so it reads 60 right after a load and 180 after two full gaps.
     */
    private long total_time_gap;

    /**
     * Set by the worker itself on its first pass, so interrupt() can reach it, and cleared by
     * interrupt() or by the worker on exit.
     */
    private Thread time_thread;
    private boolean is_time_go_on;

    private ScrollListener listener;
    /**
     * Child index inside the tab layout of the highlighted tab; separator views sit between tabs,
     * so tabs have even indices (0, 2, 4, …).
     */
    public int record_select_position;

    @Override
    public void initWidget() {
        // An empty sub_id means "all sub-columns" and is what the first request sends.
        sub_id = "";
        base_refresh_abs_listview = getViewById(R.id.qlk_id_special_refresh);
        base_abs_listview = base_refresh_abs_listview.getRefreshableView();
        initList(base_abs_listview, base_refresh_abs_listview, 0, true, true);

        // 滚动监听，供图片加载使用
        listener = new ScrollListener();
        base_abs_listview.setOnScrollListener(listener);

        // The adapter starts with no list; requestData fills it later through update().
        special_item_adapter = new SpecialItemAdapter(getActivity(), null, MyApplication.base_imageloader, listener, this);
        base_abs_listview.setAdapter(special_item_adapter);

    }

    @Override
    public void listener() {

    }

    public void setColId(String col_id) {
        this.col_id = col_id;
    }

    public long getTotal_time_gap() {
        return total_time_gap;
    }

    public void setIs_time_go_on(boolean is_time_go_on) {
        this.is_time_go_on = is_time_go_on;
    }

    public void setSubId(String sub_id) {
        this.sub_id = sub_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_special_item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads page 1 once the activity exists, since the request needs getActivity() and the
        // parent fragment.
        requestData(1);
    }

    public SpecialItemAdapter getQlk_adapter() {
        return special_item_adapter;
    }

    /**
     * 中断定时器线程
     */
    public void interrupt() {
        if (time_thread != null) {
            is_time_go_on = false;
            time_thread.interrupt();
            time_thread = null;
        }
    }

    public void requestData(int current_page) {
        // Stored before the request goes out, so the success handler can tell a first-page reload
        // (clear the list) from a later page (append).
        base_currentPage = current_page;
        RequestParams params = new RequestParams();
        params.put("col_id", col_id);
        params.put("sub_id", sub_id);
        params.put("page", current_page);
        params.put("page_size", PER_PAGE_NUM);

        MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_SPECIAL_API);
        MyHttpAsyn.get(true, true, getActivity(), MyConfig.HOME_SPECIAL_API, params,
                new MyHttpResponseHandler((MyNetResult) getParentFragment()) {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the pull-to-refresh indicator
                        // always stops.
                        completeRefresh();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        super.onSuccess(statusCode, headers, bytes);
                        if (result && !isBottom()) {
                            total_time_gap = 0;

                            //中断定时器
                            interrupt();

                            // 只有当由第一页进入时要先清楚原来的数据
                            if (base_currentPage == 1 && base_all_beans != null) {
                                base_all_beans.clear();
                            }

                            is_time_go_on = true;
                            if (time_thread == null) {
                                // A worker is started only when interrupt() has left time_thread
                                // null, so normally one timer runs at a time.
                                MyApplication.base_cache_threadpool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this) {
                                            if (time_thread == null) {
                                                // interrupt() ends this worker, even when a later answer has set the flag again
                                                while (is_time_go_on && !Thread.currentThread().isInterrupted()) {
                                                    total_time_gap += 60;
                                                    try {
                                                        if (time_thread == null) {
                                                            // The worker records itself here, inside the loop,
                                                            // so interrupt() can stop it by reference.
                                                            time_thread = Thread.currentThread();
                                                        }

                                                        Thread.sleep(SpecialFragment.REFRESH_GAP);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                        // Catching InterruptedException clears the interrupt
                                                        // flag, so it is set again here, letting the while
                                                        // condition see it and end the loop.
                                                        Thread.currentThread().interrupt();
                                                    }
                                                }
                                                // The field is cleared only if it still points to
                                                // this worker, so a newer worker's reference is
                                                // kept.
                                                if (time_thread == Thread.currentThread()) {
                                                    time_thread = null;
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            // 设置headerView
                            if (getActivity() != null) {
                                SpecialBean special_bean_flag = new SpecialBean();
                                if (sub_view == null) {
                                    sub_view = LayoutInflater.from(getActivity()).inflate(R.layout.qlk_l_adapter_special_headitem_selected, null);
                                    LinearLayout sub_layout = (LinearLayout) sub_view.findViewById(R.id.qlk_id_special_headitem_select_layout);
                                    List<JsonBean> sub_list = new ArrayList<>();
                                    // An empty bean goes first: its name is null, so
                                    // createSubLayout shows it as "全部" with an empty sub id, and
                                    // tapping it loads every sub-column.
                                    JsonBean bean = new JsonBean();
                                    sub_list.add(bean);
                                    sub_list.addAll(origin_bean.getList(special_bean_flag.sub_ids));
                                    createSubLayout(sub_list, sub_layout, getActivity());
                                    base_abs_listview.addHeaderView(sub_view);
                                }
                                // 添加数据
                                MyApplication.base_logs.i("System.out","special--origin_bean" + origin_bean);


                                List<JsonBean> item_list = origin_bean.getModel(special_bean_flag.activitis).getList(special_bean_flag.list);

                                base_all_beans.addAll(item_list);

                                // update() hands the combined list to the adapter; the
                                // notifyDataSetChanged below redraws the rows.
                                special_item_adapter.update(base_all_beans);

                                // 重新计算总页数
                                int totalnum = Integer.parseInt(origin_bean.getModel(special_bean_flag.activitis).getString(special_bean_flag.total));
                                // Ceiling division: with PER_PAGE_NUM 10, a total of 25 gives 3
                                // pages and a total of 20 gives 2.
                                base_totalPage = totalnum % PER_PAGE_NUM == 0 ? (totalnum / PER_PAGE_NUM) : ((totalnum / PER_PAGE_NUM) + 1);
                                MyApplication.base_logs.i("System.out","special--base_all_beans"+base_all_beans);
                                MyApplication.base_logs.i("System.out","special--adapter"+special_item_adapter.getList().toString());

                                special_item_adapter.notifyDataSetChanged();

                                if (base_currentPage == 1) {
                                    base_abs_listview.setSelection(0);
                                } else {
                                    // 当此页加载的第一项时
                                    if (item_list.size() % PER_PAGE_NUM == 1) {
                                        base_abs_listview.setSelection(item_list.size() - 1);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyApplication.base_logs.i("System.out","speical--onItemClick()--"+position);

        // Positions 0 and 1 open nothing. ListView positions include header views such as
        // sub_view, so the row is read with parent.getItemAtPosition rather than by indexing the
        // list.
        if (position >= 2) {
            SpecialBean special_bean_flag = new SpecialBean();
            JsonBean bean = (JsonBean) parent.getItemAtPosition(position);
            requestGoodsActivity(bean.getString(special_bean_flag.activity_id), bean.getString(special_bean_flag.name));
        }
    }

    private void requestGoodsActivity(String id, String title) {
        // Key and value arrays are read as matching pairs: here the single key special_id carries
        // the activity id.
        String[] key = {"special_id"};
        String[] value = {id};
        Intent intent = new Intent(getActivity(), WB_CommonGoodsActivity.class);
        intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, title);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, key);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, value);
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.SPECIAL_LIST_API);

        intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, MyConfig.SPECIAL_LIST_API);
        getActivity().startActivity(intent);


    }

    @Override
    public void requestForPage(int currentPage) {
        requestData(currentPage);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void noNetRefresh() {

    }

    public void createSubLayout(List<JsonBean> sub_list, final LinearLayout sub_layout, Context context) {
        // Tabs are built only when there are at least two entries, meaning "全部" plus one or more
        // real sub-columns.
        if (sub_list != null && sub_list.size() > 1) {
            // Each tab is a fifth of the second value returned by ImageUtil.getScreenSize; the dip
            // sizes below are turned into pixels for the device.
            int perWidth = ImageUtil.getScreenSize(context)[1] / 5;
            int perHeight = ImageUtil.dip2px(context, 36);
            int perPaddingTop = ImageUtil.dip2px(context, 8);
            int perPaddingBottom = ImageUtil.dip2px(context, 1);
            int lineWidth = ImageUtil.dip2px(context, 1);
            int lineMarginTop = ImageUtil.dip2px(context, 15);
            int lineMarginBottom = ImageUtil.dip2px(context, 7);

            int count = 1;
            int sub_size = sub_list.size();
            SpecialBean special_bean_flag = new SpecialBean();
            for (JsonBean item : sub_list) {
                TextView view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(15);
                view.setPadding(0, perPaddingTop, 0, perPaddingBottom);
                view.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(perWidth, perHeight);
                view.setLayoutParams(ll);
                String name = item.getString(special_bean_flag.name);
                view.setText(name == null ? "全部" : name);
                // The tab's sub id is kept as a view tag, and the click handler reads it back; the
                // "全部" tab stores "".
                view.setTag(R.id.select_column, name == null ? "" : item.getString(special_bean_flag.sub_id));
                sub_layout.addView(view);
                // The tag is set after addView, so it holds the tab's real child index, counting
                // separators. With three entries the children are tab, line, tab, line, tab, so
                // the third tab gets 4.
                view.setTag(R.id.select_postion, sub_layout.getChildCount() - 1);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Also set inside requestData(1); the list is cleared only once the new
                        // answer arrives.
                        base_currentPage = 1;
                        ((TextView) sub_layout.getChildAt(record_select_position)).setTextColor(Color.BLACK);
                        TextView view = ((TextView) v);
                        view.setTextColor(0xffe60044);

                        record_select_position = (int) view.getTag(R.id.select_postion);
                        String sub_id = (String) view.getTag(R.id.select_column);
                        setSubId(sub_id);
                        requestData(1);
                    }
                });
                // The first entry ("全部") starts highlighted and becomes the recorded selection.
                if (count == 1) {
                    view.setTextColor(0xffe60044);
                    record_select_position = sub_layout.getChildCount() - 1;
                }
                // count rises only when a separator is added, so no separator follows the last
                // tab: n tabs get n−1 lines.
                if (count != sub_size) {
                    View line = new View(context);
                    LinearLayout.LayoutParams line_ll = new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    line_ll.setMargins(0, lineMarginTop, 0, lineMarginBottom);
                    line.setLayoutParams(line_ll);
                    line.setBackgroundColor(Color.LTGRAY);
                    sub_layout.addView(line);
                    count++;
                }

            }
        }
    }


}
