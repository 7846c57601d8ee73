/*
 * Lets a logged-in user bind a phone number and log out. Requesting a code validates the number,
 * disables the send button, and posts to the SMS endpoint with a time-based MD5 signature in the
 * URL path. A successful send starts a 60-second countdown on a pool thread, which updates the
 * button text through base_handler. Submitting posts the phone, user id and code, then broadcasts
 * a card change and closes the screen. Logout asks for confirmation, resets the stored login data
 * and counters, broadcasts cart resets and returns to the main activity.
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
import com.talralin.market.bean.LoginBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.Md5Util;
import com.talralin.market.utils.StringUtil;
import com.talralin.market.utils.UtilInputMethod;
import com.talralin.market.utils.helper.DialogsHelper;

import org.apache.http.Header;

/**
 * 绑定手机
 *
 */
public class WB_BindPhoneFragment extends BaseFragment {

    private EditText qlk_id_bind_phone, qlk_id_verification_code;
    private TextView send_verification_code;
    private Button qlk_id_bind_phone_commit, qlk_id_my_logined_quit;
    private CartSocreOrderReceiver receiver;
    /**
     * Used both inside the signed string and as a path segment of the SMS URL.
     */
    String key = "app";

    public EditText getQlk_id_verification_code() {
        return qlk_id_verification_code;
    }

    public void setQlk_id_verification_code(EditText qlk_id_verification_code) {
        this.qlk_id_verification_code = qlk_id_verification_code;
    }

    public EditText getQlk_id_bind_phone() {
        return qlk_id_bind_phone;
    }

    public void setQlk_id_bind_phone(EditText qlk_id_bind_phone) {
        this.qlk_id_bind_phone = qlk_id_bind_phone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        receiver = new CartSocreOrderReceiver();
        return init(inflater, R.layout.qlk_l_fragment_bind_phone);
    }

    @Override
    public void initWidget() {
        qlk_id_bind_phone = getViewById(R.id.qlk_id_bind_phone);
        qlk_id_verification_code = getViewById(R.id.qlk_id_verification_code);
        send_verification_code = getViewById(R.id.send_verification_code);
        qlk_id_bind_phone_commit = getViewById(R.id.qlk_id_bind_phone_commit);
        qlk_id_my_logined_quit = getViewById(R.id.qlk_id_my_logined_quit);
    }

    @Override
    public void listener() {
        send_verification_code.setOnClickListener(this);
        qlk_id_bind_phone_commit.setOnClickListener(this);
        qlk_id_my_logined_quit.setOnClickListener(this);
    }

    @Override
    public void noNetRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verification_code:
                //发送验证码
                String phone_num = qlk_id_bind_phone.getText().toString().trim();
                requestVertifyCoder(phone_num);
                
