/*
 * Extends JsonBean with public string fields for cart item data. Each field is initialised to a
 * string equal to its own name. The fields are neither static nor final, so every instance has its
 * own copies and any holder can reassign them.
 */
package com.talralin.market.bean;

public class AddCartBean extends JsonBean {
    public String goods = "goods";
    // 购物车商品详情信息
    public String cart_id = "cart_id";
    public String activity_id = "activity_id";
    public String goods_name = "goods_name";
    public String goods_number = "goods_number";
    public String goods_price = "goods_price";
    public String goods_score = "goods_score";
    /**
     * sku_arr is the one key here that CartsBean does not also declare. CartsBean repeats every
     * other key in this class with the same string.
     */
    public String sku_arr = "sku_arr";
    public String sku_id = "sku_id";
    public String activity_sku_id = "activity_sku_id";
    public String market_price = "market_price";
    public String goods_logo = "goods_logo";
    public String is_score_goods = "is_score_goods";
    public String is_prescription = "is_prescription";
    public String is_on_sale = "is_on_sale";
    public String message = "message";
    public String restriction_number = "restriction_number";


}
