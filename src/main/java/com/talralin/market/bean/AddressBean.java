/*
 * Extends JsonBean with public string fields for an address list and its entries. Each field is
 * initialised to a string equal to its own name and can be reassigned on any instance.
 */
package com.talralin.market.bean;

/**
 * 地址数据
 */
public class AddressBean extends JsonBean {
    //地址列表数据
    public String list = "list";

    public String isdefault = "isdefault";

    public String address_id = "address_id";

    public String consignee = "consignee";

    public String mobile = "mobile";

    public String best_time = "best_time";

    public String province = "province";

    public String city = "city";

    public String district = "district";

    public String address_small = "address_small";

    public String address_big = "address_big";
}
