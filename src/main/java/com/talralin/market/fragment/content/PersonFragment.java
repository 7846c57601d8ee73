/*
 * Shows the signed-in user's profile screen with rows for phone, name, password and settings, plus
 * a logout button. All five views send clicks to the one onClick, which picks the action by view
 * id. The phone, name and password rows all read the stored mobile_phone_bind value. If it is "0"
 * they open the shared dialog from MyApplication.base_dialogs_helper, which offers to bind a
 * phone. Logout goes through a confirm dialog to exit(), which resets the stored session fields in
 * base_sp, broadcasts a cart and order reset, and returns to the main activity.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.activity.SettingActivity;
import com.talralin.market.activity.WB_BindPhoneActivity;
import com.talralin.market.activity.WB_BindPhoneVIPActivity;
import com.talralin.market.activity.WB_ChangePassWdActivity;
import com.talralin.market.activity.WB_ChangeTelActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.LoginBean;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.utils.helper.DialogsHelper;

public class PersonFragment extends BaseFragment{
    /**
     * 控件
     */
    Button qlk_id_my_logined_quit;// 退出
    LinearLayout qlk_id_person_setting;// 设置
    TextView qlk_id_person_tel;
    LinearLayout qlk_id_person_tel_ll;// 电话
    TextView qlk_id_person_name;
    LinearLayout qlk_id_person_name_ll;// 姓名
    LinearLayout qlk_id_person_change_passwd_ll;// 密码
    /**
     * Key in base_sp that exit() sets to true right before switching to the main activity. Nothing
     * in this file clears it again, and the field is public, static and not final.
     */
    public static String TAG_IS_JUST_LOGOUT = "is_just_logout";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_person);
    }



    @Override
    public void onStart() {
        super.onStart();
        // The phone number is read again each time the fragment starts, so a number changed in the
        // bind or change-phone screens shows up on return. An empty stored value shows a prompt in
        // its place.
        String phoneStr = MyApplication.base_sp.getString("mobile_phone");
        if("".equals(phoneStr)) {
            qlk_id_person_tel.setText("修改手机号");
        } else {
            qlk_id_person_tel.setText(phoneStr);
        }
    }

    @Override
    public void initWidget() {
        qlk_id_my_logined_quit = getViewById(R.id.qlk_id_my_logined_quit);
        qlk_id_person_tel = getViewById(R.id.qlk_id_person_tel);
        qlk_id_person_tel_ll = getViewById(R.id.qlk_id_person_tel_ll);
        // This first value is replaced in onStart, which also handles the empty case.
        qlk_id_person_tel.setText(MyApplication.base_sp.getString("mobile_phone"));
        qlk_id_person_setting = getViewById(R.id.qlk_id_person_setting);
        qlk_id_person_name = getViewById(R.id.qlk_id_person_name);
        qlk_id_person_name_ll = getViewById(R.id.qlk_id_person_name_ll);
        qlk_id_person_change_passwd_ll = getViewById(R.id.qlk_id_person_change_passwd_ll);
    }

    @Override
    public void listener() {
        // The fragment itself is the listener, so every one of these views is handled by onClick
        // below.
        qlk_id_my_logined_quit.setOnClickListener(this);
        qlk_id_person_setting.setOnClickListener(this);
        qlk_id_person_tel_ll.setOnClickListener(this);
        qlk_id_person_name_ll.setOnClickListener(this);
        qlk_id_person_change_passwd_ll.setOnClickListener(this);
    }

    /**
     * Only the five bound ids are handled. Any other id falls through the switch and does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qlk_id_person_tel_ll:
                MyApplication.base_logs.i("my", "click");
                changePhone();
                break;
            case R.id.qlk_id_my_logined_quit:
                showConfirmDialog();
                break;
            case R.id.qlk_id_person_setting:
                myStartActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // The name row does the same thing as the phone row and goes through changePhone.
            case R.id.qlk_id_person_name_ll:
                changePhone();
                break;
            case R.id.qlk_id_person_change_passwd_ll:
                LoginBean login_bean_flag = new LoginBean();
                // The key comes from a new LoginBean's mobile_phone_bind field. A stored "0" means
                // no phone is bound and opens the prompt. Any other stored value goes straight to
                // the password change screen.
                if(MyApplication.base_sp.getString(login_bean_flag.mobile_phone_bind).equals("0")) {
                    //判断是否绑定手机，如果没有绑定手机则不可修改密码
                    MyApplication.base_dialogs_helper.getDefineDialog(getActivity(), DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[]{"取消", "去绑定手机"}, false, null, 0.5f);
                    MyApplication.base_dialogs_helper.getContent_textview().setText("如需修改密码,需要先绑定手机号码,确认去绑定手机号码?");
                    MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {
                        @Override
                        public void confirm() {
                            MyApplication.base_dialogs_helper.dismiss();
                            // Both buttons dismiss the dialog before doing anything else. On
                            // confirm, a third-party login goes to the VIP bind screen and a
                            // normal login goes to the plain bind screen.
                            if(MyApplication.base_sp.getBoolean("isThirdLogin")) {
                                //第三方登录已经绑定了帐号
                                myStartActivity(new Intent(getActivity(), WB_BindPhoneVIPActivity.class));
                            } else {
                                myStartActivity(new Intent(getActivity(), WB_BindPhoneActivity.class));
                            }
                        }

                        @Override
                        public void cancle() {
                            MyApplication.base_dialogs_helper.dismiss();
                        }
                    });
                    MyApplication.base_dialogs_helper.show();
                } else {
                    //修改密码
                    myStartActivity(new Intent(getActivity(), WB_ChangePassWdActivity.class));
                }
                break;
        }
    }

    /**
     * Runs the same bind check as the password row. Unbound users are offered the bind screen and
     * bound users go to WB_ChangeTelActivity.
     */
    private void changePhone() {
        // Same pattern as the password row, with only the prompt text and the bound-user target
        // different.
        LoginBean login_bean_flag = new LoginBean();
        if(MyApplication.base_sp.getString(login_bean_flag.mobile_phone_bind).equals("0")) {
            //判断是否绑定手机，如果没有绑定手机则跳转至绑定手机界面
            MyApplication.base_dialogs_helper.getDefineDialog(getActivity(), DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[]{"取消", "去绑定手机"}, false, null, 0.5f);
            MyApplication.base_dialogs_helper.getContent_textview().setText("如需修改手机号码,需要先绑定,确认去绑定手机号码?");
            MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {
                @Override
                public void confirm() {
                    MyApplication.base_dialogs_helper.dismiss();
                    //第三方登录已经绑定了帐号
                    if(MyApplication.base_sp.getBoolean("isThirdLogin")) {
                        myStartActivity(new Intent(getActivity(), WB_BindPhoneVIPActivity.class));
                    } else {
                        myStartActivity(new Intent(getActivity(), WB_BindPhoneActivity.class));
                    }
                }

                @Override
                public void cancle() {
                    MyApplication.base_dialogs_helper.dismiss();
                }
            });
            MyApplication.base_dialogs_helper.show();
        } else {
            //修改手机号码
            myStartActivity(new Intent(getActivity(), WB_ChangeTelActivity.class));
        }
    }
    @Override
    public void noNetRefresh() {
    }

    public void showConfirmDialog() {
        // Two buttons: cancel only dismisses, confirm dismisses and then runs exit().
        MyApplication.base_dialogs_helper.getDefineDialog(getActivity(), DialogsHelper.QUERY_DIALOG, "温馨提示", null, new String[]{"取消", "确定"}, false, null, 0.5f);
        MyApplication.base_dialogs_helper.getContent_textview().setText("确认退出?");
        MyApplication.base_dialogs_helper.setDialogCallBack(new DialogsHelper.DialogCallBack() {
            @Override
            public void confirm() {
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

    private void exit() {
        // The fresh LoginBean supplies only the key names. Login flags are set to false, id, key
        // and name fields are emptied, and counters such as cart_num, points, bonus_num and gift
        // are reset to "0".
        LoginBean login_bean_flag = new LoginBean();
        MyApplication.base_sp.putBoolean("isLogin", false);// 退出登录，登录状态也要更改
        MyApplication.base_sp.putBoolean("isThirdLogin", false);
        MyApplication.base_sp.putString("cart_num", "0");// 用户退出, 购物车的数量清0
        MyApplication.base_sp.putString(login_bean_flag.user_id, "");
        MyApplication.base_sp.putString(login_bean_flag.p_key, "");
        MyApplication.base_sp.putString(login_bean_flag.total_order_num, "");
        MyApplication.base_sp.putString(login_bean_flag.paid_order_num, "0");
        MyApplication.base_sp.putString(login_bean_flag.toship_order_num, "");
        MyApplication.base_sp.putString(login_bean_flag.total_order_num, "0");
        MyApplication.base_sp.putString(login_bean_flag.user_name, "");
        MyApplication.base_sp.putString(login_bean_flag.card_no, "");
        MyApplication.base_sp.putString(login_bean_flag.points, "0");//用户退出, 积分清0
        MyApplication.base_sp.putString(login_bean_flag.bonus_num, "0");
        MyApplication.base_sp.putString(login_bean_flag.gift, "0");
        //通知tab活动界面更新
        mySendBroadcastReceiver(CartSocreOrderReceiver.CART_CHANGED_ACTION, new String[]{CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_KEY_2}
                , new String[]{CartSocreOrderReceiver.COMMAND_VALUE_CART_NUM_CHANGED, CartSocreOrderReceiver.COMMAND_VALUE_CART_RESET});

        //通知activity购物车数量改变，更新Hint
        mySendBroadcastReceiver(CartSocreOrderReceiver.MAIN_CART_CHANGED_HINT_ACTION, CartSocreOrderReceiver.COMMAND_KEY, CartSocreOrderReceiver.COMMAND_VALUE_MAIN_CART_HINT_CHANGED);
        // Set after the session is cleared and the broadcasts are sent, and before leaving for the
        // main activity.
        MyApplication.base_sp.putBoolean(TAG_IS_JUST_LOGOUT, true);
        getBaseFragmentActivity().getMyApplication().toMainActivity();
    }
}
