/*
 * Extends JsonBean with one public string field, rec_id, initialised to its own name.
 */
package com.talralin.market.bean;

public class CollectBean extends JsonBean {
    /**
     * 取消关注商品或专题
     */
    public String rec_id = "rec_id";
}
