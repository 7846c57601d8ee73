/*
 * Extends JsonBean with public string fields for one goods detail record, each initialised to a
 * string equal to its own name and reassignable per instance. Detail, price and flag keys come
 * first, then gallery and SKU keys, then subtitle and share keys.
 */
package com.talralin.market.bean;

public class GoodBean extends JsonBean {
    // 商详信息
    public String info = "info";
    // 商品id
    public String goods_id = "goods_id";
    // 商品sn码
    public String goods_sn = "goods_sn";
    // 商品名称
    public String goods_name = "goods_name";
    // 某件商品在活动内的限购数量
    public String goods_number = "goods_number";
    // 商品限购数量 若不存在则不显示 且 is_rx=1的情况下
    public String limit_number = "limit_number";
    // 批准文号
    public String approval_nubmer = "approval_nubmer";
    // 商品图片
    public String goods_img = "goods_img";
    // 1处方药,0非处方药
    public String is_rx = "is_rx";
    // 1允许二次开方 2禁止二次开方
    public String rx_online_buy = "rx_online_buy";
    // 是否上架,1上架 0下架
    public String is_on_sale = "is_on_sale";
    // 市场价
    public String market_price = "market_price";
    // 售价
    public String buy_price = "buy_price";
    // 是否拥有sku 1拥有 0不拥有
    public String sku_flag = "sku_flag";
    // 描述
    public String adstr = "adstr";
    // 降价金额
    public String discount = "discount";
    // 商品描述
    public String desc = "desc";
    // 关注商品id 大于0 已关注 0未关注
    public String rec_id = "rec_id";
    // 是否收藏
    public String is_collected = "is_collected";
    // 购物车商品数量
    public String cart_total_number = "cart_total_number";
    /**
     * The gallery and SKU keys below carry no comments. ScoreBean declares its own fields with
     * several of the same strings, such as goods_gallery, sku_attrs, sku_items, item_id and
     * item_value.
     */
    public String goods_gallery = "goods_gallery";
    public String img_url = "img_url";
    public String sku_attrs = "sku_attrs";
    public String sku_attr_ids = "sku_attr_ids";
    public String cat_sku_name = "cat_sku_name";
    public String cat_sku_id = "cat_sku_id";
    public String sku_items = "sku_items";
    public String item_id = "item_id";
    public String item_value = "item_value";

    //副标题
    public String goods_subtitle = "goods_subtitle";
    // 分享的数据
    public String sharedata = "sharedata";
    /**
     * wx_logo, wx_title and wx_content follow sharedata. ScoreBean declares the same three strings
     * after its own sharedata.
     */
    public String wx_logo = "wx_logo";
    public String wx_title = "wx_title";
    public String wx_content = "wx_content";

}
