/*
 * Holds app-wide constants (storage folder names, preference file name, log tags, key strings,
 * debug switches) and a set of mutable static endpoint URLs. Most URLs start empty or with a built
 * default and are filled by reviewApiUrlByJsonbean from the "api_url" object of a JsonBean. That
 * JsonBean is either passed to reviewApiUrl or parsed from the bundled raw appconf resource by
 * reviewApiUrlByJsonFile. refreshNotNullURL uses the bundled file only when the URL it is given is
 * empty. Code that reads an endpoint before either loader has run sees its initial value.
 */
package com.talralin.market.application;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.talralin.market.R;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.utils.IOUtil;
import com.talralin.market.utils.JsonUtil;

import java.io.File;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * App的配置文件类
 *
 * @Title: MyConfig.java
 */
public class MyConfig {

    /**
     * CRASH_LOG_DIRECTORY stands alone, while the other paths sit under ROOT_DIRECTORY; for
     * example CACHE_DIRECTORY is "qlk_market_2_0/qlk_cache", which MyApplication and
     * getImageCachePath use for the image cache.
     */
    public static final String CRASH_LOG_DIRECTORY = "qlk_crash";
    public static final String ROOT_DIRECTORY = "qlk_market_2_0";
    public static final String CACHE_DIRECTORY = ROOT_DIRECTORY + "/qlk_cache";
    public static final String TEMP_PRINT_FILE = ROOT_DIRECTORY + "/qlk_temp_print_file";
    public static final String LOG_FILE = ROOT_DIRECTORY + "/qlk_log";
    public static final String PRESCRIPTION_DIRECTORY = ROOT_DIRECTORY + "/qlk_prescription";
    /**
     * Preference file name that MyApplication opens for base_sp.
     */
    public static final String SP_SETTING = "qlk_setting";
    public static final String TAG_HTTP = "http";
    /**
     * Log tag used by MyApplication's startup logging and by the error logs in this class.
     */
    public static final String TAG_SYSTEM_OUT = "System.out";
    public static final String TAG_JSON_TYPE = "JsonType";
    public static final String TAG_JSON_BEAN = "JsonBean";
    public static final String PHONE_NUM = "4000000000";
    /**
     * Charset used to decode the bytes of the bundled appconf file.
     */
    public static final String ENCODING = "utf-8";
    public static final String NO_NET = "网络异常";
    public static final String POINTS = "points";
    public static final String CART_NUM = "cart_num";

    public static final String GALLERY_URLS = "galleryUrls";
    public static final String GALLERY_CURRENT_POSITION = "galleryCurrentPosition";

    public static String HOST_2 = "http://api.market.example/";

    public static String VERSION_2 = "v2.0/";

    public static String USER = "user/";

    public static String API_URL = HOST_2 + "config/app/" + "v2.0";

    /**
     * This endpoint and the ones below start empty and are replaced by reviewApiUrlByJsonbean with
     * whatever getString returns for the matching LinkKeys entry.
     */
    public static String HOME_PAGE_API = "";

    public static String HOME_CATEGORY_SEARCH_API = "";

    public static String HOME_MALE_FEMALE_STORE_API = "";

    public static String COUPON_LIST_API = "";

    public static String REDENVELOPES_LIST = "";

    public static String HOME_SEARCH_BY_BODY_API = "";

    public static String LOGIN_API = "";

    public static String HOME_SPECIAL_API = "";

    public static String SMS_API = "";

    public static String ORDERS_API = "";

    public static String LOGIN_REGISTER_API = "";

    public static String LOGIN_FORGET_API = "";

    public static String ORDER_API = "";

    public static String LOGIN_REFRESH_API = "";

    public static String BIND_PHONE_API = "";

    public static String CHANGE_PHONE_API = "";

    public static String PRESCRIPTIONS_API = "";

    public static String PRESCRIPTION_UPDATE_API = "";

    public static String PRESCRIPTION_UPLOAD_API = "";

    public static String PRESCRIPTION_OPEN_API = "";

    public static String PRESCRIPTION_DELETE_API = "";

