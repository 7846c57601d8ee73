/*
 * Extends JsonBean with public string fields for a paged prescription list, each initialised to a
 * string equal to its own name. Paging keys come first, then per-prescription keys, snapshot image
 * keys and drug keys.
 */
package com.talralin.market.bean;

public class PrescriptionsBean extends JsonBean {
    // 总数
    public String total = "total";
    // 第几页
    public String page = "page";
    //每页显示多少条
    public String page_size = "page_size";
    //处方列表
    public String prescriptions = "prescriptions";


    //处方id
    public String rx_id = "rx_id";
    public String title = "title";
    public String time = "time";
    // is_check为1,为有效处方，为0过期处方
    public String is_check = "is_check";
    //处方图片
    public String snapshoots = "snapshoots";

    public String pic_url = "pic_url";
    public String pic_id = "pic_id";
    public String img_id = "img_id";
    /**
     * pic_url and pic_big_url are separate keys beside pic_id and img_id.
     */
    public String pic_big_url = "pic_big_url";

    //药品列表
    public String drugs = "drugs";
    public String goods_id = "goods_id";
    public String goods_name = "goods_name";


}
