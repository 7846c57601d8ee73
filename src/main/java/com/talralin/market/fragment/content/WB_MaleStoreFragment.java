/*
 * Builds the male-section store screen: a list of categories, each carrying its goods, topped by a
 * header of eight guide text labels. initWidget inflates the header, sets up the list with an
 * image loader, then fetches data with type "male". resolveResponse fills the guide labels and
 * appends parsed categories to the list shared with the adapter. Taps on a guide label or on a
 * category row both go through requestGoodsActivity, which opens WB_CommonGoodsActivity with key
 * "special_id", the item id and the special-list API. initShoppingGuide must run before any
 * response is parsed, because parsing writes into the label array it creates.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.adapter.WB_SpecialStoreCategoryListViewAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.model.GoodsModel;
import com.talralin.market.model.SpecialStoreCategoryItemModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 男科专区
 */
public class WB_MaleStoreFragment extends BaseFragment {

    /**
     * Position 0 of this list is the header view, so data rows start at position 1.
     */
    private ListView mCategoryLV;
    private WB_SpecialStoreCategoryListViewAdapter mCategoryListViewAdapter;
    /**
     * Shared by reference with the adapter: resolveResponse appends to it and the row click
     * handler reads from it by index.
     */
    private ArrayList<SpecialStoreCategoryItemModel> mCategoryList; //分类列表数据
    /**
     * Holds the eight guide labels in header order. The first parsed guide group fills slots from
     * 0, and the second continues where the first stopped.
     */
    private TextView[] mShoppingGuideItemTv; //导购

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return init(inflater, R.layout.activity_male_store);
    }

    @Override
    public void initWidget() {
        // Inflated with a null parent because the view is then attached to the ListView as a
        // header.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.male_store_header, null);
        initShoppingGuide(headerView);

        mCategoryLV = getViewById(R.id.maleStore_category_lv);
        // The header is added before setAdapter, so click positions count the header as position
        // 0.
        mCategoryLV.addHeaderView(headerView);
        //用于listview加载图片防闪烁
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity(), MyConfig.getImageCachePath());
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_pic);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_pic);
        // The flags are pauseOnScroll false and pauseOnFling true: loading continues during touch
        // scrolling and pauses only while the list is flung.
        mCategoryLV.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));

        mCategoryList = new ArrayList<>();
        // The adapter gets the same loader, so rows use the disk cache and the placeholder images
        // configured above.
        mCategoryListViewAdapter = new WB_SpecialStoreCategoryListViewAdapter(getActivity(), mCategoryList, bitmapUtils);
        mCategoryLV.setAdapter(mCategoryListViewAdapter);
        mCategoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps list position to data index by subtracting the header: a tap at position 3
                // reads mCategoryList index 2.
                if (position != 0) { //如果不是头文件listview点击
                    SpecialStoreCategoryItemModel itemModel = mCategoryList.get(position -1);
                    // Runs before SPECIAL_LIST_API is read as an argument on the next line.
                    MyConfig.refreshNotNullURL(getActivity(), MyConfig.SPECIAL_LIST_API);
                    requestGoodsActivity("special_id", itemModel.getId() + "", MyConfig.SPECIAL_LIST_API, itemModel.getTitle());
                }
            }
        });

        // The request starts last so the list, the adapter and the guide labels all exist before
        // the response handler writes to them.
        readDataFromServer();
    }

    /* 初始化导购 */
    private void initShoppingGuide(View parent) {
        // A single listener instance serves all eight labels. It reads each label's data from that
        // view's tag, so it keeps no per-label state.
        MyOnclik myOnclik = new MyOnclik();
        TextView shoppingGuideItem1Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item1_tv);
        TextView shoppingGuideItem2Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item2_tv);
        TextView shoppingGuideItem3Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item3_tv);
        TextView shoppingGuideItem4Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item4_tv);
        TextView shoppingGuideItem5Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item5_tv);
        TextView shoppingGuideItem6Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item6_tv);
        TextView shoppingGuideItem7Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item7_tv);
        TextView shoppingGuideItem8Tv = (TextView) parent.findViewById(R.id.maleStore_shoppingGuide_item8_tv);

        shoppingGuideItem1Tv.setOnClickListener(myOnclik);
        shoppingGuideItem2Tv.setOnClickListener(myOnclik);
        shoppingGuideItem3Tv.setOnClickListener(myOnclik);
        shoppingGuideItem4Tv.setOnClickListener(myOnclik);
        shoppingGuideItem5Tv.setOnClickListener(myOnclik);
        shoppingGuideItem6Tv.setOnClickListener(myOnclik);
        shoppingGuideItem7Tv.setOnClickListener(myOnclik);
        shoppingGuideItem8Tv.setOnClickListener(myOnclik);

        // The order of this array defines the slot indexes that resolveResponse writes to.
        mShoppingGuideItemTv = new TextView[]{shoppingGuideItem1Tv, shoppingGuideItem2Tv, shoppingGuideItem3Tv,
                shoppingGuideItem4Tv, shoppingGuideItem5Tv, shoppingGuideItem6Tv, shoppingGuideItem7Tv, shoppingGuideItem8Tv};
    }

    private void readDataFromServer() {
        RequestParams params = new RequestParams();
        params.put("type", "male"); //男科模块
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_MALE_FEMALE_STORE_API);
        // The superclass onSuccess runs first and sets the inherited result flag and
        // responseJsonObject; parsing happens only when result is true.
        MyHttpAsyn.get(true, getActivity(), MyConfig.HOME_MALE_FEMALE_STORE_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                if (result) {
                    resolveResponse(responseJsonObject);
                }
            }
        });
    }

    /**
     * 解析服务器响应信息
     * @param result
     */
    private void resolveResponse(JSONObject result) {
        // All three arrays are read first, so a missing key throws before any label or list entry
        // changes.
        try {
            LogUtils.w("返回结果：" + result);
            JSONArray shoppingGuideGroup1Array = result.getJSONArray("rec_cate");
            JSONArray shoppingGuideGroup2Array = result.getJSONArray("rec_goods_short");
            JSONArray categoryArray = result.getJSONArray("rec_goods");

            int i = 0, j;
            for (i = 0; i < shoppingGuideGroup1Array.length(); i++) {
                JSONObject itemJSON = shoppingGuideGroup1Array.getJSONObject(i);
                String id = itemJSON.getString("cat_id");
                String title = itemJSON.getString("cname");
                String logo = itemJSON.getString("logo");
                // The whole JSON object is stored as the tag, and MyOnclik later reads cat_id and
                // cname from it. For example, three rec_cate items fill slots 0 to 2.
                mShoppingGuideItemTv[i].setTag(itemJSON);
                mShoppingGuideItemTv[i].setText(title);
            }

            // j offsets the second group: with 3 rec_cate items and 5 rec_goods_short items, the
            // second group fills slots 3 to 7. A combined count above eight indexes past the
            // array, which throws and is caught below.
            j = shoppingGuideGroup1Array.length();
            for (i = 0; i < shoppingGuideGroup2Array.length(); i++) {
                JSONObject itemJSON = shoppingGuideGroup2Array.getJSONObject(i);
                String id = itemJSON.getString("cat_id");
                String title = itemJSON.getString("cname");
                String logo = itemJSON.getString("logo");
                mShoppingGuideItemTv[i+j].setTag(itemJSON);
                mShoppingGuideItemTv[i+j].setText(title);
            }

            // j is reused here as the inner goods index, because the label offset is no longer
            // needed.
            for (i = 0; i < categoryArray.length(); i++) {
                JSONObject categoryJSON = categoryArray.getJSONObject(i);
                String id = categoryJSON.getString("cat_id");
                String title = categoryJSON.getString("cname");
                String logo = categoryJSON.getString("logo");
                JSONArray goodsArray = categoryJSON.getJSONArray("goods");

                ArrayList<GoodsModel> goodsModelArrayList= new ArrayList<>();
                for (j = 0; j < goodsArray.length(); j++) {
                    JSONObject goodsJSON = goodsArray.getJSONObject(j);
                    String goodsID = goodsJSON.getString("goods_id");
                    String goodsName = goodsJSON.getString("name");
                    String goodsOriginalPrice = goodsJSON.getString("market_price");
                    String goodsPrice = goodsJSON.getString("discount_price");
                    String goodsDiscount = goodsJSON.getString("discount");
                    String goodsImageUrl = goodsJSON.getString("image");

                    // Prices and discount arrive as strings. A non-numeric value makes
                    // Float.parseFloat throw, which skips the remaining categories and falls into
                    // the catch.
                    GoodsModel goodsModel = new GoodsModel(goodsID, goodsName, Float.parseFloat(goodsPrice));
                    goodsModel.setOriginalPrice(Float.parseFloat(goodsOriginalPrice));
                    goodsModel.setDiscount(Float.parseFloat(goodsDiscount));

                    goodsModel.setPicUrl(goodsImageUrl);
                    goodsModelArrayList.add(goodsModel);
                }

                SpecialStoreCategoryItemModel itemModel = new SpecialStoreCategoryItemModel(id, title, logo);
                itemModel.setGoodsList(goodsModelArrayList);
                // Appends without clearing, so every parse adds to the entries already in the
                // list.
                mCategoryList.add(itemModel);
            }

            // Refresh happens once, after every category is parsed. If an exception occurs
            // earlier, the catch below refreshes with the categories added so far.
            mCategoryListViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.e("解析JSON出错：" + e.toString());
            e.printStackTrace();
            mCategoryListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void listener() {

    }

    /**
     * Repeats the same request. The parsed categories are appended to any the list already holds.
     */
    @Override
    public void noNetRefresh() {
        readDataFromServer();
    }

    @Override
    public void onClick(View v) {
        // The guide labels are registered with MyOnclik in initShoppingGuide, not with this
        // method.
        switch (v.getId()) {
            case R.id.maleStore_shoppingGuide_item1_tv:
                String s1 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item2_tv:
                String s2 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item3_tv:
                String s3 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item4_tv:
                String s4 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item5_tv:
                String s5 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item6_tv:
                String s6 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item7_tv:
                String s7 = (String) v.getTag();
                break;
            case R.id.maleStore_shoppingGuide_item8_tv:
                String s8 = (String) v.getTag();
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps on the guide labels. A label whose tag is still null, because no data has
     * arrived or the groups held fewer items than there are labels, does nothing.
     */
    class MyOnclik implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JSONObject itemJSON = (JSONObject) v.getTag();
            if (itemJSON == null) {
                return;
            }
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.SPECIAL_LIST_API);
            // optString returns an empty string for a missing key instead of throwing.
            requestGoodsActivity("special_id", itemJSON.optString("cat_id") + "", MyConfig.SPECIAL_LIST_API, itemJSON.optString("cname"));
        }

    }
    /**
     * The key and value are wrapped in one-element arrays so the goods screen receives parallel
     * key and value arrays. The extra names come from WB_CommonGoodsFragment, except the title,
     * which comes from the activity.
     */
    private void requestGoodsActivity(String requestKey, String id, String url, String title) {
        String[] key = {requestKey};
        String[] value = {id};
        Intent intent = new Intent(getActivity(), WB_CommonGoodsActivity.class);
        intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, title);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, key);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, value);
        intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, url);
        getActivity().startActivity(intent);
    }
}
