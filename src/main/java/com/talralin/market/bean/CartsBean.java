/*
 * Extends JsonBean with public string fields for cart list data, each initialised to a string
 * equal to its own name. It declares every key in AddCartBean except sku_arr, and adds goods_id,
 * activity_expired, activity_status and sku_attr. The shared names are separate instance fields in
 * each class.
 */
package com.talralin.market.bean;

public class CartsBean extends JsonBean {
    //购物车商品集合
    public String goods = "goods";

    //购物车商品id
    public String cart_id = "cart_id";
    public String activity_id = "activity_id";
    public String goods_name = "goods_name";
    public String goods_number = "goods_number";
    public String goods_price = "goods_price";
    public String goods_score = "goods_score";
    //sku相关
    public String sku_id = "sku_id";
    public String activity_sku_id = "activity_sku_id";
    public String market_price = "market_price";
    public String goods_logo = "goods_logo";
    // 0：普通商品 1：积分商品
    public String is_score_goods = "is_score_goods";
    // 0：非处方药 1：处方药
    public String is_prescription = "is_prescription";

    // 1有货 0下架
    public String is_on_sale = "is_on_sale";
    // 描述
    public String message = "message";
    //限购数量
    public String restriction_number = "restriction_number";
    //商品id
    public String goods_id = "goods_id";
    // 标识库存及活动过期
    public String activity_expired = "activity_expired";
    // 0：非活动 1：活动
    public String activity_status = "activity_status";
    //库存描述
    public String sku_attr = "sku_attr";

}