    public static String UPDATE_PWD_API = "";

    public static String HOME_BRAND_STREET_API = "";

    public static String ORDER_LOGISTICS_API = "";

    public static String COllECT_API = "";

    public static String UNCOllECT_API = "";

    public static String ORDER_PRE_API = "";

    public static String ORDER_CREATE_API = "";

    public static String BRAND_LIST_API = "";

    public static String BODY_LIST_API = "";

    public static String DEPT_LIST_API = "";

    public static String SPECIAL_LIST_API = "";

    public static String SPECIAL_LISTS_API = "";

    public static String SEARCH_LIST_RESULT_API = "";

    public static String THIRD_PART_BIND_API = "";

    public static String MEDICHINECHEST_API = "";

    public static String ADDRESS_LIST_API = "";

    public static String ADDRESS_DELETE_API = "";

    public static String ADDRESS_ADD_API = "";

    public static String ADDRESS_MODIFY_API = "";

    public static String ADDRESS_DEFAULT_API = "";

    public static String SHOPCART_LIST_API = "";

    public static String SHOPCART_ADD_API = "";

    public static String SHOPCART_DEL_API = "";

    public static String SHOPCART_UPDATE_API = "";

    public static String DETAIL_GOODS = "";

    public static String DETAIL_SPECIAL = "";

    public static String DETAIL_DEPT = "";

    public static String DETAIL_BRAND = "";

    public static String DETAIL_BODY = "";

    public static String DETAIL_LIST_SCORE_API = "";

    public static String SCORES_API = "";

    public static String ORDER_PAY_CHANGE = "";

    public static String ORDER_CANCLE = "";

    public static String ORDER_RECEIPT = "";

    //wechat
    public static String LOGIN_WECHAT = "";

    public static String RX_CALL_BACK = "";

    public static String ALIPAY_NOTIFY = "";

    public static String PRESCRIPTIONS_RXDETAIL = "";

    /**
     * No loader in this class assigns this field, so it keeps this default image URL.
     */
    public static String WX_LOGO = "http://www.market.example/assets/web/img/default_w80.jpg";

    public static String GOOD_SKU_INFO = HOST_2 + VERSION_2 + "goods/goods-sku-info";

    //weibo
    public static String LOGIN_WEIBO = "http://weibo-login.example/login.json";


    // ******************************************************************************** //

    // cart列表数据存储对象
    public static final String CARTDAO = "CartDaoImpl";
    /**
     * Name strings for the chat and search-record data stores.
     */
    public static final String TALKDAO = "TalkDaoImpl";//聊天数据库
    public static final String SEARCH_RECODER_DAO = "SearchRecordDaoImpl";//搜索记录数据库

    public static final String USER_ID = "user_id";
    public static final String IS_LOGIN = "isLogin";
    public static final String IS_THIRD_LOGIN = "isThirdLogin";
    public static final String THIRD_LOGINGING = "third_loging";
    public static final String USER_NAME = "user_name";
    public static final String LOGIN_DUE = "440008";
    public static final String P_KEY = "p_key";

    //*****************************************调试通道(LIVE)**********************************************//
    public static boolean IS_DEBUG = false;//总开关
    /**
     * Non-final, so these switches can be flipped at runtime alongside IS_DEBUG.
     */
    public static boolean IS_TOAST = false;//开关Toast
    public static boolean IS_PRINTLOG = false;//开关日志打印

    //*****************************************APP基本功能**********************************************//
    public static String getImageCachePath() {
        // The path is external storage root + separator + CACHE_DIRECTORY; mkdirs creates any
        // missing parent folders. The path string is returned, not the File.
        String path = Environment.getExternalStorageDirectory() + IOUtil.FILE_SEPARATOR + CACHE_DIRECTORY;
        File applicationRoot = new File(path);
        if (!applicationRoot.exists()) {
            applicationRoot.mkdirs();
        }
        return path;
    }

