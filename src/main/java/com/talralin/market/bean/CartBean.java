/*
 * A serializable, mutable record for one cart entry, with a public getter and setter for each
 * field. Its fields start unset: the strings and the Integer differ_time are null, current_time is
 * 0 and is_selected is false. The no-argument constructor leaves all of them at those defaults.
 * The fourteen-argument constructor fills only identity, SKU, quantity, price, image, countdown,
 * unique_id and status fields. Prices, counts and flags are held as strings, not numbers.
 */
package com.talralin.market.bean;

import java.io.Serializable;

/**
 * Serializable lets a whole instance go through Java serialization. Every field type used here
 * (String, Integer, long, boolean) is itself serializable.
 */
public class CartBean implements Serializable {
    public String activity_id;
    public String goods_id;
    public String sku_attr_ids;
    public String sku_items;
    public String goods_number_wanted;
    public String goods_name;
    public String restriction_number;
    public String buy_number;
    public String to_db_price;
    public String market_price;
    public String goods_img;
    public String sku_attr;
    //0：普通商品 1：积分商品
    public String is_score_goods;
    //0： 1：处方药
    public String is_prescription;
    //积分商品的积分
    public String goods_score;
    //距离活动结束的倒计时
    public Integer differ_time;
    //上一次返回的服务器所在时区的时间戳 单位秒
    public long current_time;
    //商品是否已下架 0下架 1未下架
    public String is_on_sale;
    //购物车条目的信息
    public String message;
    // 标识库存及活动过期
    public String activity_expired;


    /**
     * status=1 代表第一次请求，直接添加商品,并更新标识为状态,
     * status=2 表示正常状态下请求刷新，不更新标识状态的请求
     * status=3表示选中和未的选中的反选点击
     */
    public String status;

    public String getSku_attr() {
        return sku_attr;
    }

    public void setSku_attr(String sku_attr) {
        this.sku_attr = sku_attr;
    }

    public String getIs_on_sale() {
        return is_on_sale;
    }

    public void setIs_on_sale(String is_on_sale) {
        this.is_on_sale = is_on_sale;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActivity_expired() {
        return activity_expired;
    }

    public void setActivity_expired(String activity_expired) {
        this.activity_expired = activity_expired;
    }

    /**
     * Status is a string, so the values described above are held as "1", "2" and "3", not as
     * numbers.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    //是否选中
    public boolean is_selected;

    /**
     * The boolean getter takes the is prefix on top of the field name, giving isIs_selected.
     * JavaBeans introspection decapitalises Is_selected and so reports the property as
     * is_selected.
     */
    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public String getIs_prescription() {
        return is_prescription;
    }

    public void setIs_prescription(String is_prescription) {
        this.is_prescription = is_prescription;
    }

    public String getIs_score_goods() {
        return is_score_goods;
    }

    public void setIs_score_goods(String is_score_goods) {
        this.is_score_goods = is_score_goods;
    }

    public String getStatus() {
        return status;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    /**
     * cart_id is declared below its accessors. Java resolves instance fields regardless of where
     * they are declared, so the getter and setter above still read and write this field.
     */
    public String cart_id;

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String unique_id;

    /**
     * Unboxes the Integer field to int. It throws NullPointerException while differ_time is still
     * null, as it is after the no-argument constructor. Call setDiffer_time or the full
     * constructor first.
     */
    public int getDiffer_time() {
        return differ_time;
    }

    /**
     * Takes an int and autoboxes it, so through this setter the field can only become non-null.
     */
    public void setDiffer_time(int differ_time) {
        this.differ_time = differ_time;
    }

    /**
     * A primitive long, so it reads 0 rather than null until it is set.
     */
    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    /**
     * Leaves every field at its default, which lets an instance be created empty and filled
     * through setters.
     */
    public CartBean() {
    }


    @Override
    public String toString() {
        // Prints nineteen fields in a fixed order and leaves out sku_attr, is_on_sale, message,
        // activity_expired and is_selected. String fields are wrapped in single quotes, so a null
        // one prints as 'null'. status, differ_time and current_time print bare; for example,
        // status "2" and current_time 0 appear as status=2 and current_time=0.
        return "CartBean{" +
                "activity_id='" + activity_id + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", sku_attr_ids='" + sku_attr_ids + '\'' +
                ", sku_items='" + sku_items + '\'' +
                ", goods_number_wanted='" + goods_number_wanted + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", restriction_number='" + restriction_number + '\'' +
                ", buy_number='" + buy_number + '\'' +
                ", to_db_price='" + to_db_price + '\'' +
                ", market_price='" + market_price + '\'' +
                ", goods_img='" + goods_img + '\'' +
                ", status=" + status +
                ", is_score_goods='" + is_score_goods + '\'' +
                ", is_prescription='" + is_prescription + '\'' +
                ", goods_score='" + goods_score + '\'' +
                ", differ_time=" + differ_time +
                ", current_time=" + current_time +
                ", unique_id='" + unique_id + '\'' +
                ", cart_id='" + cart_id + '\'' +
                '}';
    }

    /**
     * Positional callers must match this argument order. differ_time and current_time come fourth
     * and fifth, between sku_attr_ids and sku_items, which is not the order the fields are
     * declared in. cart_id, market_price, sku_attr, is_score_goods, is_prescription, goods_score,
     * is_on_sale, message and activity_expired stay null, and is_selected stays false.
     */
    public CartBean(String activity_id, String goods_id, String sku_attr_ids,
                    int differ_time, long current_time, String sku_items,
                    String goods_number_wanted, String goods_name, String restriction_number,
                    String buy_number, String to_db_price, String goods_img, String unique_id,
                    String status) {
        this.activity_id = activity_id;
        this.goods_id = goods_id;
        this.sku_attr_ids = sku_attr_ids;
        // The int argument is boxed here, so differ_time is never null after this constructor and
        // getDiffer_time is then safe to unbox.
        this.differ_time = differ_time;
        this.current_time = current_time;
        this.sku_items = sku_items;
        this.goods_number_wanted = goods_number_wanted;
        this.goods_name = goods_name;
        this.restriction_number = restriction_number;
        this.buy_number = buy_number;
        this.to_db_price = to_db_price;
        this.goods_img = goods_img;
        this.unique_id = unique_id;
        this.status = status;

    }


    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getSku_attr_ids() {
        return sku_attr_ids;
    }

    public void setSku_attr_ids(String sku_attr_ids) {
        this.sku_attr_ids = sku_attr_ids;
    }

    public String getSku_items() {
        return sku_items;
    }

    public void setSku_items(String sku_items) {
        this.sku_items = sku_items;
    }

    public String getGoods_number_wanted() {
        return goods_number_wanted;
    }

    /**
     * The parameter is named goods_number, but the setter writes goods_number_wanted. This class
     * has no field called goods_number.
     */
    public void setGoods_number_wanted(String goods_number) {
        this.goods_number_wanted = goods_number;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getRestriction_number() {
        return restriction_number;
    }

    public void setRestriction_number(String restriction_number) {
        this.restriction_number = restriction_number;
    }

    public String getBuy_number() {
        return buy_number;
    }

    public void setBuy_number(String buy_number) {
        this.buy_number = buy_number;
    }

    public String getTo_db_price() {
        return to_db_price;
    }

    public void setTo_db_price(String to_db_price) {
        this.to_db_price = to_db_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getGoods_score() {
        return goods_score;
    }

    public void setGoods_score(String goods_score) {
        this.goods_score = goods_score;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }
}
