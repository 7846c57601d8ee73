/*
 * Holds one product; id, name and price are fixed at construction, while original price, discount
 * and picture url are set later.
 */
package com.talralin.market.model;

/**
 * 商品
 */
public class GoodsModel {
	private String id;
	private String name;
	private float price;
	/**
	 * The float fields stay 0 and picUrl stays null until their setters run.
	 */
	private float originalPrice;
	private float discount;
	private String picUrl;

	public GoodsModel(String id, String name, float price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
