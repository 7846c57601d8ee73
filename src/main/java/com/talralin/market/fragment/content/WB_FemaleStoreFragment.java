/*
 * Builds the female special-sale page: a header with eight shopping-guide text views sits above a
 * list of categories, each carrying its goods. One GET request with type=female returns JSON that
 * resolveResponse splits two ways. It fills the guide slots in order, first from rec_cate and then
 * from rec_goods_short, and it appends SpecialStoreCategoryItemModel entries to mCategoryList,
 * which the adapter displays. Tapping a filled guide slot or a category row opens
 * WB_CommonGoodsActivity with a single special_id parameter for the special list API.
 * initShoppingGuide runs before the request is sent, because it creates the array that the parser
 * writes into.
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
 * 女子特卖
 */
public class WB_FemaleStoreFragment extends BaseFragment {

	/**
	 * Holds the eight guide views in header order, item1 to item8. resolveResponse writes to them
	 * by index, so this order decides which slot shows which entry.
	 */
	private TextView[] mShoppingGuideItemTv;

	// 分类
	private ListView mCategoryLV;
	// 分类适配器
	private WB_SpecialStoreCategoryListViewAdapter mCategoryListViewAdapter;
	// 分类数据
	private ArrayList<SpecialStoreCategoryItemModel> mCategoryList;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return init(inflater, R.layout.activity_female_store);
	}

	@Override
	public void initWidget() {
		// 初始化头部布局
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.female_store_header, null);
		// 初始化导购
		initShoppingGuide(headerView);

		mCategoryLV = getViewById(R.id.femaleStore_category_lv);
		// The header is added as row 0, so every list position is one more than the matching index
		// in mCategoryList.
		mCategoryLV.addHeaderView(headerView);
		// 设置ListView的图片加载器
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity(), MyConfig.getImageCachePath());
		bitmapUtils.configDiskCacheEnabled(true);
		// 加载失败显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_pic);
		// 加载等待的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_pic);
		// 设置listView滚动时暂停图片加载
		mCategoryLV.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		// 初始化
		mCategoryList = new ArrayList<SpecialStoreCategoryItemModel>();
		// The adapter gets the same list object that resolveResponse appends to, so
		// notifyDataSetChanged alone refreshes it.
		mCategoryListViewAdapter = new WB_SpecialStoreCategoryListViewAdapter(getActivity(), mCategoryList,
				bitmapUtils);
		mCategoryLV.setAdapter(mCategoryListViewAdapter);
		// 初始化数据
		initData();

		mCategoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header. For position 3 the category is mCategoryList.get(2);
				// its id becomes the special_id value and its title the screen title.
				if (position != 0) {
					SpecialStoreCategoryItemModel itemModel = mCategoryList.get(position - 1);
					MyConfig.refreshNotNullURL(getActivity(), MyConfig.SPECIAL_LIST_API);
					requestGoodsActivity("special_id", itemModel.getId() + "", MyConfig.SPECIAL_LIST_API,
							itemModel.getTitle());
				}
			}
		});
	}

	/**
	 * 初始化导购
	 * 
	 * @param parent
	 */
	private void initShoppingGuide(View parent) {

		// One listener instance serves all eight guide views and tells them apart by the
		// JSONObject tag each view receives during parsing.
		MyOnclik myOnclik = new MyOnclik();

		// 导购组的每个Item
		TextView shoppingGuideItem1Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item1_tv);
		TextView shoppingGuideItem2Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item2_tv);
		TextView shoppingGuideItem3Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item3_tv);
		TextView shoppingGuideItem4Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item4_tv);
		TextView shoppingGuideItem5Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item5_tv);
		TextView shoppingGuideItem6Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item6_tv);
		TextView shoppingGuideItem7Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item7_tv);
		TextView shoppingGuideItem8Tv = (TextView) parent.findViewById(R.id.femaleStore_shoppingGuide_item8_tv);

		// 设置点击事件
		shoppingGuideItem1Tv.setOnClickListener(myOnclik);
		shoppingGuideItem2Tv.setOnClickListener(myOnclik);
		shoppingGuideItem3Tv.setOnClickListener(myOnclik);
		shoppingGuideItem4Tv.setOnClickListener(myOnclik);
		shoppingGuideItem5Tv.setOnClickListener(myOnclik);
		shoppingGuideItem6Tv.setOnClickListener(myOnclik);
		shoppingGuideItem7Tv.setOnClickListener(myOnclik);
		shoppingGuideItem8Tv.setOnClickListener(myOnclik);

		// 添加到控件数组
		mShoppingGuideItemTv = new TextView[] { shoppingGuideItem1Tv, shoppingGuideItem2Tv, shoppingGuideItem3Tv,
				shoppingGuideItem4Tv, shoppingGuideItem5Tv, shoppingGuideItem6Tv, shoppingGuideItem7Tv,
				shoppingGuideItem8Tv };

	}

	/**
	 * 请求跳转到商品列表界面
	 * 
	 * @param requestKey
	 *            某个请求的Key
	 * @param requestValue
	 *            某个请求的参数值
	 */
	private void requestGoodsActivity(String requestKey, String requestValue, String url, String title) {

		// The single key and value are wrapped in one-element arrays, so index 0 of the key array
		// pairs with index 0 of the value array.
		String[] key = new String[] { requestKey };
		String[] value = new String[] { requestValue };

		Intent intent = new Intent(getActivity(), WB_CommonGoodsActivity.class);

		// The title, the request arrays and the URL go into the intent under constants defined by
		// WB_CommonGoodsActivity and WB_CommonGoodsFragment.
		intent.putExtra(WB_CommonGoodsActivity.GOODS_TITLE, title);
		intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, key);
		intent.putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, value);
		intent.putExtra(WB_CommonGoodsFragment.GOODS_URL, url);
		getActivity().startActivity(intent);
	}

	/**
	 * 初始化网络请求任务
	 */
	private void initData() {
		readDataFromServer();
	}

	/**
	 * 从服务器获取数据
	 */
	private void readDataFromServer() {
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("type", "female");

		MyConfig.refreshNotNullURL(getActivity(), MyConfig.HOME_MALE_FEMALE_STORE_API);
		MyHttpAsyn.get(true, getActivity(), MyConfig.HOME_MALE_FEMALE_STORE_API, params,
				new MyHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
						super.onSuccess(statusCode, headers, rawJsonResponse);
						// The parsed responseJsonObject reaches resolveResponse only when the
						// handler's result flag is true after super.onSuccess. Otherwise nothing
						// on the page changes.
						if (result) {
							resolveResponse(responseJsonObject);
						}
					}
				});
	}

	/**
	 * 解析响应结果
	 * 
	 * @param result
	 *            JSON对象
	 */
	private void resolveResponse(JSONObject result) {
		try {

			LogUtils.w("返回结果：" + result);

			// 根据key获取值
			// 数据源
			JSONArray shoppingGuideGroup1Array = result.getJSONArray("rec_cate");
			JSONArray shoppingGuideGroup2Array = result.getJSONArray("rec_goods_short");
			JSONArray categoryArray = result.getJSONArray("rec_goods");

			// 遍历导购数组1
			int i = 0;
			// Fills slots 0 to n-1 with rec_cate entries. Each view keeps its whole entry as the
			// tag that MyOnclik reads.
			for (i = 0; i < shoppingGuideGroup1Array.length(); i++) {
				JSONObject itemJSON = shoppingGuideGroup1Array.getJSONObject(i);
				// 获取值
				String id = itemJSON.getString("cat_id");
				String name = itemJSON.getString("cname");
				String logo = itemJSON.getString("logo");
				// 设置值
				mShoppingGuideItemTv[i].setTag(itemJSON);
				mShoppingGuideItemTv[i].setText(name);
			}

			// 遍历导购数组2
			int startIndex = shoppingGuideGroup1Array.length();
			for (i = 0; i < shoppingGuideGroup2Array.length(); i++) {
				JSONObject itemJSON = shoppingGuideGroup2Array.getJSONObject(i);
				// 获取值
				String id = itemJSON.getString("cat_id");
				String name = itemJSON.getString("cname");
				String logo = itemJSON.getString("logo");
				// 设置值
				mShoppingGuideItemTv[i + startIndex].setTag(itemJSON);
				mShoppingGuideItemTv[i + startIndex].setText(name);
			}

			// 遍历分类数组
			for (i = 0; i < categoryArray.length(); i++) {

				// 获取 "rec_goods" 数组中是每个元素，即每个分类的JSON对象
				JSONObject categoryJSON = categoryArray.getJSONObject(i);
				String id = categoryJSON.getString("cat_id");
				String name = categoryJSON.getString("cname");
				String logo = categoryJSON.getString("logo");
				// 分组下的每个商品
				JSONArray goodsArray = categoryJSON.getJSONArray("goods");

				// 商品数据源
				ArrayList<GoodsModel> goodsModelArrayList = new ArrayList<GoodsModel>();
				// 遍历分类下的每个商品
				for (int j = 0; j < goodsArray.length(); j++) {
					JSONObject goodsJSON = goodsArray.getJSONObject(j);
					// 获取商品的数据值
					// 商品ID
					String goodsID = goodsJSON.getString("goods_id");
					// 商品名称
					String goodsName = goodsJSON.getString("name");
					// 商品原价
					String goodsOriginalPrice = goodsJSON.getString("market_price");
					// 商品价格
					String goodsPrice = goodsJSON.getString("discount_price");
					// 商品折扣
					String goodsDiscount = goodsJSON.getString("discount");
					// 商品图片网址
					String goodsImageUrl = goodsJSON.getString("image");

					// 生成商品模型
					GoodsModel goodsModel = new GoodsModel(goodsID, goodsName, Float.parseFloat(goodsPrice));
					goodsModel.setOriginalPrice(Float.parseFloat(goodsOriginalPrice));
					goodsModel.setDiscount(Float.parseFloat(goodsDiscount));
					goodsModel.setPicUrl(goodsImageUrl);
					// 添加到数据源
					goodsModelArrayList.add(goodsModel);
				}

				// 生成分类模型
				SpecialStoreCategoryItemModel itemModel = new SpecialStoreCategoryItemModel(id, name, logo);
				itemModel.setGoodsList(goodsModelArrayList);
				mCategoryList.add(itemModel);
			}

			// 更新UI
			mCategoryListViewAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Any parse error is logged, and views already filled keep their content. Categories
			// appended before the error are shown, so the list matches its adapter.
			LogUtils.e("解析JSON出错：" + e.toString());
			e.printStackTrace();
			mCategoryListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void noNetRefresh() {
		// 重新加载数据
		readDataFromServer();
	}

	@Override
	public void listener() {

	}

	@Override
	public void onClick(View v) {
		// Matches the eight guide item ids and logs a fixed label for each, followed by the view's
		// tag read as a String. The guide views themselves are wired to MyOnclik in
		// initShoppingGuide.
		switch (v.getId()) {
		case R.id.femaleStore_shoppingGuide_item1_tv:
			String item1Id = (String) v.getTag();
			LogUtils.w("月经不调---" + item1Id);
			break;
		case R.id.femaleStore_shoppingGuide_item2_tv:
			String item2Id = (String) v.getTag();
			LogUtils.w("健康避孕---" + item2Id);
			break;
		case R.id.femaleStore_shoppingGuide_item3_tv:
			String item3Id = (String) v.getTag();
			LogUtils.w("美容祛斑---" + item3Id);
			break;
		case R.id.femaleStore_shoppingGuide_item4_tv:
			String item4Id = (String) v.getTag();
			LogUtils.w("补气养血---" + item4Id);
			break;
		case R.id.femaleStore_shoppingGuide_item5_tv:
			String item5Id = (String) v.getTag();
			LogUtils.w("经痛---" + item5Id);
			break;
		case R.id.femaleStore_shoppingGuide_item6_tv:
			String item6Id = (String) v.getTag();
			LogUtils.w("阴道炎---" + item6Id);
			break;
		case R.id.femaleStore_shoppingGuide_item7_tv:
			String item7Id = (String) v.getTag();
			LogUtils.w("盆腔炎---" + item7Id);
			break;
		case R.id.femaleStore_shoppingGuide_item8_tv:
			String item8Id = (String) v.getTag();
			LogUtils.w("乳腺增生---" + item8Id);
			break;
		}
	}

	class MyOnclik implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is null for any slot the response never filled, so tapping that slot does
			// nothing.
			JSONObject jsonObject = (JSONObject) v.getTag();
			if (null != jsonObject) {

				MyConfig.refreshNotNullURL(getActivity(), MyConfig.SPECIAL_LIST_API);
				// optString returns an empty string for a missing key instead of throwing. The URL
				// constant is read after refreshNotNullURL has run on it.
				requestGoodsActivity("special_id", jsonObject.optString("cat_id"), MyConfig.SPECIAL_LIST_API,
						jsonObject.optString("cname"));
			}
		}
	}
}
