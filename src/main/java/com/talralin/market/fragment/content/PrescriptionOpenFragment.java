/*
 * Collects name, gender, age and a number to open an electronic prescription. The one submit
 * button works in two modes, picked by its label. While it reads "提交" it checks the form and runs
 * a two-step request. requestOpenPrescription posts the form with the cart ids from the host
 * intent and keeps the returned rx_id. goOn then fetches that prescription, shows its first
 * snapshot, hides the form and relabels the button. In the second mode a click passes the cart
 * ids, rx_id and image URL to OrderConfirmActivity. The fields gender, name, rx_id and
 * generate_url carry state between these steps.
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

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.activity.OrderConfirmActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ImageLoaderHelper;

import java.util.ArrayList;

import org.apache.http.Header;

public class PrescriptionOpenFragment extends BaseFragment{
    /**
     * 控件
     */
    //处方单编号
    EditText qlk_id_prescription_open_num;
    //名字
    EditText qlk_id_prescription_open_name;
    //年龄
    EditText qlk_id_prescription_open_age;
    //性别
    RadioGroup qlk_id_prescription_gender;
    //提交 / 立即购买 键
    Button qlk_id_prescription_open_submit;

    //生成的处方URL
    String generate_url;
    //展示生成处方
    ImageView qlk_id_prescription_open_result_imageview;
    //生成处方单整体
    LinearLayout qlk_id_prescription_open_result_layout;
    //, 某某的处方单
    TextView qlk_id_rescription_open_result_whose;

    //输入布局
    LinearLayout qlk_id_prescription_open_input_layout;

    /**
     * 数据
     */
    String name;
    /**
     * Filled from the form at submit time. gender is the exception: the radio listener sets it.
     */
    String age;
    String gender;
    String num;
    String prescription_cart_ids;
    String rx_id;

    /**
     * Used both as the JSON key read from the open response and as the intent extra key for the
     * order screen.
     */
    public static String CREATED_RRESCRIPTION_ID="rx_id";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater,R.layout.qlk_l_fragment_prescription_open);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initWidget() {
        qlk_id_prescription_open_num = getViewById(R.id.qlk_id_prescription_open_num);
        qlk_id_prescription_open_name = getViewById(R.id.qlk_id_prescription_open_name);
        qlk_id_prescription_open_age = getViewById(R.id.qlk_id_prescription_open_age);
        qlk_id_prescription_gender = getViewById(R.id.qlk_id_prescription_gender);
        qlk_id_prescription_open_submit = getViewById(R.id.qlk_id_prescription_open_submit);

        qlk_id_prescription_open_result_imageview = getViewById(R.id.qlk_id_prescription_open_result_imageview);
        qlk_id_prescription_open_result_layout = getViewById(R.id.qlk_id_prescription_open_result_layout);
        qlk_id_rescription_open_result_whose = getViewById(R.id.qlk_id_rescription_open_result_whose);
        qlk_id_prescription_open_input_layout = getViewById(R.id.qlk_id_prescription_open_input_layout);
    }

    @Override
    public void listener() {
        //单选按钮
        qlk_id_prescription_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // gender stays null until a radio button is checked. radioButton gives "1",
                // radioButton2 gives "2", and any other id resets it to null.
                switch (i){
                    case R.id.radioButton:
                        gender = "1";
                        break;
                    case R.id.radioButton2:
                        gender = "2";
                        break;
                    default:
                        gender = null;
                        break;
                }
            }
        });
        //按钮
        qlk_id_prescription_open_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label only changes after goOn succeeds with at least one snapshot. Until
                // then every click goes down the validation path.
                if("提交".equals(qlk_id_prescription_open_submit.getText().toString())){
                    //提交
                    name = qlk_id_prescription_open_name.getText().toString().trim();
                    // Checks run in order: name, then gender, then age. The first missing one
                    // shows a toast and stops. Age is not parsed, so any non-blank text passes.
                    // The number field is never checked and may be sent empty.
                    if("".equals(name)){
                        MyApplication.base_logs.shortToast("请输入姓名");
                    }else{
                        if(gender ==null){
                            MyApplication.base_logs.shortToast("请输入性别");
                        }else{
                            age = qlk_id_prescription_open_age.getText().toString().trim();
                            if("".equals(age)){
                                MyApplication.base_logs.shortToast("请输入年龄");
                            }else{
                                num = qlk_id_prescription_open_num.getText().toString().trim();
                                //从商品中提交过来的处方购买ID
                                prescription_cart_ids = myGetIntent().getStringExtra(TabCartFragment.TAG_TO_PAY_CART_ID_PRESCRIPTION);
                                //开通处方请求
                                requestOpenPrescription(name, age, num, gender, prescription_cart_ids);
                            }
                        }
                    }
                }else{
                    //提交订单
                    Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                    // Both cart id extras are copied unchanged from the incoming intent.
                    intent.putExtra(TabCartFragment.TAG_TO_PAY_CART_ID_PRESCRIPTION, myGetIntent().getStringExtra(TabCartFragment.TAG_TO_PAY_CART_ID_PRESCRIPTION));
                    intent.putExtra(TabCartFragment.TAG_TO_PAY_CART_ID_ALL, myGetIntent().getStringExtra(TabCartFragment.TAG_TO_PAY_CART_ID_ALL));
                    //开通处方ID
                    intent.putExtra(CREATED_RRESCRIPTION_ID, rx_id);
                    // The generated image URL goes into a one-item ArrayList under
                    // PrescriptionUpLoadFragment's extra key.
                    ArrayList<String> pass_list = new ArrayList<>();
                    pass_list.add(generate_url);
                    intent.putExtra(PrescriptionUpLoadFragment.PRESCRIPTION_ORDER_COMFIRM_SHOW, pass_list);
                    myStartActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Left empty because the submit button has its own listener.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * 1. 开通处方单
     */
    public void requestOpenPrescription(String name, String age, String identity, String gender, String cart_ids) {
        RequestParams params = new RequestParams();
        params.put("user_id",getUserId());
        params.put("buyer_name",name);
        params.put("age",age);
        params.put("identity_card",identity);
        params.put("sex",gender);
        params.put("cart_ids",cart_ids);
        // Every request sends this fixed title.
        params.put("title", "未知处方单");
        //刷新URL
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.PRESCRIPTION_OPEN_API);
        MyHttpAsyn.post(true, getActivity(), MyConfig.PRESCRIPTION_OPEN_API, params, new MyHttpResponseHandler(null) {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                // result and origin_bean come from MyHttpResponseHandler and are read only after
                // super.onSuccess has run. On failure nothing happens and the form stays in submit
                // mode.
                if(result) {
                    rx_id = origin_bean.getString(CREATED_RRESCRIPTION_ID);
                    //请求生成的结果--传过来的rx_id
                    goOn(rx_id);
                }
            }
        });
    }

    /**
     * 2. 获取生成的处方单详情
     */
    public void goOn(String id) {
        RequestParams params = new RequestParams();
        params.put("id",id);
        //刷新URL
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.PRESCRIPTIONS_RXDETAIL);
        MyHttpAsyn.post(true,true, getActivity(), MyConfig.PRESCRIPTIONS_RXDETAIL, params, new MyHttpResponseHandler(null) {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                if(result) {
                    // If the snapshot list is null or empty, the form stays visible with the
                    // submit label. A later click sends a new open request and gets a new rx_id.
                    if(origin_bean.getList("snapshoots") != null && origin_bean.getList("snapshoots").size() != 0) {
                        //初始快照
                        generate_url = origin_bean.getList("snapshoots").get(0).getString("pic_big_url");
                        MyApplication.base_imageloader.displayImage(generate_url, qlk_id_prescription_open_result_imageview, ImageLoaderHelper.getDisplayImageOptions());
                        //显示生成结果
                        setViewGone(true, qlk_id_prescription_open_result_layout);
                        //隐藏输入
                        setViewGone(false, qlk_id_prescription_open_input_layout);
                        //设置按钮
                        qlk_id_prescription_open_submit.setText("继续购买");
                        //设置某某的处方单
                        qlk_id_rescription_open_result_whose.setText(name + "的处方单");
                    }
                }

            }
        });
    }
    @Override
    public void noNetRefresh() {

    }
}
