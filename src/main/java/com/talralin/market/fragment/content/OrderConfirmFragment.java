/*
 * Builds the order confirmation screen: it loads a pre-order summary for the carted items, lets
 * the user pick an address, coupons, gifts and a payment method, then creates the order.
 * listener() registers the click and radio handlers and calls requestPreOrder(), whose response
 * fills the address, shipping rule, prices, score lines, goods list, coupon and gift lists and
 * prescription images, and finally reveals the submit button. That response also stores
 * price_goods and the shipping limit and fee, which updateGoodsPrice later reads to recompute the
 * payable total. Address changes come back through onActivityResult, and onCheckedChanged records
 * the chosen radio id in pay_id. A submit click validates the address, turns pay_id into a pay
 * code and posts the order; on success it broadcasts cart and order changes and opens the success
 * screen.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ListViewForIn;
import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.AddressSelectActivity;
import com.talralin.market.activity.GalleryFileActivity;
import com.talralin.market.activity.OrderSuccessActivity;
import com.talralin.market.adapter.OrderConfirmAdapter;
import com.talralin.market.adapter.OrderCouponAdapter;
import com.talralin.market.adapter.OrderGiftAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.AddressBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.OrderConfirmBean;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the radio group listener so that the payment choice is tracked in pay_id; the address
 * row and submit button also use this fragment as their click listener.
 */
