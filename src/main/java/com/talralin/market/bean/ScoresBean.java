/*
 * Extends JsonBean with public string fields for a paged score-goods list, each initialised to its
 * own name. goods_thumb and goods_img are declared as two separate keys.
 */
package com.talralin.market.bean;

public class ScoresBean extends JsonBean {
    //第几页
    public String page = "page";

    //每页显示多少条
    public String page_size = "page_size";

    //总数
    public String total = "total";


    //商品列表
    public String goods = "goods";

    public String goods_id = "goods_id";

    public String goods_name = "goods_name";

    public String market_price = "market_price";

    public String goods_thumb = "goods_thumb";

    public String goods_img = "goods_img";

    public String exchange_integral = "exchange_integral";

    public String exchange_number = "exchange_number";
}
