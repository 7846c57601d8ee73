/*
 * Extends JsonBean with public string fields for logistics tracking data, each initialised to a
 * string equal to its own name and reassignable per instance.
 */
package com.talralin.market.bean;

//物流信息
public class LogisticsBean extends JsonBean {
    public String code = "code";

    public String data = "data";
    public String state = "state";
    public String billstatus = "billstatus";
    public String condition = "condition";
    public String ischeck = "ischeck";
    public String com = "com";
    public String nu = "nu";

    public String time = "time";
    public String context = "context";
    public String ftime = "ftime";
    /**
     * areaCode and areaName keep their mixed case in the string. Java string comparison is
     * case-sensitive, so these keys differ from any lower-case spelling.
     */
    public String areaCode = "areaCode";
    public String areaName = "areaName";

    public String timestamp = "timestamp";

    public String wl_company = "wl_company";

    public String order_id = "order_id";

    public String status = "status";

    public String msg = "msg";
}
