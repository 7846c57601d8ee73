/*
 * Collects 61 string constants, each equal to its own name, used as keys into the api_url object
 * of the remote or local app configuration. They are sorted by name, so related calls sit together
 * under shared prefixes such as addr_, detail_, home_, list_, order_, prescriptions_, shopcart_
 * and user_. Referring to these constants instead of literals keeps each key spelled one way
 * wherever it is looked up.
 */
package com.talralin.market.application;

/**
 * 远程配置(及本地appconf)中api_url对象的键
 */
public final class LinkKeys {

    public static final String addr_add = "addr_add";
    public static final String addr_default = "addr_default";
    public static final String addr_del = "addr_del";
    public static final String addr_edit = "addr_edit";
    public static final String addr_mylist = "addr_mylist";
    public static final String alipay_notify = "alipay_notify";
    public static final String callback_otcgoods = "callback_otcgoods";
    public static final String detail_activity = "detail_activity";
    public static final String detail_body = "detail_body";
    public static final String detail_brand = "detail_brand";
    public static final String detail_dept = "detail_dept";
    public static final String detail_integral = "detail_integral";
    public static final String detail_normal = "detail_normal";
    public static final String family_addmedicine = "family_addmedicine";
    public static final String family_delmedicine = "family_delmedicine";
    public static final String family_medicine = "family_medicine";
    public static final String goods_sku_info = "goods_sku_info";
    public static final String home_activity = "home_activity";
    public static final String home_body = "home_body";
    public static final String home_brandstreet = "home_brandstreet";
    public static final String home_dept = "home_dept";
    public static final String home_index = "home_index";
    public static final String home_malenfemale = "home_malenfemale";
    /**
     * The nine list_ keys form the largest group.
     */
    public static final String list_activity = "list_activity";
    public static final String list_body = "list_body";
    public static final String list_bonus = "list_bonus";
    public static final String list_brand = "list_brand";
    public static final String list_coupon = "list_coupon";
    public static final String list_dept = "list_dept";
    public static final String list_diease = "list_diease";
    public static final String list_integral = "list_integral";
    public static final String list_search = "list_search";
    public static final String login = "login";
    public static final String login_wechat = "login_wechat";
    public static final String login_weibo = "login_weibo";
    /**
     * The order_ and user_ groups have eight keys each.
     */
    public static final String order_cancel = "order_cancel";
    public static final String order_create = "order_create";
    public static final String order_detail = "order_detail";
    public static final String order_logistics = "order_logistics";
    public static final String order_myorders = "order_myorders";
    public static final String order_payment_method = "order_payment_method";
    public static final String order_preview = "order_preview";
    public static final String order_receipt = "order_receipt";
    public static final String prescriptions_del = "prescriptions_del";
    public static final String prescriptions_list = "prescriptions_list";
    public static final String prescriptions_open = "prescriptions_open";
    public static final String prescriptions_rxdetail = "prescriptions_rxdetail";
    public static final String prescriptions_updata = "prescriptions_updata";
    public static final String prescriptions_upload = "prescriptions_upload";
    public static final String shopcart_add = "shopcart_add";
    public static final String shopcart_changeNumber = "shopcart_changeNumber";
    public static final String shopcart_delete = "shopcart_delete";
    public static final String shopcart_list = "shopcart_list";
    public static final String user_info = "user_info";
    public static final String user_mobilebind = "user_mobilebind";
    public static final String user_sendvcode = "user_sendvcode";
    public static final String user_setpasswd = "user_setpasswd";
    public static final String user_signin = "user_signin";
    public static final String user_thirdPartbind = "user_thirdPartbind";
    public static final String user_updatebindmobile = "user_updatebindmobile";
    public static final String user_updatepwd = "user_updatepwd";
}
