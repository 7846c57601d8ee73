/*
 * Extends JsonBean with public string fields for a paged order list, each initialised to its own
 * name. page, page_size and total are declared after the per-order keys.
 */
package com.talralin.market.bean;

public class OrdersBean extends JsonBean {
    //订单列表
    public String orders = "orders";

    //订单列表内容
    public String order_id = "order_id";

    public String order_sn = "order_sn";

    public String add_time = "add_time";

    public String order_amount = "order_amount";

    public String status = "status";

    public String name = "name";

    public String goods_total = "goods_total";

    public String goods_thumb = "goods_thumb";

    public String page = "page";

    public String page_size = "page_size";

    public String total = "total";

    public String alias = "alias";
}