public class OrderConfirmFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    LinearLayout qlk_id_cart_confirm_address_layout;
    TextView qlk_id_cart_confirm_name;
    TextView qlk_id_cart_confirm_address;
    TextView qlk_id_cart_confirm_tel;
    ListViewForIn qlk_id_cart_confirm_detail;
    TextView qlk_id_cart_confirm_goodsprice;
    TextView qlk_id_cart_confirm_shippingprice;
    TextView qlk_id_cart_confirm_actual_pay, qlk_id_cart_confirm_abtain_score, qlk_id_cart_confirm_expense_score;
    EditText qlk_id_cart_confirm_remark;
    Button qlk_id_cart_confirm_submit;
    RadioGroup qlk_id_cart_confirm_pay_radiogroup;
    TextView qlk_id_cart_confirm_address_default_textview;
    TextView qlk_id_cart_confirm_coupon;
    /**
     * Id of the address shown on screen. showAddress sets it and showNoAddress resets it to an
     * empty string; submit is refused while it is empty.
     */
    String address_id;
    /**
     * Set by showAddress from the address model and cleared to an empty string by showNoAddress,
     * together with city and district.
     */
    String province;
    String city;
    String district;

    LinearLayout qlk_id_order_gift_layout;
    ListViewForIn qlk_id_order_gift_listview;
    /**
     * Built with this fragment as a constructor argument; on submit its getGiftRecordSelectedId()
     * supplies gift_ids.
     */
    OrderGiftAdapter gift_adapter;

    LinearLayout qlk_id_order_coupons_layout;
    ListViewForIn qlk_id_order_coupons_listview;
    /**
     * Built with this fragment as a constructor argument; on submit its
     * getCouponRecordSelectedId() supplies coupon_ids.
     */
    OrderCouponAdapter coupons_apdater;
    // 处方图片
    LinearLayout qlk_id_order_precription_layout;
    LinearLayout qlk_id_order_prescription_content_layout;

    TextView shipping_hint;

    /**
     * Shows the goods rows returned by the pre-order request.
     */
    OrderConfirmAdapter adapter;
    //商品总额
    float price_goods;
    //打折后的实际价钱
    float price_actual_pay;

    /**
     * Prescription id taken from the launching intent and sent as rx_id to the pre-order call and
     * as prescription_ids on submit.
     */
    String rx_id;
    //待支付的cart_id
    String to_pay_cart_id;

    TextView pay_textview;
    LinearLayout pay_layout;
    View pay_line;

    //订单备注
    String remark;
    //配送费
    float ship_cost;

    // 确认订单界面没有地址
    TextView qlk_id_order_confirm_no_address_hint;
    // 地址的可用区域
    LinearLayout qlk_id_order_confirm_address_name,qlk_id_order_confirm_address_default;

    /**
     * Coupon amount passed in by the last updateGoodsPrice call with is_coupon true; it is
     * subtracted from the goods total. It starts at 0, so before any coupon call only the gift
     * amount affects the total.
     */
    float record_coupon_price_info;

    /**
     * Gift amount passed in by the last updateGoodsPrice call with is_coupon false; it is added to
     * the goods total.
     */
    float record_gift_price_info;

    /**
     * Free-shipping threshold from the pre-order response. A value above 0 switches
     * updateGoodsPrice to the threshold rule; 0 or less makes it use ship_cost unchanged.
     */
    float default_shipping_limit;

    /**
     * Shipping fee charged under the threshold rule when the adjusted goods total stays below
     * default_shipping_limit.
     */
    float default_shipping_fee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment.init inflates this layout; the views are looked up in initWidget.
        return init(inflater, R.layout.qlk_l_fragment_order_confirm);
    }

    @Override
    public void initWidget() {
        qlk_id_cart_confirm_address_layout = getViewById(R.id.qlk_id_cart_confirm_address_layout);
        qlk_id_cart_confirm_name = getViewById(R.id.qlk_id_cart_confirm_name);
        qlk_id_cart_confirm_address = getViewById(R.id.qlk_id_cart_confirm_address);
        qlk_id_cart_confirm_tel = getViewById(R.id.qlk_id_cart_confirm_tel);
        qlk_id_cart_confirm_detail = getViewById(R.id.qlk_id_cart_confirm_detail);
        qlk_id_cart_confirm_goodsprice = getViewById(R.id.qlk_id_cart_confirm_goodsprice);
        qlk_id_cart_confirm_shippingprice = getViewById(R.id.qlk_id_cart_confirm_shippingprice);
        qlk_id_cart_confirm_actual_pay = getViewById(R.id.qlk_id_cart_confirm_actual_pay);
        qlk_id_cart_confirm_remark = getViewById(R.id.qlk_id_cart_confirm_remark);
        qlk_id_cart_confirm_submit = getViewById(R.id.qlk_id_cart_confirm_submit);
        qlk_id_cart_confirm_pay_radiogroup = getViewById(R.id.qlk_id_cart_confirm_pay_radiogroup);
        qlk_id_cart_confirm_abtain_score = getViewById(R.id.qlk_id_cart_confirm_abtain_score);
        qlk_id_cart_confirm_expense_score = getViewById(R.id.qlk_id_cart_confirm_expense_score);
        qlk_id_cart_confirm_address_default_textview = getViewById(R.id.qlk_id_cart_confirm_address_default_textview);
        qlk_id_order_gift_layout = getViewById(R.id.qlk_id_order_gift_layout);
        qlk_id_order_gift_listview = getViewById(R.id.qlk_id_order_gift_listview);
        qlk_id_order_coupons_layout = getViewById(R.id.qlk_id_order_coupons_layout);
        qlk_id_order_coupons_listview = getViewById(R.id.qlk_id_order_coupons_listview);
        qlk_id_order_precription_layout = getViewById(R.id.qlk_id_order_precription_layout);
        qlk_id_order_prescription_content_layout = getViewById(R.id.qlk_id_order_prescription_content_layout);
        qlk_id_order_confirm_no_address_hint = getViewById(R.id.qlk_id_order_confirm_no_address_hint);
        qlk_id_order_confirm_address_name = getViewById(R.id.qlk_id_order_confirm_address_name);
        qlk_id_order_confirm_address_default = getViewById(R.id.qlk_id_order_confirm_address_default);
        qlk_id_cart_confirm_coupon = getViewById(R.id.qlk_id_cart_confirm_coupon);
        pay_textview = getViewById(R.id.pay_textview);
        pay_layout = getViewById(R.id.pay_layout);
        pay_line = getViewById(R.id.pay_line);
        shipping_hint = getViewById(R.id.shipping_hint);
        // Both adapters start with no data. They are filled only when the pre-order response
        // contains coupons or gifts.
        gift_adapter = new OrderGiftAdapter(getActivity(), null, null, null, this);
        coupons_apdater = new OrderCouponAdapter(getActivity(), null, null, null, this);
        qlk_id_order_gift_listview.setAdapter(gift_adapter);
        setListViewStyle(qlk_id_order_gift_listview, 0, false);
        qlk_id_order_coupons_listview.setAdapter(coupons_apdater);
        setListViewStyle(qlk_id_order_coupons_listview, 0, false);
        // With no launching intent this falls back to an empty string. If the intent lacks the
        // extra, getStringExtra returns null instead.
        to_pay_cart_id = myGetIntent() != null ? myGetIntent().getStringExtra(TabCartFragment.TAG_TO_PAY_CART_ID_ALL) : "";
        rx_id = myGetIntent() != null ? myGetIntent().getStringExtra(PrescriptionOpenFragment.CREATED_RRESCRIPTION_ID) : "";
        // Debug log of the received prescription id.
        MyApplication.base_logs.i("System.out", rx_id + "--->rx_id");
        // Starts empty and is filled by requestPreOrder.
        adapter = new OrderConfirmAdapter(getActivity(), null, null, null);
        qlk_id_cart_confirm_detail.setAdapter(adapter);
        setListViewStyle(qlk_id_cart_confirm_detail, false);
    }

    /**
     * 不管此刻选择了优惠券还是赠品，都需要重新计算价格,
     *
     * @param price
     * @param is_coupon
     */
    public void updateGoodsPrice(float price, boolean is_coupon) {
        // Only the amount of the kind just changed is replaced, so a coupon and a gift can be
        // combined. Both stored amounts are then used to rebuild the goods total as price_goods
        // minus coupon plus gift.
        if (is_coupon) {
            record_coupon_price_info = price;
        } else {
            record_gift_price_info = price;
        }
        float temp_goods_price, temp_shipping_price;
        // With a threshold, shipping depends on the adjusted total. For example, limit 99, fee 10,
        // goods 120 and coupon 30 give 90, which is below 99, so goods 90 plus shipping 10 makes
        // 100 to pay. A coupon of 15 gives 105, which reaches the threshold, so shipping is 0 and
        // 105 is paid.
        if (default_shipping_limit > 0) {
            if (price_goods - record_coupon_price_info + record_gift_price_info >= default_shipping_limit) {
                //如果之前能包邮，现在也能
                temp_goods_price = price_goods - record_coupon_price_info + record_gift_price_info;
                temp_shipping_price = 0;
            } else {
                //如果之前能包邮，现在不能了,需要看是否资金为0
                if (price_goods == 0) {
                    temp_goods_price = 0;
                } else if ((price_goods - record_coupon_price_info + record_gift_price_info) > 0) {
                    temp_goods_price = price_goods - record_coupon_price_info + record_gift_price_info;
                } else {
                    temp_goods_price = 0;
                }
                temp_shipping_price = default_shipping_fee;
            }
        } else {
            // Without a threshold the adjusted total is clamped at 0. For example, goods 50 and
            // coupon 60 give -10, which becomes 0, and the server's ship_cost is added as is.
            temp_goods_price = price_goods - record_coupon_price_info + record_gift_price_info;
            if (temp_goods_price < 0) {
                temp_goods_price = 0;
            }
            temp_shipping_price = ship_cost;
        }
        // Only the payable, coupon and shipping labels are refreshed; the goods total label keeps
        // the server value.
        float temp_actual_price = temp_goods_price + temp_shipping_price;
        qlk_id_cart_confirm_actual_pay.setText("￥" + getDoubleString(temp_actual_price));
        qlk_id_cart_confirm_coupon.setText("￥" + getDoubleString(record_coupon_price_info));
        qlk_id_cart_confirm_shippingprice.setText("￥" + getDoubleString(temp_shipping_price));
    }

    /**
     * 请求订单
     */
    public void requestPreOrder() {
        // The pre-order call needs the user id, the cart ids being paid for and the prescription
        // id. The server returns the totals, address and selectable coupons and gifts for them.
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("cart_ids", to_pay_cart_id);
        params.put("rx_id", rx_id);
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_PRE_API);
        // result and origin_bean are read from the handler only after super.onSuccess has run, so
        // that call must stay first.
        MyHttpAsyn.post(true, getActivity(), MyConfig.ORDER_PRE_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                super.onSuccess(statusCode, headers, bytes);
                if (result) {
                    // This instance is used only for its key-name fields when reading the
                    // response.
                    OrderConfirmBean order_confirm_bean_flag = new OrderConfirmBean();
                    //获得地址
                    try {
                        // If the response has no usable default address, the exception lands in
                        // the catch below and the no-address hint is shown instead.
                        JsonBean address_bean = origin_bean.getModel(order_confirm_bean_flag.default_address);
                        showAddress(address_bean, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoAddress();
                    }
                    // 包邮金额
                    default_shipping_limit = Float.parseFloat(origin_bean.getString(order_confirm_bean_flag.default_shipping_limit));
                    // The threshold and base fee are read before the hint below, which depends on
                    // the threshold.
                    default_shipping_fee = Float.parseFloat(origin_bean.getString(order_confirm_bean_flag.default_shipping_fee));// 基础配送费
                    if (default_shipping_limit > 0) {
                        // The float is concatenated directly, so a threshold of 99 shows as
                        // "99.0".
                        shipping_hint.setText("   ( 全场满" + default_shipping_limit + "元包邮 )");
                        setViewVisible(true, shipping_hint);
                    } else {
                        setViewVisible(false, shipping_hint);
                    }
                    // ship_cost and pay_total_price are the server's initial figures. They are
                    // shown until updateGoodsPrice recomputes the totals.
                    ship_cost = Float.parseFloat(origin_bean.getString(order_confirm_bean_flag.ship_cost));
                    qlk_id_cart_confirm_shippingprice.setText("￥" + getDoubleString(ship_cost));
                    price_goods = Float.parseFloat(origin_bean.getString(order_confirm_bean_flag.goods_total_price));
                    qlk_id_cart_confirm_goodsprice.setText("￥" + getDoubleString(price_goods));
                    price_actual_pay = Float.parseFloat(origin_bean.getString(order_confirm_bean_flag.pay_total_price));
                    qlk_id_cart_confirm_actual_pay.setText("￥" + getDoubleString(price_actual_pay));
                    qlk_id_cart_confirm_abtain_score.setText(origin_bean.getString(order_confirm_bean_flag.obtain_score));
                    // The spent-score line is set only for a non-empty value. 0 is shown as "0",
                    // and 50 is shown as "-50" because the score is deducted.
                    if (origin_bean.getString(order_confirm_bean_flag.expense_socre) != null && !"".equals(origin_bean.getString(order_confirm_bean_flag.expense_socre))) {
                        int score = Integer.parseInt(origin_bean.getString(order_confirm_bean_flag.expense_socre));
                        if (score == 0) {
                            qlk_id_cart_confirm_expense_score.setText(score + "");
                        } else {
                            qlk_id_cart_confirm_expense_score.setText("-" + score);
                        }
                    }
                    // A goods total of 0 means no money is due, so the payment choice is hidden.
                    // setViewGone(false, ...) is the same call showNoAddress uses to remove views.
                    // The submit handler then sends SCORE_ONLY for such orders.
                    if (price_goods == 0) {
                        setViewGone(false, pay_layout);
                        setViewGone(false, pay_textview);
                    }
                    //订单信息
                    List<JsonBean> beans = origin_bean.getList(order_confirm_bean_flag.goods);
                    // Hands the goods rows to the list adapter and redraws it.
                    adapter.update(beans);
                    adapter.notifyDataSetChanged();
                    List<JsonBean> coupons_list = origin_bean.getList(order_confirm_bean_flag.coupons);
                    List<JsonBean> gift_list = origin_bean.getList(order_confirm_bean_flag.gift);

                    // 优惠券
                    if (coupons_list != null && coupons_list.size() > 0) {
                        qlk_id_order_coupons_layout.setVisibility(View.VISIBLE);
                        coupons_apdater.update(coupons_list);
                        coupons_apdater.notifyDataSetChanged();
                    }
                    // No coupon is selected right after loading, so the coupon label starts at ￥0.
                    qlk_id_cart_confirm_coupon.setText("￥0");
                    // 礼品
                    if (gift_list != null && gift_list.size() > 0) {
                        qlk_id_order_gift_layout.setVisibility(View.VISIBLE);
                        gift_adapter.update(gift_list);
                        gift_adapter.notifyDataSetChanged();
                    }
                    // The submit button appears only after a successful pre-order response, so an
                    // order cannot be submitted without server totals.
                    setViewGone(true, qlk_id_cart_confirm_submit);

                    //创建处方信息
                    int gap = ImageUtil.dip2px(getActivity(), 10);
                    int screen_width = ImageUtil.getScreenSize(getActivity())[1];
                    int width_imageview = (screen_width - gap * 4) / 3;
                    try {
                        // When rx_info or its snapshots are absent, the exception is swallowed and
                        // the prescription section keeps its layout visibility.
                        List<JsonBean> list = origin_bean.getModel(order_confirm_bean_flag.rx_info).getList(order_confirm_bean_flag.snapshoots);
                        ArrayList<String> prescription_list = new ArrayList<String>();
                        for (JsonBean item : list) {
                            prescription_list.add(item.getString(order_confirm_bean_flag.pic_url));
                        }
                        createFromNet(width_imageview, prescription_list, gap);
                    } catch (Exception e) {
                    }


                }
            }

        });
    }

    /**
     * Positive amounts get two decimals, so 12.5 shows as "12.50". Zero or negative amounts use
     * the "#" pattern, so 0 shows as "0" and -3.4 as "-3".
     */
    public String getDoubleString(final double num) {//去小数位
        DecimalFormat decimalFormat = null;
        if (num > 0)
            decimalFormat = new DecimalFormat("0.00");
        else
            decimalFormat = new DecimalFormat("#");

        return decimalFormat.format(num);
    }

    /**
     * The image width is used as given in pixels, while the height passes that same number through
     * dip2px as if it were dp.
     */
    private void createFromLocal(int width_imageview, ArrayList<String> prescription_list) {
        if (prescription_list != null && prescription_list.size() > 0) {
            qlk_id_order_precription_layout.setVisibility(View.VISIBLE);
            for (String url : prescription_list) {
                ImageView view = new ImageView(getActivity());
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width_imageview, ImageUtil.dip2px(getActivity(), width_imageview));
                view.setLayoutParams(ll);
                qlk_id_order_prescription_content_layout.addView(view);
                MyApplication.base_imageloader.displayImage(url, view, ImageLoaderHelper.getDisplayImageOptions());
            }
        }
    }

    /**
     * Fills the name, the two address parts joined together, and the phone, then copies the region
     * and the id into fields. With isFirst true the default label is always shown; otherwise it is
     * shown only when isdefault equals AddressShowFragment.YES_DEFAULT_ADDRESS.
     */
    public void showAddress(JsonBean address_bean, boolean isFirst) {
        AddressBean address_bean_flag = new AddressBean();
        qlk_id_cart_confirm_name.setText(address_bean.getString(address_bean_flag.consignee));
        qlk_id_cart_confirm_address.setText(address_bean.getString(address_bean_flag.address_big) + address_bean.getString(address_bean_flag.address_small));
        qlk_id_cart_confirm_tel.setText(address_bean.getString(address_bean_flag.mobile));
        province = address_bean.getString(address_bean_flag.province);
        city = address_bean.getString(address_bean_flag.city);
        district = address_bean.getString(address_bean_flag.district);
        address_id = address_bean.getString(address_bean_flag.address_id);
        MyApplication.base_logs.i("System.out", address_bean.getString(address_bean_flag.isdefault) + "-->isdefault");
        if (isFirst) {
            // 如果是第一次过来
            qlk_id_cart_confirm_address_default_textview.setVisibility(View.VISIBLE);
        } else {
            // 如果点击到地址管理进行修改
            if (AddressShowFragment.YES_DEFAULT_ADDRESS.equals(address_bean.getString(address_bean_flag.isdefault))) {
                qlk_id_cart_confirm_address_default_textview.setVisibility(View.VISIBLE);
            } else {
                qlk_id_cart_confirm_address_default_textview.setVisibility(View.GONE);
            }
        }
        // Swaps in the address rows and hides the no-address hint, the reverse of showNoAddress.
        setViewGone(true, qlk_id_order_confirm_address_name);
        setViewGone(true, qlk_id_order_confirm_address_default);
        setViewGone(false, qlk_id_order_confirm_no_address_hint);
    }

    /**
     * Blanks the labels and the id, so check_address_before_submit returns false until an address
     * is picked.
     */
    public void showNoAddress() {
        // 收货地址
        setViewGone(false, qlk_id_order_confirm_address_name);
        setViewGone(false, qlk_id_order_confirm_address_default);// 默认地址是否为空是由是否有地址为判断
        setViewGone(true, qlk_id_order_confirm_no_address_hint);
        qlk_id_cart_confirm_name.setText("");
        qlk_id_cart_confirm_address.setText("");
        qlk_id_cart_confirm_tel.setText("");
        address_id = "";
        province = "";
        city = "";
        district = "";
    }

    /**
     * Each image gets a left, top and bottom gap, and only the last one also gets a right gap,
     * matching the four-gap width formula. With three images, count goes 2, 1, 0, so only the
     * third gets the right margin.
     */
    private void createFromNet(int width_imageview, ArrayList<String> prescription_list, int gap) {
        int count = prescription_list.size();
        int line_gap = ImageUtil.dip2px(getActivity(), 1);
        if (prescription_list != null && count > 0) {
            qlk_id_order_precription_layout.setVisibility(View.VISIBLE);
            // All click listeners share this one url array. Each view's tag holds its index, so
            // the gallery opens at the tapped image.
            final String[] urls = new String[prescription_list.size()];
            for (int i = 0; i < prescription_list.size(); i++) {
                count--;
                String url = prescription_list.get(i);
                urls[i] = url;
                ImageView view = new ImageView(getActivity());
                // The 1dp padding lets the rounded-line background show as a border around the
                // image.
                view.setPadding(line_gap, line_gap, line_gap, line_gap);
                view.setBackgroundResource(R.drawable.qlk_dd_round_line_bg);
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GalleryFileActivity.class);
                        intent.putExtra(MyConfig.GALLERY_URLS, urls);
                        intent.putExtra(MyConfig.GALLERY_CURRENT_POSITION, ((Integer) v.getTag()).intValue());
                        startActivity(intent);
                    }
                });
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width_imageview, width_imageview);
                if (count == 0) {
                    ll.setMargins(gap, gap, gap, gap);
                } else {
                    ll.setMargins(gap, gap, 0, gap);
                }
                view.setLayoutParams(ll);
                qlk_id_order_prescription_content_layout.addView(view);
                MyApplication.base_imageloader.displayImage(url, view, ImageLoaderHelper.getDisplayImageOptions());
            }
        }
    }

    @Override
    public void listener() {
        qlk_id_cart_confirm_address_layout.setOnClickListener(this);
        qlk_id_cart_confirm_pay_radiogroup.setOnCheckedChangeListener(this);
        qlk_id_cart_confirm_submit.setOnClickListener(this);
        requestPreOrder();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qlk_id_cart_confirm_address_layout:
                Intent intent = new Intent(getActivity(), AddressSelectActivity.class);
                intent.putExtra(CURRENT_ADDRESS_ID, address_id);
                myStartActivityForResult(intent, 100);
                break;
            case R.id.qlk_id_cart_confirm_submit:
                if (check_address_before_submit()) {
                    if (price_goods == 0) {
                        pay_code = SCORE_ONLY;
                    } else {
                        if (pay_id == 0 || pay_id == R.id.qlk_id_cart_confirm_zhifubaopay_radio) {
                            pay_code = ALIPAY;
                        } else if (pay_id == R.id.qlk_id_cart_confirm_huodaopay_radio) {
                            pay_code = COD;
                        } else if (pay_id == R.id.qlk_id_cart_confirm_weixin_radio) {
                            pay_code = WEIXINPAY;
                        }
                    }
                    remark = qlk_id_cart_confirm_remark.getText().toString().trim();
                    requestSubmit();
                } else {
                    // The address check failed, so the user is asked to complete the address.
                    MyApplication.base_logs.shortToast("请补充地址信息");
                }
                break;
        }
    }

    /**
     * Sends the chosen address, pay code, carts, the coupon and gift ids selected in the adapters,
     * the prescription id and the trimmed remark.
     */
    private void requestSubmit() {
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("address_id", address_id);
        params.put("paycode", pay_code);
        params.put("cart_ids", to_pay_cart_id);
        params.put("coupon_ids", coupons_apdater.getCouponRecordSelectedId());
        params.put("gift_ids", gift_adapter.getGiftRecordSelectedId());
        params.put("prescription_ids", rx_id);
        params.put("remark", remark + "");
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.ORDER_CREATE_API);
        MyHttpAsyn.post(true, getActivity(), MyConfig.ORDER_CREATE_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                super.onSuccess(statusCode, headers, bytes);
                if (result) {
                    // Broadcasts tell the cart, order, card and main cart hint receivers to
                    // refresh. The first one sends two command keys so the cart count both changes
                    // and resets.
                    mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION, new String[]{CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_KEY_2}, new String[]{CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED, CartSocreOrderReceiver.COMMAND_VALUE_CART_RESET});
                    mySendBroadcastReceiver(CartSocreOrderReceiver.ORDER_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_ORDER_CHANGED);
                    mySendBroadcastReceiver(CartSocreOrderReceiver.CARD_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_CARD_CHANGED);
                    mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
                    // 跳转
                    Intent intent = new Intent(getActivity(), OrderSuccessActivity.class);
                    // The pay code and the displayed address are added to the response bean before
                    // it is passed to the success screen.
                    origin_bean.setString(PAY_CODE, pay_code);
                    origin_bean.setString(FULL_ADDRESS, qlk_id_cart_confirm_address.getText().toString());
                    intent.putExtra(BEAN, origin_bean);
                    myStartActivity(intent);

                }
            }

        });
    }

    /**
     * An address is valid only when the id, name, joined address text and phone are all non-empty
     * after trimming.
     */
    public boolean check_address_before_submit() {
        String name = qlk_id_cart_confirm_name.getText().toString().trim();
        String address = qlk_id_cart_confirm_address.getText().toString().trim();
        String tel = qlk_id_cart_confirm_tel.getText().toString().trim();
        return (address_id != null && !"".equals(address_id) && !"".equals(name) && !"".equals(address) && !"".equals(tel));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used when opening the address selector. A null intent
        // leaves the current address as it is, while a null bean clears it.
        if (requestCode == 100) {
            if (data != null) {
                JsonBean address_bean = (JsonBean) data.getSerializableExtra(BEAN);
                if (address_bean == null) {
                    MyApplication.base_logs.i("System.out", "收到的--NULL");
                } else {
                    MyApplication.base_logs.i("System.out", "收到的--" + address_bean.toString());
                }
                if (address_bean == null) {
                    showNoAddress();
                } else {
                    showAddress(address_bean, false);
                }

            }
        }
    }

    /**
     * Values sent as paycode to the order-create API. The submit handler picks one of them from
     * pay_id.
     */
    public static String ALIPAY = "appalipay";
    public static String COD = "cod";
    public static String WEIXINPAY = "weixinpay";
    public static String SCORE_ONLY = "point_exchange";

    /**
     * Keys used for intent extras and for entries added to the response bean.
     */
    public static String PAY_CODE = "pay_code";
    public static String FULL_ADDRESS = "full_address";
    public static String BEAN = "bean";
    public static String CURRENT_ADDRESS_ID = "current_address_id";

    /**
     * Set only in the submit handler, just before requestSubmit reads it.
     */
    String pay_code;
    /**
     * Id of the last checked payment radio. It stays 0 until the user checks one, and 0 is treated
     * as Alipay.
     */
    int pay_id;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Debug toast with the checked id.
        MyApplication.base_logs.shortDebugToast("" + checkedId);
        pay_id = checkedId;
    }

    /**
     * After a network failure the whole pre-order summary is requested again.
     */
    @Override
    public void noNetRefresh() {
        requestPreOrder();
    }
}
