/*
 * Extends JsonBean with public string fields for a special-topic page, each initialised to its own
 * name. Focus keys come first, then navigation sub_ids, the activity list and its paging keys.
 */
package com.talralin.market.bean;

public class SpecialBean extends JsonBean {
    // 焦点图
    public String focus = "focus";
    // 头部导航
    public String sub_ids = "sub_ids";

    public String sub_id = "sub_id";

    public String name = "name";

    // 专题活动
    public String activitis = "activitis";

    public String list = "list";

    public String activity_id = "activity_id";

    public String column_id = "column_id";

    public String logo = "logo";

    public String discount = "discount";

    public String end_time = "end_time";

    public String desc = "desc";
   //专题活动分页
    public String page = "page";

    /**
     * The string is page_szie, spelled like the field name, so it differs from the page_size
     * string in OrdersBean.
     */
    public String page_szie = "page_szie";

    public String total = "total";
}
