/*
 * Extends JsonBean with three public string fields, each set to its own name.
 */
package com.talralin.market.bean;

public class OrderSuccessBean extends JsonBean {
    public String order_amount = "order_amount";

    public String order_id = "order_id";

    public String order_sn = "order_sn";
}
