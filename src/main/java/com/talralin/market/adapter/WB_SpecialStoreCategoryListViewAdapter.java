/*
 * Shows special-store categories, each row holding a title and up to four goods slots, and opens a
 * goods detail screen when a filled slot is clicked. getView picks one setGoodsViewN by the size
 * of the row's goods list. Each higher N first calls the lower ones, then binds its own slot and
 * sets visibility, so the settings from the last call are the ones that stay. Each bound slot gets
 * a map tag with the category id and goods id, plus this adapter as click listener. onClick turns
 * that tag into paired request keys and values and sends them with MyConfig.DETAIL_SPECIAL to
 * CommonGoodActivity.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talralin.market.R;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.application.MyConfig;
import com.talralin.market.model.GoodsModel;
import com.talralin.market.model.SpecialStoreCategoryItemModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WB_SpecialStoreCategoryListViewAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context mCtx;
	private ArrayList<SpecialStoreCategoryItemModel> modelArrayList;
	/**
	 * Loads goods pictures into the slot ImageViews; the caller passes it in.
	 */
	private BitmapUtils mBitmapUtils;

	public WB_SpecialStoreCategoryListViewAdapter(Context ctx,
			ArrayList<SpecialStoreCategoryItemModel> modelArrayList,
			BitmapUtils bitmapUtils)
	{
		mCtx = ctx;
		this.modelArrayList = modelArrayList;
		this.mBitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount()
	{
		return modelArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return modelArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (null == convertView)
		{
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.special_store_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SpecialStoreCategoryItemModel itemModel = modelArrayList.get(position);
		viewHolder.titleTv.setText(itemModel.getTitle());
		// The title's tag holds the category id.
		viewHolder.titleTv.setTag(itemModel.getId());
		
		// Sizes 1 to 4 fill that many slots, and more than 4 fill the four there are. With 0 goods
		// every slot is hidden, so a recycled view keeps nothing its last row set.
		if (itemModel.getGoodsList().isEmpty())
		{
			viewHolder.goods1.setVisibility(View.INVISIBLE);
			viewHolder.goods2.setVisibility(View.INVISIBLE);
			viewHolder.goods3.setVisibility(View.INVISIBLE);
			viewHolder.goods4.setVisibility(View.INVISIBLE);
		}
		if(1 == itemModel.getGoodsList().size())
		{
			setGoodsView1(viewHolder, itemModel);
		}
		if (itemModel.getGoodsList().size() == 2)
		{
			setGoodsView2(viewHolder, itemModel);
		}

		if (itemModel.getGoodsList().size() == 3)
		{
			setGoodsView3(viewHolder, itemModel);
		}
		
		// Lists longer than four show only their first four goods; later entries are never read.
		if (itemModel.getGoodsList().size() >= 4)
		{
			setGoodsView4(viewHolder, itemModel);
		}

		return convertView;
	}

	/**
	 * 设置显示一个商品的view
	 * 
	 * @param viewHolder
	 * @param itemModel
	 */
	private void setGoodsView1(ViewHolder viewHolder, SpecialStoreCategoryItemModel itemModel)
	{
		// Each entry of getGoodsList is cast to GoodsModel, so an entry of another type throws
		// ClassCastException here.
		GoodsModel goodsModel1 = (GoodsModel) itemModel.getGoodsList().get(0);
		mBitmapUtils.display(viewHolder.goods1PicImg, goodsModel1.getPicUrl());
		viewHolder.goods1PicImg.setTag(goodsModel1.getId());
		viewHolder.goods1NameTv.setText(goodsModel1.getName());
		// Prices go through getFormatFloatString, so an original price of 12.5 shows as
		// "原价:12.50".
		viewHolder.goods1OriginalPriceTv.setText("原价:" + getFormatFloatString(goodsModel1.getOriginalPrice()));
		viewHolder.goods1PriceTv.setText("￥"+getFormatFloatString(goodsModel1.getPrice()));
		// The discount value is concatenated as returned, with no formatting.
		viewHolder.goods1DiscountTv.setText(goodsModel1.getDiscount()+"折");
		// A fresh map is built on each bind; onClick reads the activityId and goodId keys back
		// from the slot's tag.
		Map<String,String> map = new HashMap<String,String>();
		map.put("activityId", itemModel.getId());
		map.put("goodId", goodsModel1.getId());
		viewHolder.goods1.setTag(map);
		// Setting this adapter on each bind replaces any listener a recycled view had before.
		viewHolder.goods1.setOnClickListener(this);
		viewHolder.goods1.setVisibility(View.VISIBLE);
		// Slots 2 to 4 are hidden here; callers that bind more goods make their slots visible
		// again after this call returns.
		viewHolder.goods2.setVisibility(View.INVISIBLE);
		viewHolder.goods3.setVisibility(View.INVISIBLE);
		viewHolder.goods4.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * 设置显示2个商品的view
	 * 
	 * @param viewHolder
	 * @param itemModel
	 */
	private void setGoodsView2(ViewHolder viewHolder, SpecialStoreCategoryItemModel itemModel)
	{
		// Binding slot 1 first hides slots 2 to 4, then the lines below bind slot 2 and make it
		// visible again.
		setGoodsView1(viewHolder, itemModel);
		GoodsModel goodsModel2 = (GoodsModel) itemModel.getGoodsList().get(1);
		mBitmapUtils.display(viewHolder.goods2PicImg, goodsModel2.getPicUrl());
		viewHolder.goods2PicImg.setTag(goodsModel2.getId());
		viewHolder.goods2NameTv.setText(goodsModel2.getName());
		viewHolder.goods2OriginalPriceTv.setText("原价:" + getFormatFloatString(goodsModel2.getOriginalPrice()));
		viewHolder.goods2PriceTv.setText("￥"+getFormatFloatString(goodsModel2.getPrice()));
		viewHolder.goods2DiscountTv.setText(goodsModel2.getDiscount()+"折");
		Map<String,String> map = new HashMap<String,String>();
		map.put("activityId", itemModel.getId());
		map.put("goodId", goodsModel2.getId());
		viewHolder.goods2.setTag(map);
		viewHolder.goods2.setOnClickListener(this);
		viewHolder.goods2.setVisibility(View.VISIBLE);
		viewHolder.goods3.setVisibility(View.INVISIBLE);
		viewHolder.goods4.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置显示3个商品的View
	 * @param viewHolder
	 * @param itemModel
	 */
	private void setGoodsView3(ViewHolder viewHolder, SpecialStoreCategoryItemModel itemModel)
	{
		// setGoodsView2 also calls setGoodsView1, so slot 1 is bound twice on this path with the
		// same data; the visibility lines at the end run last and decide what shows.
		setGoodsView1(viewHolder, itemModel);
		setGoodsView2(viewHolder, itemModel);
		GoodsModel goodsModel3 = (GoodsModel) itemModel.getGoodsList().get(2);
		mBitmapUtils.display(viewHolder.goods3PicImg, goodsModel3.getPicUrl());
		viewHolder.goods3PicImg.setTag(goodsModel3.getId());
		viewHolder.goods3NameTv.setText(goodsModel3.getName());
		viewHolder.goods3OriginalPriceTv.setText("原价:" + getFormatFloatString(goodsModel3.getOriginalPrice()));
		viewHolder.goods3PriceTv.setText("￥"+getFormatFloatString(goodsModel3.getPrice()));
		viewHolder.goods3DiscountTv.setText(goodsModel3.getDiscount()+"折");
		Map<String,String> map = new HashMap<String,String>();
		map.put("activityId", itemModel.getId());
		map.put("goodId", goodsModel3.getId());
		viewHolder.goods3.setTag(map);
		viewHolder.goods3.setOnClickListener(this);
		// Slot 1 was already made visible by setGoodsView1; this repeats slot 2 and shows slot 3.
		viewHolder.goods2.setVisibility(View.VISIBLE);
		viewHolder.goods3.setVisibility(View.VISIBLE);
		viewHolder.goods4.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置显示4个商品的View
	 * @param viewHolder
	 * @param itemModel
	 */
	private void setGoodsView4(ViewHolder viewHolder, SpecialStoreCategoryItemModel itemModel)
	{
		// Through the nested calls, slot 1 ends up bound four times and slot 2 twice, each time
		// with the same goods; only the visibility lines at the end of this method decide the
		// final state.
		setGoodsView1(viewHolder, itemModel);
		setGoodsView2(viewHolder, itemModel);
		setGoodsView3(viewHolder, itemModel);
		// Index 3 is the fourth goods; any goods after it are not shown.
		GoodsModel goodsModel4 = (GoodsModel) itemModel.getGoodsList().get(3);
		mBitmapUtils.display(viewHolder.goods4PicImg, goodsModel4.getPicUrl());
		viewHolder.goods4PicImg.setTag(goodsModel4.getId());
		viewHolder.goods4NameTv.setText(goodsModel4.getName());
		viewHolder.goods4OriginalPriceTv.setText("原价:" + getFormatFloatString(goodsModel4.getOriginalPrice()));
		viewHolder.goods4PriceTv.setText("￥"+getFormatFloatString(goodsModel4.getPrice()));
		viewHolder.goods4DiscountTv.setText(goodsModel4.getDiscount()+"折");
		Map<String,String> map = new HashMap<String,String>();
		map.put("activityId", itemModel.getId());
		map.put("goodId", goodsModel4.getId());
		viewHolder.goods4.setTag(map);
		viewHolder.goods4.setOnClickListener(this);
		viewHolder.goods2.setVisibility(View.VISIBLE);
		viewHolder.goods3.setVisibility(View.VISIBLE);
		viewHolder.goods4.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * The pattern "#0.00" gives at least one integer digit and exactly two decimals, so 5 becomes
	 * "5.00" and 0.5 becomes "0.50".
	 */
	private String getFormatFloatString(float num)
	{
		// A new DecimalFormat is built per call with the default locale's symbols, so the decimal
		// separator follows that locale.
		DecimalFormat df = new DecimalFormat("#0.00"); 
		return df.format(num);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the four slot layouts get this listener, and each gets its map tag from
		// setGoodsViewN before that.
		HashMap map = (HashMap) v.getTag();
		// Keys and values are paired by index: activity_id with the category id, goods_id with the
		// goods id.
		String[] requestKey = new String[]{"activity_id","goods_id"};
		// A missing key gives null, which + "" turns into the string "null".
		String[] requestValue = new String[]{map.get("activityId") + "", map.get("goodId") + ""};
		// All four slot ids lead to the same call; the switch only passes over any other id.
		switch (v.getId()) {
		case R.id.specialStoreListItem_goods1_rl:
			requestGoodActivity(requestKey, requestValue);
			break;
		case R.id.specialStoreListItem_goods2_rl:
			requestGoodActivity(requestKey, requestValue);
			break;
		case R.id.specialStoreListItem_goods3_rl:
			requestGoodActivity(requestKey, requestValue);
			break;
		case R.id.specialStoreListItem_goods4_rl:
			requestGoodActivity(requestKey, requestValue);
			break;
		default:
			break;
		}
	}
	
	private void requestGoodActivity(String[] requestKey, String[] requestValue)
	{
		// This runs before MyConfig.DETAIL_SPECIAL is read, so the extra below carries the field's
		// value as it stands after this call.
		MyConfig.refreshNotNullURL(mCtx, MyConfig.DETAIL_SPECIAL);
		Intent intent = new Intent(mCtx, CommonGoodActivity.class);
		intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_SPECIAL);
		intent.putExtra(CommonGoodActivity.REQUEST_KEY, requestKey);
		intent.putExtra(CommonGoodActivity.REQUEST_VALUE, requestValue);
		mCtx.startActivity(intent);
	}

	/**
	 * Holds a row's views, looked up once when the row view is inflated and reused with that view
	 * afterwards.
	 */
	private class ViewHolder
	{
		TextView titleTv;
		RelativeLayout goods1;
		RelativeLayout goods2;
		RelativeLayout goods3;
		RelativeLayout goods4;
		
		ImageView goods1PicImg; 
		ImageView goods2PicImg; 
		ImageView goods3PicImg; 
		ImageView goods4PicImg; 
		
		TextView goods1NameTv;
		TextView goods2NameTv;
		TextView goods3NameTv;
		TextView goods4NameTv;
		
		TextView goods1OriginalPriceTv;
		TextView goods2OriginalPriceTv;
		TextView goods3OriginalPriceTv;
		TextView goods4OriginalPriceTv;
		
		TextView goods1PriceTv;
		TextView goods2PriceTv;
		TextView goods3PriceTv;
		TextView goods4PriceTv;
		
		TextView goods1DiscountTv;
		TextView goods2DiscountTv;
		TextView goods3DiscountTv;
		TextView goods4DiscountTv;

		ViewHolder(View parent)
		{
			titleTv = (TextView) parent.findViewById(R.id.specialStoreListItem_title_tv);
			
			goods1= (RelativeLayout) parent.findViewById(R.id.specialStoreListItem_goods1_rl);
			goods2= (RelativeLayout) parent.findViewById(R.id.specialStoreListItem_goods2_rl);
			goods3= (RelativeLayout) parent.findViewById(R.id.specialStoreListItem_goods3_rl);
			goods4= (RelativeLayout) parent.findViewById(R.id.specialStoreListItem_goods4_rl);

			goods1PicImg = (ImageView) parent.findViewById(R.id.specialStoreListItem_goods1_pic_img);
			goods2PicImg = (ImageView) parent.findViewById(R.id.specialStoreListItem_goods2_pic_img);
			goods3PicImg = (ImageView) parent.findViewById(R.id.specialStoreListItem_goods3_pic_img);
			goods4PicImg = (ImageView) parent.findViewById(R.id.specialStoreListItem_goods4_pic_img);
			
			goods1NameTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods1_name_tv);
			goods2NameTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods2_name_tv);
			goods3NameTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods3_name_tv);
			goods4NameTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods4_name_tv);
			
			goods1OriginalPriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods1_originalPrice_tv);
			goods2OriginalPriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods2_originalPrice_tv);
			goods3OriginalPriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods3_originalPrice_tv);
			goods4OriginalPriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods4_originalPrice_tv);
			// setFlags replaces all the paint's flags with strike-through alone. This runs once
			// per inflated view, since the holder is built only then.
			goods1OriginalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			goods2OriginalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			goods3OriginalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			goods4OriginalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			goods1PriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods1_price_tv);
			goods2PriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods2_price_tv);
			goods3PriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods3_price_tv);
			goods4PriceTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods4_price_tv);
			
			goods1DiscountTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods1_discount_tv);
			goods2DiscountTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods2_discount_tv);
			goods3DiscountTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods3_discount_tv);
			goods4DiscountTv = (TextView) parent.findViewById(R.id.specialStoreListItem_goods4_discount_tv);
		}
	}
}
