/*
 * Lists saved search keywords from a local DAO and reopens a search for a tapped keyword in
 * WB_CommonGoodsActivity. The list, the clear button text and the hint are reloaded from
 * dao.queryAll() in onStart and after a clear. The button text also acts as state: a clear only
 * runs while it reads "清空所有历史记录". A KeyBoardLayout resize callback reports keyboard show and hide
 * to an optional OnKeyBoardStatusListener.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.activity.SearchActivity;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.adapter.SearchRecordAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.SearchRecordBean;
import com.talralin.market.db.DaoFactory;
import com.talralin.market.db.IDao;
import com.talralin.market.view.KeyBoardLayout;

import java.util.List;

public class SearchRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Receives true when the layout shrinks in height and false when it grows back or stays the
     * same.
     */
    public interface OnKeyBoardStatusListener {
        public void onStatusChange(boolean isShowing);
    }

    Button qlk_id_search_record_clear_button;
    TextView qlk_id_search_record_hint;
    ListView qlk_id_search_record_listview;
    KeyBoardLayout qlk_id_search_record_keyboard_layout;
    SearchRecordAdapter adapter;
    /**
     * Obtained from DaoFactory by the name "SearchRecordDaoImpl" in initWidget. Holds the saved
     * keyword records.
     */
    IDao<SearchRecordBean> dao;
    OnKeyBoardStatusListener keyBoardStatusListener;

    public void setOnKeyBoardStatusListener(OnKeyBoardStatusListener keyBoardStatusListener) {
        this.keyBoardStatusListener = keyBoardStatusListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_search_record);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initWidget() {
        qlk_id_search_record_clear_button = getViewById(R.id.qlk_id_search_record_clear_button);
        qlk_id_search_record_listview = getViewById(R.id.qlk_id_search_record_listview);
        qlk_id_search_record_keyboard_layout = getViewById(R.id.qlk_id_search_record_keyboard_layout);
        qlk_id_search_record_hint = getViewById(R.id.qlk_id_search_record_hint);
        dao = DaoFactory.getDaoInstance(getActivity(), "SearchRecordDaoImpl");
        // Starts with no data. onStart fills it.
        adapter = new SearchRecordAdapter(getActivity(), null, null);
        setListViewStyle(qlk_id_search_record_listview, 0, true);
        qlk_id_search_record_listview.setAdapter(adapter);
    }

    @Override
    public void listener() {
        qlk_id_search_record_clear_button.setOnClickListener(this);
        qlk_id_search_record_listview.setOnItemClickListener(this);
        qlk_id_search_record_keyboard_layout.setOnResizeListener(new KeyBoardLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A zero old width or height means this is the first layout pass with no earlier
                // size to compare, so nothing is reported. The listener is optional and skipped
                // when unset.
                if (null != keyBoardStatusListener && oldw != 0 && oldh != 0) {
                    // A smaller new height is read as the keyboard appearing. For example, 1200 to
                    // 700 reports true, and 700 back to 1200 reports false.
                    if (h < oldh) {
                        keyBoardStatusListener.onStatusChange(true);// 键盘显示
                    } else {
                        keyBoardStatusListener.onStatusChange(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qlk_id_search_record_clear_button:
                // Once the list is empty the button reads "暂无历史记录", so further clicks do nothing
                // until records exist again.
                if ("清空所有历史记录".equals(qlk_id_search_record_clear_button.getText())) {
                    dao.deleteAll();// 删除本地数据库
                    // The records are queried again after deleteAll rather than assumed empty, so
                    // the button text and hint follow what the DAO actually returns.
                    List<SearchRecordBean> beans = dao.queryAll();
                    if (beans != null && beans.size() > 0) {
                        qlk_id_search_record_clear_button.setText("清空所有历史记录");
                        // setViewGone gets true when records exist and false when there are none,
                        // matching onStart.
                        setViewGone(true, qlk_id_search_record_hint);
                    } else {
                        qlk_id_search_record_clear_button.setText("暂无历史记录");
                        setViewGone(false, qlk_id_search_record_hint);
                    }
                    adapter.update(beans);
                    adapter.notifyDataSetChanged();// 刷新

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void noNetRefresh() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        SearchRecordBean bean = (SearchRecordBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), WB_CommonGoodsActivity.class);
        // The keyword is sent both as the search term and as the result screen title.
        intent.putExtra(SearchActivity.KEY_WORD, bean.getKey_word());
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.SEARCH_LIST_RESULT_API);
        // The result screen is given the search list API address, read after refreshNotNullURL has
        // run on it.
        intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, MyConfig.SEARCH_LIST_RESULT_API);
        intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, bean.getKey_word());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded every time the fragment starts, so keywords saved while it was stopped show up.
        // A null or empty result gets the same "no history" state as after a clear.
        List<SearchRecordBean> beans = dao.queryAll();
        if (beans != null && beans.size() > 0) {
            qlk_id_search_record_clear_button.setText("清空所有历史记录");
            setViewGone(true, qlk_id_search_record_hint);
        } else {
            qlk_id_search_record_clear_button.setText("暂无历史记录");
            setViewGone(false, qlk_id_search_record_hint);
        }
        adapter.update(beans);
        adapter.notifyDataSetChanged();
    }
}
