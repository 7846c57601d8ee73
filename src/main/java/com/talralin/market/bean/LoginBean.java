/*
 * Extends JsonBean with public string fields for a user info block, each initialised to a string
 * equal to its own name. Identity, card and points keys come first, then phone keys, then the
 * order, cart, collect, bonus and gift counts, and finally nickname.
 */
package com.talralin.market.bean;

public class LoginBean extends JsonBean {
    public String info = "info";
    public String user_id = "user_id";

    public String user_name = "user_name";

    public String card_no = "card_no";

    public String points = "points";

    public String p_key = "p_key";

    public String mobile_phone_bind = "mobile_phone_bind";

    public String mobile_phone = "mobile_phone";

    public String order = "order";

    public String paid_order_num = "paid_order_num";

    public String toship_order_num = "toship_order_num";

    public String total_order_num = "total_order_num";

    public String cart_goods_num = "cart_goods_num";

    public String collect_num = "collect_num";

    public String bonus_num = "bonus_num";

    public String gift = "gift";

    public String nickname = "nickname";


}
