/*
 * Shows a brand-street screen built from one JSON list that is fetched on creation and again on
 * no-network refresh. Each street is an expandable group showing a badge of name letters, a
 * slogan, a background image and an expand arrow. Its one child holds a grid of brand logos.
 * jsonArray is shared between the response handler, which replaces it and notifies the adapter,
 * and the group and child views, which read it by position. One BitmapUtils, created in the
 * adapter constructor, loads both backgrounds and logos. Tapping a logo opens the common goods
 * activity for that brand.
 */
package com.talralin.market.fragment.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.view.NoScrollGridview;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌街
 */
public class WB_BrandStreetFragment extends BaseFragment {
    /**
     * Context set in onCreateView and used for inflating, creating views and starting the goods
     * activity.
     */
    private Context mContext;
    private LayoutInflater layoutInflater;

    private ExpandableListView expandableListView;
    private View view;
    private BitmapUtils bitmapUtils;
    //    品牌街
    private JSONArray jsonArray = new JSONArray();//数据
    /**
     * Holds the last successful response. Only its "streat" array is used.
     */
    private JSONObject jsonObject;//数据
    private MyExpandableListViewAdapter myExpandableListViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fetch starts after init. Its response handler uses expandableListView and
        // myExpandableListViewAdapter, which initWidget assigns.
        view = init(inflater, R.layout.brand_street_layout);
        mContext = getActivity();
        layoutInflater = LayoutInflater.from(mContext);
        getBrandStreet();
        return view;
    }

    @Override
    public void initWidget() {
        expandableListView = getViewById(R.id.expandableListView);
        myExpandableListViewAdapter = new MyExpandableListViewAdapter();
        expandableListView.setAdapter(myExpandableListViewAdapter);
        // Removes the default group indicator; the arrow in each group row shows the expanded
        // state instead.
        expandableListView.setGroupIndicator(null);
    }

    @Override
    public void listener() {

    }

    @Override
    public void noNetRefresh() {
        // A no-network refresh simply repeats the fetch.
        getBrandStreet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back://返回
                finish();
                break;
            default:
                break;
        }
    }

    //    ExpandableListView的GroupView
    class StreetHolder {
        public LinearLayout street_name_ll;
        public ImageView brand_street_bg_iv;
        public TextView street_banner_tv;
        public ImageView imageView;

        /**
         * Finds the row's views once. getGroupView stores the holder as the row's tag so a
         * recycled row can reuse it.
         */
        public StreetHolder(View view) {
            street_name_ll = (LinearLayout) view.findViewById(R.id.street_name_ll);
            brand_street_bg_iv = (ImageView) view.findViewById(R.id.brand_street_bg_iv);
            street_banner_tv = (TextView) view.findViewById(R.id.street_banner_tv);
            imageView = (ImageView) view.findViewById(R.id.brand_street_arrow);
        }
    }

    //    ExpandableListView适配器
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        /**
         * Makes sure the image cache directory exists, creating parent folders as needed. It then
         * assigns the fragment-level bitmapUtils that the grid adapters also use, with both disk
         * and memory caching enabled.
         */
        public MyExpandableListViewAdapter() {
            /**
             * 获取缓存路径
             */
            String cachePath = MyConfig.getImageCachePath();
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            bitmapUtils = new BitmapUtils(mContext, cachePath);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configMemoryCacheEnabled(true);
        }

        @Override
        public int getGroupCount() {
            // There is one group per street entry in jsonArray.
            return jsonArray.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group always has exactly one child, the whole logo grid.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Group and child objects are not used. The views read jsonArray directly by position,
            // and the ids are 0 with hasStableIds false.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            StreetHolder streetHolder;
            // A view-holder pattern: the row and holder are created only when no recycled row is
            // passed in.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.brand_street_groupview_item, null);
                streetHolder = new StreetHolder(convertView);
                convertView.setTag(streetHolder);
            } else {
                streetHolder = (StreetHolder) convertView.getTag();
            }
            // An expanded group shows arrow_bottom and a collapsed one shows arrow_top.
            if (isExpanded) {
                streetHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_bottom));
            } else {
                streetHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_top));
            }
            // A recycled row still holds the previous group's letter badges, so they are removed
            // before new ones are added.
            streetHolder.street_name_ll.removeAllViews();
            if (jsonArray.length() > 0) {
                JSONObject groupJson = jsonArray.optJSONObject(groupPosition);
                String name = groupJson.optString("name");
                // Builds up to three circular badges: the first two characters one each, and the
                // third badge takes the rest of the name. "ABCDE" gives "A", "B", "CDE"; "AB"
                // gives "A", "B"; an empty name gives none.
                for (int i = 0; i < name.length() && i <= 2; i++) {
                    TextView textView = new TextView(mContext);
                    textView.setBackgroundResource(R.drawable.circle_bg);
                    if (i != 2) {
                        textView.setText(name.substring(i, i + 1));
                    } else {
                        textView.setText(name.substring(i));
                    }
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    // setWidth and setHeight take pixels, while setTextSize(18) is in scaled
                    // units.
                    textView.setWidth(70);
                    textView.setHeight(70);
                    textView.setTextColor(getResources().getColor(R.color.white));
                    streetHolder.street_name_ll.addView(textView);
                }
                streetHolder.street_banner_tv.setText(groupJson.optString("slogan"));
                // bitmapUtils loads the background URL asynchronously through its memory and disk
                // caches.
                bitmapUtils.display(streetHolder.brand_street_bg_iv, groupJson.optString("background"));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The child view and its grid adapter are rebuilt on every call and are not recycled.
            View view = layoutInflater.inflate(R.layout.brand_street_childview_item, null);
            JSONArray childJson = new JSONArray();
            if (jsonArray.length() > 0) {
                // The brands array of this street becomes the grid data. When no data has loaded
                // yet, the grid keeps the empty array.
                childJson = jsonArray.optJSONObject(groupPosition).optJSONArray("brands");
            }
            NoScrollGridview gridView = (NoScrollGridview) view.findViewById(R.id.brand_street_childview_gv);
            MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter();
            myGridViewAdapter.update(childJson);
            gridView.setAdapter(myGridViewAdapter);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    //    GridView适配器
    class MyGridViewAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * This field shadows the fragment's jsonArray; inside this adapter it refers only to one
         * street's brands.
         */
        JSONArray jsonArray = new JSONArray();

        public void update(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
            // A new cell view is inflated for each position; convertView is not reused.
            View view = layoutInflater.inflate(R.layout.brand_street_childview_gv_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.brand_street_childview_iv);
            JSONObject js = jsonArray.optJSONObject(position);
            bitmapUtils.display(iv, js.optString("logo"));
            // The tag carries the brand id, under the key "manage_id", and the brand name to
            // onClick.
            Map<String, String> map = new HashMap<>();
            map.put("manage_id", js.optString("brand_manage_id"));
            map.put("name", js.optString("name"));
            iv.setTag(map);
            iv.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.brand_street_childview_iv:
                    // The cast matches the HashMap that getView stores as the tag.
                    HashMap<String, String> map = (HashMap<String, String>) v.getTag();
                    requestGoodsActivity(map.get("manage_id"), map.get("name"));
                    break;
            }
        }
    }

    /**
     * 请求商品
     */
    private void requestGoodsActivity(String id, String title) {
        // One-element key and value arrays that the goods screen receives as its request
        // parameters.
        String key[] = {"manage_id"};
        String value[] = {id};
        Intent intent = new Intent(mContext, WB_CommonGoodsActivity.class);
        /**
         * 标题栏名字
         */
        intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, title);
        // Marks the goods screen as a brand listing. The title extra above supplies the brand name
        // for its title bar.
        intent.putExtra(WB_CommonGoodsFragment.IS_BRAND_SPECIAL, true);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, key);
        intent.putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, value);
        // The URL is refreshed before its value is copied into the intent, so the goods screen
        // gets the current BRAND_LIST_API.
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.BRAND_LIST_API);
        intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, MyConfig.BRAND_LIST_API);
        mContext.startActivity(intent);
    }

    /**
     * get
     * 首页推荐品牌街
     */
    private void getBrandStreet() {
        // GET with empty parameters; the endpoint alone identifies the data.
        RequestParams params = new RequestParams();
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_BRAND_STREET_API);
        MyHttpAsyn.get(true, getActivity(), MyConfig.HOME_BRAND_STREET_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                if (result) {
                    jsonObject = responseJsonObject;
                    // The "streat" array replaces the adapter's data. The list is then notified
                    // and the first street is expanded.
                    jsonArray = jsonObject.optJSONArray("streat");
                    myExpandableListViewAdapter.notifyDataSetChanged();
                    expandableListView.expandGroup(0);
                }
            }
        });

    }


}
