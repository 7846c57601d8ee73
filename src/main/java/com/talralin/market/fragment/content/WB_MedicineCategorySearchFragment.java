/*
 * Shows medicine categories as a list of rooms beside a grid of each room's diseases. initWidget
 * sets up the room list and starts the request. resolveResponse fills the shared room list, marks
 * the first room as selected, and only then creates the grid adapter with the first room's
 * diseases. Selecting a room hands a copy of its diseases to the grid adapter; selecting a disease
 * opens WB_CommonGoodsActivity with key "did" and the department-list API. The grid adapter exists
 * only after a successful parse, so room selection depends on the response having arrived.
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
import android.widget.ListView;

import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.adapter.WB_CategoryAdapter;
import com.talralin.market.adapter.WB_ChildCategoryAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.model.CategoryModel;
import com.talralin.market.model.ChildCategoryModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类找药
 *
 */
public class WB_MedicineCategorySearchFragment extends BaseFragment implements WB_CategoryAdapter.CategoryItemClickListener, WB_ChildCategoryAdapter.ChildCategoryItemClickListener {

    private ListView mCategoryLv;
    private GridView mChildCategoryGv;
    private WB_CategoryAdapter mWBCategoryAdapter;
    private WB_ChildCategoryAdapter mWBChildCategoryAdapter;
    /**
     * Shared with the list adapter by reference and appended to in resolveResponse.
     */
    private ArrayList<CategoryModel> mCategoryModelList;
    /**
     * Holds the current room's diseases. The grid click handlers index into it, so it must match
     * what the grid adapter shows.
     */
    private ArrayList<ChildCategoryModel> mChildCategoryModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return init(inflater, R.layout.activity_medicine_category_search);
    }

    @Override
    public void initWidget() {
        mCategoryLv = getViewById(R.id.medicineCategorySearch_category_lv);
        mCategoryModelList = new ArrayList<CategoryModel>();
        mWBCategoryAdapter = new WB_CategoryAdapter(getActivity(), mCategoryModelList);
        mCategoryLv.setAdapter(mWBCategoryAdapter);

        mChildCategoryGv = getViewById(R.id.medicineCategorySearch_childCategory_gv);
        mCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped room's diseases into a new list instead of sharing that room's
                // own list.
                mChildCategoryModelList = new ArrayList<ChildCategoryModel>();
                ArrayList<ChildCategoryModel> tempList = mCategoryModelList.get(position).getChildCategoryList();
                for (ChildCategoryModel childModel : tempList)
                    mChildCategoryModelList.add(childModel);
                // Marks the tapped room and clears the grid's selection, because disease indexes
                // from the previous room no longer apply.
                mWBCategoryAdapter.setChoiceIndex(position);
                mWBCategoryAdapter.notifyDataSetChanged();
                mWBChildCategoryAdapter.update(mChildCategoryModelList);
                mWBChildCategoryAdapter.cleanChoiceIndex();
                mWBChildCategoryAdapter.notifyDataSetChanged();
            }
        });
        readCategoryFromServer();
    }

    private void readCategoryFromServer() {
        RequestParams params = new RequestParams();
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_CATEGORY_SEARCH_API);
        MyHttpAsyn.get(true, getActivity(), MyConfig.HOME_CATEGORY_SEARCH_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                // Parsing happens only when the flag set by the superclass onSuccess is true.
                if (result)
                    resolveResponse(responseJsonObject);
            }
        });
    }

    private void resolveResponse(JSONObject result) {
        try {
            // Expects a rooms array, each room with roomid, roomname and a disease array whose
            // entries have did and name.
            JSONArray categoryArray = result.getJSONArray("rooms");
            int length = categoryArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject categoryJSON = categoryArray.getJSONObject(i);
                String categoryID = categoryJSON.getString("roomid");
                String categoryName = categoryJSON.getString("roomname");
                CategoryModel categoryModel = new CategoryModel(categoryID, categoryName);
                // The first room starts selected to match the grid, which
                // initChildCategoryGridView fills with room 0.
                if (i == 0)
                    categoryModel.setIsSelected(true);
                JSONArray childCategoryArray = categoryJSON.getJSONArray("disease");
                ArrayList<ChildCategoryModel> childCategoryList = new ArrayList<ChildCategoryModel>();
                for (int j = 0; j < childCategoryArray.length(); j++) {
                    JSONObject childCategory = childCategoryArray.getJSONObject(j);
                    String childCategoryID = childCategory.getString("did");
                    String childCategoryName = childCategory.getString("name");
                    ChildCategoryModel childCategoryModel = new ChildCategoryModel(childCategoryID, childCategoryName);
                    childCategoryList.add(childCategoryModel);
                }
                categoryModel.setChildCategoryList(childCategoryList);
                mCategoryModelList.add(categoryModel);
            }
            // Runs after the loop so room 0 exists. An empty rooms array makes get(0) throw; the
            // exception is caught below and the room adapter is not notified.
            initChildCategoryGridView();
            mWBCategoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.e("解析分类找药数据错误：" + e.toString());
        }
    }

    private void initChildCategoryGridView() {
        // Here the grid shares room 0's own list object, whereas the room click paths give it a
        // copy.
        mChildCategoryModelList = mCategoryModelList.get(0).getChildCategoryList();
        mWBChildCategoryAdapter = new WB_ChildCategoryAdapter(getActivity(), mChildCategoryModelList);
        mChildCategoryGv.setAdapter(mWBChildCategoryAdapter);
        mChildCategoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mWBChildCategoryAdapter.setChoiceIndex(position);
                mWBChildCategoryAdapter.notifyDataSetChanged();
                // The grid position is also the index into mChildCategoryModelList: tapping cell 2
                // opens the third disease of the current room.
                requestGoodsActivity(mChildCategoryModelList.get(position).getId(), mChildCategoryModelList.get(position).getName());
            }
        });
    }

    /**
     * Adapter callback for a room tap. It copies the room's diseases like the list click handler
     * does, but it sets no selection on either adapter.
     */
    @Override
    public void onCategoryItemClick(int index) {
        mChildCategoryModelList = new ArrayList<ChildCategoryModel>();
        ArrayList<ChildCategoryModel> tempList = mCategoryModelList.get(index).getChildCategoryList();
        for (ChildCategoryModel childModel : tempList)
            mChildCategoryModelList.add(childModel);
        mWBChildCategoryAdapter.update(mChildCategoryModelList);
        mWBChildCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChildCategoryItemClick(int index) {
        // Uses the same index-to-disease mapping as the grid click handler.
        requestGoodsActivity(mChildCategoryModelList.get(index).getId(), mChildCategoryModelList.get(index).getName());
    }

    private void requestGoodsActivity(String id, String title) {
        // "did" pairs with the disease id, and the request goes to DEPT_LIST_API rather than to a
        // URL the caller passes in.
        String[] key = {"did"};
        String[] value = {id};
        Intent intent = new Intent(getActivity(), WB_CommonGoodsActivity.class);
        intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, title);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, key);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, value);
        intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, MyConfig.DEPT_LIST_API);
        getActivity().startActivity(intent);
    }

    @Override
    public void listener() {

    }

    @Override
    public void noNetRefresh() {
        // Repeats the request. Parsed rooms are appended to the existing list, and the grid
        // adapter is created again.
        readCategoryFromServer();
    }

    @Override
    public void onClick(View v) {

    }


}
