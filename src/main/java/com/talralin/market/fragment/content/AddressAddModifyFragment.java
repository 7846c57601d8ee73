/*
 * A form for adding or editing a shipping address, plus delete and set-default actions. initWidget
 * reads a JsonBean from the launching intent. When its act value is the update marker, the form is
 * prefilled and is_modify is set. The province, city and district are picked through
 * AddressAddCityActivity, and onActivityResult stores both the shown text and the space-separated
 * id string in ssq_ids. Submit posts to the add or modify endpoint. Delete and set-default post
 * modify_id. When the handler reports success, each of these actions shows a toast, broadcasts an
 * address-changed command and closes the screen.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.AddressAddCityActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.AddressBean;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.StringUtil;

import org.apache.http.Header;

public class AddressAddModifyFragment extends BaseFragment {
    EditText qlk_id_qlk_id_add_address_consignee_edit;
    EditText qlk_id_qlk_id_add_address_phone_edit;
    EditText qlk_id_qlk_id_add_address_detail_edit;
    Button qlk_id_add_address_submit;
    TextView qlk_id_qlk_id_add_address_ssq_textview;
    TextView qlk_id_add_address_delete;
    TextView qlk_id_add_address_default;
    LinearLayout qlk_id_add_address_delete_and_default_layout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_address_add_modify);
    }

    @Override
    public void initWidget() {
        qlk_id_qlk_id_add_address_consignee_edit = getViewById(R.id.qlk_id_qlk_id_add_address_consignee_edit);
        qlk_id_qlk_id_add_address_phone_edit = getViewById(R.id.qlk_id_qlk_id_add_address_phone_edit);
        qlk_id_qlk_id_add_address_detail_edit = getViewById(R.id.qlk_id_qlk_id_add_address_detail_edit);
        qlk_id_add_address_submit = getViewById(R.id.qlk_id_add_address_submit);
        qlk_id_qlk_id_add_address_ssq_textview = getViewById(R.id.qlk_id_qlk_id_add_address_ssq_textview);

        qlk_id_add_address_delete = getViewById(R.id.qlk_id_add_address_delete);
        qlk_id_add_address_default = getViewById(R.id.qlk_id_add_address_default);
        qlk_id_add_address_delete_and_default_layout = getViewById(R.id.qlk_id_add_address_delete_and_default_layout);

        //如果是修改地址,bean非空,显示修改前的值,省市区传ids
        if (myGetIntent() != null) {
            // The bean is stored under OrderConfirmFragment.BEAN; with no bean, the form stays in
            // add mode and modify_id stays null.
            JsonBean bean = (JsonBean) myGetIntent().getSerializableExtra(OrderConfirmFragment.BEAN);

            //来自列表的键

            AddressBean address_bean_flag = new AddressBean();

            if (bean != null) {

                //设置修改的addres_id,
                modify_id = bean.getString(address_bean_flag.address_id);

                // Any act value other than the update marker, including null, leaves is_modify
                // false, so submit adds a new address. modify_id is still taken from the bean in
                // that case, for delete and set-default to use.
                String act = bean.getString(AddressShowFragment.ACT_ADDRESS_KEY);

                if (AddressShowFragment.UPDATE_ADDRESS_VALUE.equals(act)) {
                    //修改隐藏按钮
                    setViewGone(true, qlk_id_add_address_delete);
                    // In edit mode, setViewGone(true, ...) is applied to the delete and default
                    // controls and to the layout that holds them.
                    setViewGone(true, qlk_id_add_address_default);
                    setViewGone(true, qlk_id_add_address_delete_and_default_layout);

                    //设置更新标记
                    is_modify = true;
                    //键的内容与AddressBean中的相同
                    qlk_id_qlk_id_add_address_consignee_edit.setText(bean.getString(address_bean_flag.consignee));
                    qlk_id_qlk_id_add_address_phone_edit.setText(bean.getString(address_bean_flag.mobile));
                    qlk_id_qlk_id_add_address_detail_edit.setText(bean.getString(address_bean_flag.address_small));
                    qlk_id_qlk_id_add_address_ssq_textview.setText(bean.getString(address_bean_flag.address_big));

                    // Builds the same "province city district" form the city picker returns, so
                    // requestAddModifyAddress splits both sources the same way.
                    ssq_ids = bean.getString(address_bean_flag.province) + " " + bean.getString(address_bean_flag.city) + " " + bean.getString(address_bean_flag.district);
                } else {
                    //恢复按钮
                    setViewGone(false, qlk_id_add_address_delete);
                    setViewGone(false, qlk_id_add_address_default);
                }
            }
        }

    }

    @Override
    public void listener() {
        qlk_id_add_address_delete.setOnClickListener(this);
        qlk_id_qlk_id_add_address_ssq_textview.setOnClickListener(this);
        qlk_id_add_address_submit.setOnClickListener(this);
        qlk_id_add_address_default.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qlk_id_qlk_id_add_address_ssq_textview:
                //设置城市
                Intent intent = new Intent(getActivity(), AddressAddCityActivity.class);
                // Request code 100 is the one case onActivityResult handles.
                myStartActivityForResult(intent, 100);
                break;
            case R.id.qlk_id_add_address_submit:
                //添加或修改地址
                requestAddModifyAddress();
                break;

            case R.id.qlk_id_add_address_delete:
                //删除地址
                requestDeleteAddress();
                break;

            case R.id.qlk_id_add_address_default:
                //设置默认
                requestSetDefaultAddress();
                break;


            default:
                break;
        }
    }

    private void requestDeleteAddress() {
        RequestParams params = new RequestParams();
        // The address is identified only by user_id and modify_id; modify_id is null when the
        // screen was opened without a bean.
        params.put("user_id", getUserId());
        //地址id
        params.put("address_id", modify_id);

        //地址
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.ADDRESS_DELETE_API);

        MyHttpAsyn.post(true, getActivity(), MyConfig.ADDRESS_DELETE_API, params, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The superclass sets result from the response, so it must run before result is
                // read.
                super.onSuccess(statusCode, headers, responseBody);
                if (result) {
                    //成功
                    MyApplication.base_logs.shortToast("地址删除成功");
                    AddressAddModifyFragment.this.mySendBroadcastReceiver(CartSocreOrderReceiver.ADDRESS_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_ADDRESS_CHANGED);
                    AddressAddModifyFragment.this.finish();
                }
            }
        });
    }

    public void requestSetDefaultAddress() {

        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        //地址id
        params.put("address_id", modify_id);

        //地址
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.ADDRESS_DEFAULT_API);

        MyHttpAsyn.post(true, getActivity(), MyConfig.ADDRESS_DEFAULT_API, params, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // As with delete, the broadcast tells listening screens that the address list
                // changed before this one closes.
                if (result) {
                    //成功
                    MyApplication.base_logs.shortToast("设置默认地址成功");
                    AddressAddModifyFragment.this.mySendBroadcastReceiver(CartSocreOrderReceiver.ADDRESS_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_ADDRESS_CHANGED);
                    AddressAddModifyFragment.this.finish();
                }
            }
        });
    }

    /**
     * Set only in initWidget for the update marker. It chooses both the endpoint and the success
     * toast.
     */
    boolean is_modify;
    String modify_id;

    /**
     * Filled either from the edit bean or by the city picker, always as ids separated by spaces.
     */
    String ssq_ids;

    private void requestAddModifyAddress() {
        //准备请求参数
        if (check() && ssq_ids != null && !"".equals(ssq_ids)) {
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.ADDRESS_MODIFY_API);

            RequestParams params = new RequestParams();
            String url;
            if (is_modify) {
                //修改
                url = MyConfig.ADDRESS_MODIFY_API;
                params.put("address_id", modify_id);
            } else {
                //添加
                url = MyConfig.ADDRESS_ADD_API;
            }

            params.put("user_id", getUserId());
            params.put("consignee", qlk_id_qlk_id_add_address_consignee_edit.getText().toString().trim());
            params.put("mobile", qlk_id_qlk_id_add_address_phone_edit.getText().toString().trim());
            params.put("best_time", "收货时间不限");
            //省市区
            String[] ssq = ssq_ids.trim().split(" ");
            if (ssq != null && ssq.length > 0) {
                params.put("province", ssq[0]);
            }
            if (ssq != null && ssq.length > 1) {
                params.put("city", ssq[1]);
            }
            if (ssq != null && ssq.length > 2) {
                params.put("district", ssq[2]);
            }

            params.put("address_small", qlk_id_qlk_id_add_address_detail_edit.getText().toString().trim());

            MyHttpAsyn.post(true, getActivity(), url, params, new MyHttpResponseHandler(null) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    if (result) {
                        //成功
                        if (is_modify) {
                            MyApplication.base_logs.shortToast("修改地址成功");
                        } else {
                            MyApplication.base_logs.shortToast("添加地址成功");
                        }
                        AddressAddModifyFragment.this.mySendBroadcastReceiver(CartSocreOrderReceiver.ADDRESS_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_ADDRESS_CHANGED);
                        AddressAddModifyFragment.this.finish();
                    }
                }
            });

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked. Any non-null data replaces the shown text and ssq_ids,
            // while null data keeps the earlier values.
            case 100:
                if (data != null) {
                    String result = data.getStringExtra(AddressAddCityFragment.ADDRESS_SELECTED);  //根据关键字获取返回的数据
                    //显示城市
                    qlk_id_qlk_id_add_address_ssq_textview.setText(result);
                    //保存id
                    ssq_ids = data.getStringExtra(AddressAddCityFragment.SSQ_IDS_SELECTED);
                }
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure, which gets one toast. Order: consignee
     * not empty, phone accepted by StringUtil.isPhoneNum, province/city/district text not empty,
     * detail address 5 to 120 characters.
     */
    private boolean check() {
        boolean is_pass = false;
        //收货人不能为空
        String consignee = qlk_id_qlk_id_add_address_consignee_edit.getText().toString().trim();
        if ("".equals(consignee)) {
            MyApplication.base_logs.shortToast("收货人不能为空");
        } else {
            //收货电话,手机号
            String phone_num = qlk_id_qlk_id_add_address_phone_edit.getText().toString().trim();
            // The rule lives in StringUtil.isPhoneNum; the toast below only describes it.
            if (StringUtil.isPhoneNum(phone_num)) {
                //是否选择了城市
                if ("".equals(qlk_id_qlk_id_add_address_ssq_textview.getText().toString().trim())) {
                    MyApplication.base_logs.shortToast("省市区不能为空");
                } else {
                    //详细地址不为空,且字数在5到120之间
                    String address = qlk_id_qlk_id_add_address_detail_edit.getText().toString().trim();
                    if ("".equals(address)) {
                        MyApplication.base_logs.shortToast("详细地址不能为空");
                    } else if (address.length() >= 5 && address.length() <= 120) {
                        is_pass = true;
                    } else {
                        MyApplication.base_logs.shortToast("地址长度至少5个字符,且不超过120个字符");
                    }
                }
            } else {
                MyApplication.base_logs.shortToast("请输入11位的手机号");
            }
        }
        return is_pass;
    }

    @Override
    public void noNetRefresh() {

    }


}
