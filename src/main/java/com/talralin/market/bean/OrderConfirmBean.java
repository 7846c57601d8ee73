/*
 * Extends JsonBean with public string fields for an order confirmation, each initialised to a
 * string equal to its own name. Totals and score keys come first, then the goods list with its
 * per-item keys. After those come the default address keys, coupon keys, gift, prescription
 * snapshot keys, and the default shipping limit and fee.
 */
package com.talralin.market.bean;

public class OrderConfirmBean extends JsonBean {
    // 运费
    public String ship_cost = "ship_cost";

    // 商品总价
    public String goods_total_price = "goods_total_price";

    // 实付
    public String pay_total_price = "pay_total_price";

    // 获得积分
    public String obtain_score = "obtain_score";

    // 消耗积分
    public String expense_socre = "expense_socre";

    // 商品清单
    public String goods = "goods";

    public String cart_id = "cart_id";

    public String goods_price = "goods_price";

    /**
     * expence_goods_price and expence_goods_score are declared beside goods_price and goods_score
     * as separate keys with their own strings.
     */
    public String expence_goods_price = "expence_goods_price";

    public String goods_score = "goods_score";

    public String expence_goods_score = "expence_goods_score";

    public String is_score_goods = "is_score_goods";

    public String is_prescription = "is_prescription";

    public String goods_name = "goods_name";

    public String goods_num = "goods_num";

    // 默认地址信息
    public String default_address = "default_address";

    public String province = "province";

    public String city = "city";

    public String district = "district";

    public String consignee = "consignee";

    public String mobile = "mobile";

    public String address_id = "address_id";

    public String address_big = "address_big";

    public String address_small = "address_small";

    // 优惠卷信息
    public String coupons = "coupons";

    public String price = "price";

    public String coupons_id = "coupons_id";

    public String desc = "desc";

    public String start_date = "start_date";

    public String end_date = "end_date";

    public String status = "status";

    public String used = "used";

    // 赠品
    public String gift = "gift";

    // 处方单
    public String rx_info = "rx_info";

    /**
     * PrescriptionsBean declares its own snapshoots and pic_url fields with these same strings.
     */
    public String snapshoots = "snapshoots";

    public String pic_url = "pic_url";

    public String default_shipping_limit = "default_shipping_limit";

    public String default_shipping_fee = "default_shipping_fee";


}
