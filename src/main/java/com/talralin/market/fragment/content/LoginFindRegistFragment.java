/*
 * Handles both registration and password reset by phone number, choosing between them by the
 * LoginFragment.IS_REGISTER intent extra. Tapping the send text requests an SMS code at a URL
 * signed by getSign from the same seconds timestamp sent as a parameter, and a successful send
 * starts a 60-second countdown that keeps the text disabled. The confirm button validates phone,
 * code and password and posts to the register or forget endpoint, recording the choice in url. A
 * successful registration is saved to preferences by saveUserData and marks the user logged in,
 * and either success closes the screen.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorrolor.cache.MyMethod;
import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.utils.Md5Util;
import com.talralin.market.utils.StringUtil;

import org.apache.http.Header;

public class LoginFindRegistFragment extends BaseFragment {

    private EditText qlk_id_login_fr_phonenum_edittext;
    private EditText qlk_id_login_fr_code_edittext;
    private EditText qlk_id_login_fr_secret_edittext;
    private TextView qlk_id_login_fr_send_message_textview;
    private ImageView qlk_id_login_fr_secret_imageview;
    private Button qlk_id_login_fr_confirm_button;
    /**
     * Endpoint of the current submit; set just before posting and compared in the success callback
     * to tell registration from reset.
     */
    String url = null;
    /**
     * App key, used both inside the signed string and as a path segment of the SMS URL.
     */
    String key = "app";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_login_find_register);
    }

    @Override
    public void initWidget() {
        qlk_id_login_fr_phonenum_edittext = getViewById(R.id.qlk_id_login_fr_phonenum_edittext);
        qlk_id_login_fr_code_edittext = getViewById(R.id.qlk_id_login_fr_code_edittext);
        qlk_id_login_fr_secret_edittext = getViewById(R.id.qlk_id_login_fr_secret_edittext);
        qlk_id_login_fr_send_message_textview = getViewById(R.id.qlk_id_login_fr_send_message_textview);
        qlk_id_login_fr_secret_imageview = getViewById(R.id.qlk_id_login_fr_secret_imageview);
        qlk_id_login_fr_confirm_button = getViewById(R.id.qlk_id_login_fr_confirm_button);
    }

    @Override
    public void listener() {
        qlk_id_login_fr_send_message_textview.setOnClickListener(this);
        qlk_id_login_fr_secret_imageview.setOnClickListener(this);
        qlk_id_login_fr_confirm_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        //获取验证码
            case R.id.qlk_id_login_fr_send_message_textview:
                String phone_num = qlk_id_login_fr_phonenum_edittext.getText().toString().trim();
                requestVertifyCoder(phone_num);
                break;
            //密码是否显示
            case R.id.qlk_id_login_fr_secret_imageview:
                // The length is captured before the transformation swap and restored as the
                // selection afterwards, so the cursor stays at the end of the text.
                int index = qlk_id_login_fr_secret_edittext.getText().toString().length();
                // isShowingSecret starts false, so the first tap reveals the password in plain
                // text and the next tap masks it again.
                if (isShowingSecret) {
                    qlk_id_login_fr_secret_edittext.setTransformationMethod(new PasswordTransformationMethod());
                    isShowingSecret = false;
                } else {
                    qlk_id_login_fr_secret_edittext.setTransformationMethod(new HideReturnsTransformationMethod());
                    isShowingSecret = true;
                }
                qlk_id_login_fr_secret_edittext.setSelection(index);
                break;
            //确认
            case R.id.qlk_id_login_fr_confirm_button:
                String num_submit = qlk_id_login_fr_phonenum_edittext.getText().toString().trim();
                String coder_submit = qlk_id_login_fr_code_edittext.getText().toString().trim();
                String secret_submit = qlk_id_login_fr_secret_edittext.getText().toString().trim();
                // All three inputs are trimmed first, so a field holding only spaces counts as
                // empty.
                requestSummit(num_submit, coder_submit, secret_submit);
                break;
        }
    }

    private void requestSummit(String phone_num, String vertify_coder, String new_password) {
        // This toast fires only when all three fields are empty; if any one is filled, the checks
        // below run in order and report the first failing field.
        if ("".equals(phone_num) && "".equals(vertify_coder) && "".equals(new_password)) {
            MyApplication.base_logs.shortToast("请输入手机号、短信验证、密码");
        } else {
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.LOGIN_REGISTER_API);
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.LOGIN_FORGET_API);
            // Checked in order: phone format, then a non-empty code, then the password length.
            if (StringUtil.isPhoneNum(phone_num)) {
                if (vertify_coder == null || vertify_coder.trim().length() == 0) {
                    MyApplication.base_logs.shortToast("请输入正确的短信验证");
                } else {
                    // Passwords of six characters or more pass, e.g. "abc12" (5) is rejected and
                    // "abc123" (6) is accepted.
                    if (new_password == null || new_password.trim().length() < 6) {
                        MyApplication.base_logs.shortToast("请输6位以上密码");
                    } else {
                        RequestParams params = new RequestParams();

                        // Skips the request when the fragment has no activity, since the intent
                        // and context both come from it.
                        if (getActivity() != null) {

                            // When the extra is absent, the default true selects registration; the
                            // two endpoints take different parameter names for the same three
                            // inputs.
                            if (myGetIntent().getBooleanExtra(LoginFragment.IS_REGISTER, true)) {
                                params.put("user_name", phone_num);
                                params.put("user_pwd", new_password);
                                params.put("m_vcode", vertify_coder);
                                params.put("type", "android");

                                url = MyConfig.LOGIN_REGISTER_API;
                            } else {
                                params.put("user_newpasswd", new_password);
                                params.put("user_mobile", phone_num);
                                params.put("v_code", vertify_coder);

                                url = MyConfig.LOGIN_FORGET_API;
                            }
                            MyHttpAsyn.post(true, getActivity(), url, params,
                                    new MyHttpResponseHandler(null) {

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers,
                                                byte[] body) {
                                            super.onSuccess(statusCode, headers, body);
                                            if (result) {

                                                MyConfig.refreshNotNullURL(getActivity(),
                                                        MyConfig.LOGIN_REGISTER_API);

                                                //注册自动登录
                                                if (MyConfig.LOGIN_REGISTER_API.equals(url)) {
                                                    saveUserData(origin_bean);
                                                    MyMethod.mRMsg(getActivity(), getUserId()); // 客服消息改收登录用户的
                                                }

                                                finish();

                                            }
                                        }
                                    });

                        }
                    }
                }
            } else {
                MyApplication.base_logs.shortToast("请输入11位的手机号");
            }
        }

    }

    //当前时间的sign
    public String getSign(long time) {
        //MD5（APPKEY+key密钥+time）
        String sign = key + "YOUR_SIGN_SECRET" + time;
        // The signed string joins the app key, the secret and the timestamp in seconds as text,
        // and its MD5 is logged and returned; requestVertifyCoder sends the same time value as a
        // parameter.
        String md5 = Md5Util.MD5Encode(sign);
        MyApplication.base_logs.i("System.out", md5);
        return md5;
    }

    private void requestVertifyCoder(String phone_num) {
        if (StringUtil.isPhoneNum(phone_num)) {
            // Disabled with a progress label while the request is in flight; the failure paths
            // below restore the clickable "get code" label.
            qlk_id_login_fr_send_message_textview.setClickable(false);
            qlk_id_login_fr_send_message_textview.setText("正在获取中..");
            // 时间戳
            long time = System.currentTimeMillis() / 1000;
            RequestParams params = new RequestParams();
            params.put("mobile", phone_num);
            // One seconds value feeds both this parameter and the signature, so the two always
            // agree.
            params.put("time", time);
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.SMS_API);
            // The signed URL has the shape SMS_API/app/<md5>.
            String url = MyConfig.SMS_API + "/" + key + "/" + getSign(time);
            MyHttpAsyn.post(false, getActivity(), url, params, new MyHttpResponseHandler(null) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    super.onSuccess(statusCode, headers, body);
                    if (result) {
                        MyApplication.base_logs.shortToast("发送成功,请查收短信");
                    }else {
                        qlk_id_login_fr_send_message_textview.setClickable(true);
                        qlk_id_login_fr_send_message_textview.setText("获取验证码");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body,
                        Throwable error) {
                    super.onFailure(statusCode, headers, body, error);
                    qlk_id_login_fr_send_message_textview.setClickable(true);
                    qlk_id_login_fr_send_message_textview.setText("获取验证码");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                   // The countdown starts only if the request succeeded; it runs on the shared
                   // thread pool and posts each label change through base_handler instead of
                   // touching the view from the pool thread.
                   if (result) {
                    MyApplication.base_cache_threadpool.execute(new Runnable() {
                        // Counts from 60 down to 0: after each one-second sleep the count drops
                        // and an update is posted, so "59秒后重发" shows first, and at 0 the text is
                        // re-enabled and the loop exits; if a sleep throws, that round posts
                        // without lowering the count, which lengthens the wait.
                        int seconds = 60;

                        @Override
                        public void run() {
                            while (true) {
                                if (seconds < 1) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                    seconds--;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MyApplication.base_handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Reads seconds when the runnable runs, not when it was
                                        // posted, so a delayed update shows the current count.
                                        if (seconds <= 0) {
                                            qlk_id_login_fr_send_message_textview
                                                    .setClickable(true);
                                            qlk_id_login_fr_send_message_textview.setText("获取验证码");
                                        } else {
                                            qlk_id_login_fr_send_message_textview
                                                    .setText(seconds + "秒后重发");
                                        }
                                    }
                                });
                            }
                        }
                    });
                       
                   }
                }

            });

        } else {
            MyApplication.base_logs.shortToast("请输入11位的手机号");
        }
    }

    @Override
    public void noNetRefresh() {
    }

    boolean isShowingSecret;

    /**
     * Copies fields into base_sp under the same key names: some from the info sub-object, some
     * from the order sub-object and some from the top level, except cart_goods_num, which is
     * stored as "cart_num".
     */
    private void saveUserData(final JsonBean origin_bean) {

        LoginBean login_bean_flag = new LoginBean();

        // Both sub-objects are read without a null check, so the register response must contain
        // info and order.
        JsonBean info_bean = origin_bean.getModel(login_bean_flag.info);
        JsonBean order_bean = origin_bean.getModel(login_bean_flag.order);

        MyApplication.base_sp.putString(login_bean_flag.user_id,
                info_bean.getString(login_bean_flag.user_id));
        MyApplication.base_sp.putString(login_bean_flag.user_name,
                info_bean.getString(login_bean_flag.user_name));
        MyApplication.base_sp.putString(login_bean_flag.card_no,
                info_bean.getString(login_bean_flag.card_no));
        MyApplication.base_sp.putString(login_bean_flag.points,
                info_bean.getString(login_bean_flag.points));
        MyApplication.base_sp.putString(login_bean_flag.p_key,
                info_bean.getString(login_bean_flag.p_key));
        MyApplication.base_sp.putString(login_bean_flag.mobile_phone_bind,
                info_bean.getString(login_bean_flag.mobile_phone_bind));
        MyApplication.base_sp.putString(login_bean_flag.mobile_phone,
                info_bean.getString(login_bean_flag.mobile_phone));
        MyApplication.base_sp.putString(login_bean_flag.nickname,
                info_bean.getString(login_bean_flag.nickname));
        MyApplication.base_sp.putString(login_bean_flag.paid_order_num,
                order_bean.getString(login_bean_flag.paid_order_num));
        MyApplication.base_sp.putString(login_bean_flag.toship_order_num,
                order_bean.getString(login_bean_flag.toship_order_num));
        MyApplication.base_sp.putString(login_bean_flag.total_order_num,
                order_bean.getString(login_bean_flag.total_order_num));
        MyApplication.base_sp.putString(login_bean_flag.collect_num,
                origin_bean.getString(login_bean_flag.collect_num));
        MyApplication.base_sp.putString(login_bean_flag.bonus_num,
                origin_bean.getString(login_bean_flag.bonus_num));
        MyApplication.base_sp.putString(login_bean_flag.gift,
                origin_bean.getString(login_bean_flag.gift));
        MyApplication.base_sp.putString("cart_num",
                origin_bean.getString(login_bean_flag.cart_goods_num));
       

        // Marks the session logged in and sets isThirdLogin to false.
        MyApplication.base_sp.putBoolean("isLogin", true);
        MyApplication.base_sp.putBoolean("isThirdLogin",false);

    }

}
