/*
 * Changes the phone number bound to the account in two steps: the send-code control requests an
 * SMS verification code for the typed number, then the commit button posts number, code, password
 * and user id to the change-phone endpoint. The SMS request is signed with an MD5 of the key, a
 * salt literal and the time in seconds. While a code request is pending, and for 60 seconds after
 * a successful one, the send-code control is not clickable. After a successful change the new
 * number is saved under mobile_phone and the fragment finishes.
 */
package com.talralin.market.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.Md5Util;
import com.talralin.market.utils.StringUtil;

import org.apache.http.Header;

/**
 * 描述  : 更换电话
 */
public class WB_ChangeTelFragment extends BaseFragment {

    private EditText qlk_id_new_phone;
    private EditText qlk_id_verification_code;
    private TextView send_verification_code;
    private Button qlk_id_bind_phone_commit;
    private EditText qlk_id_change_tel_passwd;
    /**
     * Used both inside the string signed by getSign and as a path segment of the SMS URL.
     */
    String key = "app";
    private CartSocreOrderReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        receiver = new CartSocreOrderReceiver();
        return init(inflater, R.layout.qlk_l_fragment_change_tel);
    }

    @Override
    public void initWidget() {
        qlk_id_new_phone = getViewById(R.id.qlk_id_new_phone);
        qlk_id_verification_code = getViewById(R.id.qlk_id_verification_code);
        send_verification_code = getViewById(R.id.send_verification_code);
        qlk_id_bind_phone_commit = getViewById(R.id.qlk_id_bind_phone_commit);
        qlk_id_change_tel_passwd = getViewById(R.id.qlk_id_change_tel_passwd);
    }

    @Override
    public void listener() {
        send_verification_code.setOnClickListener(this);
        qlk_id_bind_phone_commit.setOnClickListener(this);
    }

    @Override
    public void noNetRefresh() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verification_code:
                // Input is trimmed, so surrounding spaces do not fail the phone-number check.
                String phone_num = qlk_id_new_phone.getText().toString().trim();
                requestVertifyCoder(phone_num);
                break;
            case R.id.qlk_id_bind_phone_commit:
                // All three fields are trimmed before validation, so a password of spaces only
                // arrives as an empty string.
                changePhone(qlk_id_new_phone.getText().toString().trim(),
                        qlk_id_verification_code.getText().toString().trim(),
                        qlk_id_change_tel_passwd.getText().toString().trim());
                break;
        }
    }

    /**
     * 描述 : 更换手机号
     * @param phone_num
     * @param vertify_coder
     */
    private void changePhone(final String phone_num, String vertify_coder, final String password) {
        RequestParams params = new RequestParams();
        // Checks run in order and stop at the first failure: empty phone or code, then phone
        // format via StringUtil.isPhoneNum, then password length.
        if("".equals(phone_num)  || "".equals(vertify_coder)) {
            MyApplication.base_logs.shortToast("请输入手机号、短信验证");
            return ;
        }
        if(!StringUtil.isPhoneNum(phone_num)) {
            MyApplication.base_logs.shortToast("请输入11位的手机号");
            return ;
        }
        // After trimming, fewer than 6 characters is rejected, so "12345" and "" both show the
        // toast while "123456" passes.
        if(password != null && password.trim().length() < 6){
            MyApplication.base_logs.shortToast("请输6位以上密码");
            return;
        }

        // The number, the SMS code, the user id and the password go together in one post.
        params.put("mobile", phone_num);
        params.put("user_id", getUserId());
        params.put("vcode", vertify_coder);
        params.put("password", password);
        MyConfig.refreshNotNullURL(getActivity(),MyConfig.CHANGE_PHONE_API);
        MyHttpAsyn.post(true, getActivity(), MyConfig.CHANGE_PHONE_API, params, new MyHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);
                if(result) {
                    // Only after a successful result is the new number written through base_sp, so
                    // a rejected change leaves the stored number as it was.
                    MyApplication.base_sp.putString("mobile_phone",phone_num);
                    MyApplication.base_logs.shortToast("更换成功");
                    finish();
                }
            }
        });

    }

    /**
     * 描述 : 生成请求签名
     *
     * @param time
     */
    public String getSign(long time) {
        // Signs the string key + salt literal + time; with time 1700 the input is "app", then the
        // salt, then "1700", hashed by Md5Util.MD5Encode.
        String sign = key + "YOUR_SIGN_SALT" + time;
        return Md5Util.MD5Encode(sign);
    }

    /**
     * 描述 : 从网络获取手机验证码
     *
     * @param phone_num
     */
    private void requestVertifyCoder(String phone_num) {
        if(StringUtil.isPhoneNum(phone_num)) {
            // Disabling the control first stops repeated taps from sending several code requests
            // while this one is pending.
            send_verification_code.setClickable(false);
            send_verification_code.setText("正在获取中..");
            // Seconds, not milliseconds; the same value goes into the signature and the time
            // parameter, so both describe one instant.
            long time = System.currentTimeMillis() / 1000;
            RequestParams params = new RequestParams();
            params.put("mobile", phone_num);
            params.put("time", time);
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.SMS_API);
            // The URL has the form SMS_API + "/app/" + sign, so the signature travels in the path
            // while mobile and time travel as parameters.
            String url = MyConfig.SMS_API + "/" + key + "/" + getSign(time);
            MyHttpAsyn.post(false, getActivity(), url, params, new MyHttpResponseHandler(null) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    super.onSuccess(statusCode, headers, response);
                    // On a success response with a false result the control is restored at once so
                    // the user can retry; on a true result it stays disabled for the countdown
                    // started in onFinish.
                    if (result) {
                        MyApplication.base_logs.shortToast("发送成功,请查收短信");
                    } else {
                        send_verification_code.setClickable(true);
                        send_verification_code.setText("获取验证码");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // A failed request restores the control so another code can be requested.
                    send_verification_code.setClickable(true);
                    send_verification_code.setText("获取验证码");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The countdown starts only when result is true, so a failed or rejected
                    // request leaves the control as restored above.
                    if (result) {
                        MyApplication.base_cache_threadpool.execute(new Runnable() {
                            int countdown = 60;

                            @Override
                            public void run() {
                                // Each round sleeps one second, decrements, then posts a label
                                // update to the main thread; the loop ends when countdown reaches
                                // 0 or the fragment is no longer added.
                                while (countdown >= 1 && isAdded()) {
                                    try {
                                        Thread.sleep(1000);
                                        // If the sleep is interrupted the exception is caught
                                        // before this decrement, so that round does not lower the
                                        // count.
                                        countdown = countdown - 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    MyApplication.base_handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Starting from 60, the label shows "59秒后重发" after the
                                            // first second and so on; once it reaches 0 the
                                            // control becomes clickable and its original text
                                            // returns.
                                            if (countdown <= 0) {
                                                send_verification_code.setClickable(true);
                                                send_verification_code.setText("获取验证码");
                                            } else {
                                                send_verification_code.setText(countdown + "秒后重发");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }else{
            MyApplication.base_logs.shortToast("请输入11位的手机号");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