                break;
            case R.id.qlk_id_bind_phone_commit:
                BindPhone(qlk_id_bind_phone.getText().toString().trim(), qlk_id_verification_code.getText().toString().trim());
                break;
            case R.id.qlk_id_my_logined_quit:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 提交绑定
     *
     * @param phone_num
     * @param vertify_coder
     */
    private void BindPhone(String phone_num, String vertify_coder) {
        RequestParams params = new RequestParams();
        // Either field left empty stops the request with a toast; a non-empty number that fails
        // StringUtil.isPhoneNum gets a different toast.
        if ("".equals(phone_num) || "".equals(vertify_coder)) {
            MyApplication.base_logs.shortToast("请输入手机号、短信验证");
        } else if (!StringUtil.isPhoneNum(phone_num)) {
            MyApplication.base_logs.shortToast("请输入11位的手机号");
        } else {

            params.put("phone_number", phone_num);
            params.put("user_id", getUserId());
            params.put("vcode", vertify_coder);
            MyConfig.refreshNotNullURL(getActivity(), MyConfig.BIND_PHONE_API);
            // Passing this fragment as the handler's MyNetResult sends the shared response
            // handling back to this screen.
            MyHttpAsyn.post(true, getActivity(), MyConfig.BIND_PHONE_API, params, new MyHttpResponseHandler(this) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    super.onSuccess(statusCode, headers, bytes);
                                    if (result) {
                                        // Other screens that listen for this action learn that the
                                        // account data changed; the keyboard is hidden before
                                        // finish() closes the screen.
                                        mySendBroadcastReceiver(CartSocreOrderReceiver.CARD_CHANGED_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_CARD_CHANGED);
                                        UtilInputMethod.hiddenInputMethod(qlk_id_bind_phone, getActivity());
                                        UtilInputMethod.hiddenInputMethod(qlk_id_verification_code, getActivity());
                                        finish();
                                    }
                                }
                            }

            );

        }

    }

    /**
     * 验证手机号请求签名，验证方式 = MD5(key + 秘钥 + 请求时间)
     *
     * @return
     */
    public String getSign(long time) {
        String sign = key + "YOUR_SIGN_SECRET" + time;
        return Md5Util.MD5Encode(sign);
    }


    /**
     * 请求验证码
     *
     * @param phone_num
     */
    private void requestVertifyCoder(String phone_num) {

        if (StringUtil.isPhoneNum(phone_num)) {
            // The button is disabled before the request is sent, so repeated taps cannot send
            // several codes; it is enabled again on a failed or rejected answer, or when the
            // countdown ends.
            send_verification_code.setClickable(false);
            send_verification_code.setText("正在获取中..");
            // Whole seconds since the epoch, as used both for the signature and for the time
            // parameter.
            long time = System.currentTimeMillis() / 1000;
            RequestParams params = new RequestParams();
            params.put("mobile", phone_num);
            params.put("time", time);

            MyConfig.refreshNotNullURL(getActivity(), MyConfig.SMS_API);
            // The signature is a path segment, giving SMS_API/app/<md5>.
            String url=MyConfig.SMS_API + "/" + key + "/" + getSign(time);

            MyApplication.base_logs.i("System.out", url);
            // A null MyNetResult means this request reports back only through the overrides below.
            MyHttpAsyn.post(false, getActivity(), url, params, new MyHttpResponseHandler(null) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    super.onSuccess(statusCode, headers, bytes);
                    if (result) {
                        MyApplication.base_logs.shortToast("发送成功,请查收短信");
                    } else {
                        send_verification_code.setClickable(true);
                        send_verification_code.setText("获取验证码");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    super.onFailure(statusCode, headers, bytes, throwable);
                    send_verification_code.setClickable(true);
                    send_verification_code.setText("获取验证码");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after onSuccess or onFailure, so result holds the outcome
                    // here, and the countdown starts only after a successful send.
                    if (result) {
                        MyApplication.base_cache_threadpool.execute(new Runnable() {
                            int countdown = 60;

                            @Override
                            public void run() {
                                // Each pass sleeps one second, then decrements, so the text goes
                                // 59, 58, … and after 60 passes the last post enables the button
                                // again.
                                while (countdown >= 1) {
                                    try {
                                        Thread.sleep(1000);
                                        countdown--;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Views are changed through base_handler.post, not from the
                                    // pool thread. The posted Runnable reads countdown when it
                                    // runs, not when it was posted.
                                    MyApplication.base_handler.post(new Runnable() {
                                        @Override
                                        public void run() {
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

        } else {
            MyApplication.base_logs.shortToast("请输入11位的手机号");
        }
    }

    /**
     * 显示退出窗口
     */
    public void showConfirmDialog() {
        // The dialog helper is one shared instance, so it is set up, given its text and callback,
        // and then shown, in that order.
        MyApplication.base_dialogs_helper.getDefineDialog(getActivity(), DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[]{"取消", "确定"}, false, null, 0.5f);
        MyApplication.base_dialogs_helper.getContent_textview().setText("确认退出?");
        MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {
            @Override
            public void confirm() {
                // Both buttons dismiss the shared dialog; only confirm goes on to log out.
                MyApplication.base_dialogs_helper.dismiss();
                exit();
            }

            @Override
            public void cancle() {
                MyApplication.base_dialogs_helper.dismiss();
            }
        });
        MyApplication.base_dialogs_helper.show();
    }

    /**
     * 退出
     */
    private void exit() {
        LoginBean login_bean_flag = new LoginBean();
        // Clears the login flags and resets the stored account fields and counters, so later
        // screens see a logged-out user with empty or zero values.
        MyApplication.base_sp.putBoolean("isLogin", false);
        MyApplication.base_sp.putBoolean("isThirdLogin", false);

        MyApplication.base_sp.putString("cart_num", "0");
        MyApplication.base_sp.putString(login_bean_flag.user_id, "");
        MyApplication.base_sp.putString(login_bean_flag.p_key, "");
        MyApplication.base_sp.putString(login_bean_flag.total_order_num, "");
        MyApplication.base_sp.putString(login_bean_flag.paid_order_num, "0");
        MyApplication.base_sp.putString(login_bean_flag.toship_order_num, "");
        MyApplication.base_sp.putString(login_bean_flag.total_order_num, "0");
        MyApplication.base_sp.putString(login_bean_flag.user_name, "");
        MyApplication.base_sp.putString(login_bean_flag.card_no, "");
        MyApplication.base_sp.putString(login_bean_flag.points, "0");
        MyApplication.base_sp.putString(login_bean_flag.bonus_num, "0");
        MyApplication.base_sp.putString(login_bean_flag.gift, "0");


        // Parallel key and value arrays: the first key carries the cart-number change and the
        // second the cart reset.
        mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION, new String[]{CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_KEY_2},
                new String[]{CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED, CartSocreOrderReceiver.COMMAND_VALUE_CART_RESET});
        mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);

        // Set before switching activities, so the person screen can tell that the user has just
        // logged out.
        MyApplication.base_sp.putBoolean(PersonFragment.TAG_IS_JUST_LOGOUT, true); // 用来标记是个人界面进行了登出操作
        getBaseFragmentActivity().getMyApplication().toMainActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
