/*
 * Holds one store category with id, title and logo fixed at construction and a list of its goods.
 */
package com.talralin.market.model;

import java.util.ArrayList;

/**
 * 专卖店的一个分类及其商品
 */
public class SpecialStoreCategoryItemModel {
	private String id;
	private String title;
	private String logo;
	/**
	 * Starts empty; the getter returns the list itself, so goods added through it land here.
	 */
	private ArrayList<GoodsModel> goodsList = new ArrayList<GoodsModel>();

	public SpecialStoreCategoryItemModel(String id, String title, String logo) {
		this.id = id;
		this.title = title;
		this.logo = logo;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<GoodsModel> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<GoodsModel> goodsList) {
		this.goodsList = goodsList;
	}
}