    /**
     * 解析远程配置文件
     */
    public static void reviewApiUrl(JsonBean jsonBean) {
        // Because of this null check, the null branch inside reviewApiUrlByJsonbean can only be
        // reached through reviewApiUrlByJsonFile.
        if (jsonBean != null) {
            reviewApiUrlByJsonbean(jsonBean);
        }
    }

    /**
     * Copies the endpoint URLs out of the config. The keys come from LinkKeys, and most endpoint
     * fields of this class are set from one key each.
     */
    private static void reviewApiUrlByJsonbean(JsonBean jsonBean) {
        if (jsonBean == null) {
            Log.e(TAG_SYSTEM_OUT, "reviewApiUrlByJsonbean  get null---");
        } else {
            // Only the nested "api_url" model is read. When it is missing, an error is logged and
            // every endpoint keeps its current value.
            JsonBean api_url = jsonBean.getModel("api_url");
            if (api_url == null) {
                Log.e(TAG_SYSTEM_OUT, "reviewApiUrlByJsonbean  get null---");
            } else {
                // All assignments share one try block. If a getString throws partway through, the
                // fields set before it keep their new values and the rest keep their old ones, so
                // the order of these lines decides which endpoints get updated.
                try {
                    LOGIN_API = api_url.getString(LinkKeys.login);

                    LOGIN_WECHAT = api_url.getString(LinkKeys.login_wechat);

                    LOGIN_WEIBO = api_url.getString(LinkKeys.login_weibo);

                    LOGIN_REGISTER_API = api_url.getString(LinkKeys.user_signin);

                    LOGIN_FORGET_API = api_url.getString(LinkKeys.user_setpasswd);

                    LOGIN_REFRESH_API = api_url.getString(LinkKeys.user_info);

                    SMS_API = api_url.getString(LinkKeys.user_sendvcode);

                    BIND_PHONE_API = api_url.getString(LinkKeys.user_mobilebind);

                    CHANGE_PHONE_API = api_url.getString(LinkKeys.user_updatebindmobile);

                    THIRD_PART_BIND_API = api_url.getString(LinkKeys.user_thirdPartbind);

                    UPDATE_PWD_API = api_url.getString(LinkKeys.user_updatepwd);

                    ADDRESS_LIST_API = api_url.getString(LinkKeys.addr_mylist);

                    ADDRESS_ADD_API = api_url.getString(LinkKeys.addr_add);

                    ADDRESS_DELETE_API = api_url.getString(LinkKeys.addr_del);

                    ADDRESS_DEFAULT_API = api_url.getString(LinkKeys.addr_default);

                    ADDRESS_MODIFY_API = api_url.getString(LinkKeys.addr_edit);

                    SPECIAL_LIST_API = api_url.getString(LinkKeys.list_activity);

                    SPECIAL_LISTS_API = api_url.getString(LinkKeys.list_diease);

                    BRAND_LIST_API = api_url.getString(LinkKeys.list_brand);

                    BODY_LIST_API = api_url.getString(LinkKeys.list_body);

                    DEPT_LIST_API = api_url.getString(LinkKeys.list_dept);

                    SEARCH_LIST_RESULT_API = api_url.getString(LinkKeys.list_search);

                    SCORES_API = api_url.getString(LinkKeys.list_integral);

                    COUPON_LIST_API = api_url.getString(LinkKeys.list_coupon);

                    REDENVELOPES_LIST = api_url.getString(LinkKeys.list_bonus);

                    DETAIL_SPECIAL = api_url.getString(LinkKeys.detail_activity);

                    DETAIL_DEPT = api_url.getString(LinkKeys.detail_dept);

                    DETAIL_BRAND = api_url.getString(LinkKeys.detail_brand);

                    DETAIL_BODY = api_url.getString(LinkKeys.detail_body);

                    DETAIL_GOODS = api_url.getString(LinkKeys.detail_normal);

                    DETAIL_LIST_SCORE_API = api_url.getString(LinkKeys.detail_integral);

                    ORDER_API = api_url.getString(LinkKeys.order_detail);

                    ORDERS_API = api_url.getString(LinkKeys.order_myorders);

                    ORDER_PAY_CHANGE = api_url.getString(LinkKeys.order_payment_method);

                    ORDER_CANCLE = api_url.getString(LinkKeys.order_cancel);

                    ORDER_PRE_API = api_url.getString(LinkKeys.order_preview);

                    ORDER_CREATE_API = api_url.getString(LinkKeys.order_create);

                    ORDER_RECEIPT = api_url.getString(LinkKeys.order_receipt);

                    ORDER_LOGISTICS_API = api_url.getString(LinkKeys.order_logistics);

                    SHOPCART_LIST_API = api_url.getString(LinkKeys.shopcart_list);

                    SHOPCART_ADD_API = api_url.getString(LinkKeys.shopcart_add);

                    SHOPCART_DEL_API = api_url.getString(LinkKeys.shopcart_delete);

                    SHOPCART_UPDATE_API = api_url.getString(LinkKeys.shopcart_changeNumber);

                    PRESCRIPTIONS_API = api_url.getString(LinkKeys.prescriptions_list);

                    PRESCRIPTION_OPEN_API = api_url.getString(LinkKeys.prescriptions_open);

                    PRESCRIPTION_UPLOAD_API = api_url.getString(LinkKeys.prescriptions_upload);

                    PRESCRIPTION_DELETE_API = api_url.getString(LinkKeys.prescriptions_del);

                    PRESCRIPTION_UPDATE_API = api_url.getString(LinkKeys.prescriptions_updata);

                    HOME_PAGE_API = api_url.getString(LinkKeys.home_index);

                    HOME_SEARCH_BY_BODY_API = api_url.getString(LinkKeys.home_body);

                    HOME_CATEGORY_SEARCH_API = api_url.getString(LinkKeys.home_dept);

                    HOME_MALE_FEMALE_STORE_API = api_url.getString(LinkKeys.home_malenfemale);

                    HOME_BRAND_STREET_API = api_url.getString(LinkKeys.home_brandstreet);

                    HOME_SPECIAL_API = api_url.getString(LinkKeys.home_activity);

                    MEDICHINECHEST_API = api_url.getString(LinkKeys.family_medicine);

                    UNCOllECT_API = api_url.getString(LinkKeys.family_delmedicine);

                    COllECT_API = api_url.getString(LinkKeys.family_addmedicine);

                    RX_CALL_BACK = api_url.getString(LinkKeys.callback_otcgoods);

                    // Replaces the default built from HOST_2 and VERSION_2 at class
                    // initialization.
                    GOOD_SKU_INFO = api_url.getString(LinkKeys.goods_sku_info);

                    ALIPAY_NOTIFY = api_url.getString(LinkKeys.alipay_notify);

                    PRESCRIPTIONS_RXDETAIL = api_url.getString(LinkKeys.prescriptions_rxdetail);

                } catch (Exception e) {
                    // The exception is printed and logged under the tag "sys", and the method
                    // returns normally with whatever fields were already set.
                    e.printStackTrace();
                    LogUtils.e("sys", e);
                }
            }
        }
    }

    /**
     * Reads the whole raw appconf resource: available() sizes the buffer, one read fills it, and
     * the bytes are decoded as UTF-8. If any step throws, res keeps its initial value and is still
     * passed to the parser.
     */
    public static void reviewApiUrlByJsonFile(Context context) {
        String res = "";
        try {
            InputStream in = context.getResources().openRawResource(R.raw.appconf);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            res = EncodingUtils.getString(buffer, MyConfig.ENCODING);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonBean jsonBean = JsonUtil.getJsonParseData(res);
        // Calls the private method directly, so a null parse result reaches its logging branch
        // instead of being silently skipped.
        reviewApiUrlByJsonbean(jsonBean);
    }

    /**
     * 初始化远程内容失败的容错机制（本地appconf文件）
     */
    public static void refreshNotNullURL(Context context, String apiUrl) {
        // The bundled file is used only when apiUrl is null or empty; a non-empty apiUrl leaves
        // every endpoint as it is.
        if (TextUtils.isEmpty(apiUrl)) {
            reviewApiUrlByJsonFile(context);
        }
    }
}
