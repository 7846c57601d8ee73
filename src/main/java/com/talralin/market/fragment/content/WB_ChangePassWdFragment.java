/*
 * Lets a signed-in user change the password: a click on the submit button reads the old, new and
 * confirmation fields, checks them, and posts the old and new passwords with the user id to the
 * update-password endpoint. Each failed check shows a short toast. initWidget binds the views that
 * listener and the validation methods use, so it has to run before them. On a successful response
 * the fragment shows a success toast and finishes.
 */
package com.talralin.market.fragment.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.talralin.market.R;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;

import org.apache.http.Header;

/** 
 * 描述  : 修改密码 
 */
public class WB_ChangePassWdFragment extends BaseFragment {

    /**
     * Current password, new password and its confirmation; their text is read only when the submit
     * button is clicked.
     */
    private EditText qlk_id_person_old_passwd;
    private EditText qlk_id_person_new_passwd;
    private EditText qlk_id_person_re_passwd;
    private Button qlk_id_change_pwd_button;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as the context handed to MyHttpAsyn.post in sendPasswd; set before init inflates
        // the layout.
        mContext = getActivity();
        return init(inflater, R.layout.fragment_change_passwd);
    }

    @Override
    public void initWidget() {
        qlk_id_person_old_passwd = getViewById(R.id.qlk_id_person_old_passwd);
        qlk_id_person_new_passwd = getViewById(R.id.qlk_id_person_new_passwd);
        qlk_id_person_re_passwd = getViewById(R.id.qlk_id_person_re_passwd);
        qlk_id_change_pwd_button = getViewById(R.id.qlk_id_change_pwd_button);
    }

    /**
     * 描述 : 验证输入密码
     */
    private void validateChangePasswd() {
        // Reads the current text of each field; an untouched field gives an empty string.
        String old_password = qlk_id_person_old_passwd.getText().toString();
        String new_password = qlk_id_person_new_passwd.getText().toString();
        String re_password = qlk_id_person_re_passwd.getText().toString();
        validatePasswd(old_password);
        validatePasswd(new_password);
        // Only the confirmation check and the match check decide whether sendPasswd runs;
        // sendPasswd then applies its own length check to the old and new values. Example: new
        // "abc123" with confirmation "abc124" shows the mismatch toast and sends nothing.
        if(validatePasswd(re_password) && validateRePasswd(new_password,re_password)) {
            sendPasswd(old_password,new_password);
        }
    }

    /**
     * 描述: 修改密码
     * @param old_password
     * @param new_password
     */
    private void sendPasswd(String old_password, String new_password) {
        // Minimum length is 6 characters, which also rejects an empty field: old "12345" (length
        // 5) shows the toast and returns, while "123456" passes on to the new-password check.
        if(old_password.length()<6) {
            MyApplication.base_logs.shortToast("请输入最少6位数密码");
            return ;
        } else if(new_password.length()<6) {
            MyApplication.base_logs.shortToast("请输入最少6位数密码");
            return ;
        }
        // The account is identified by getUserId(); old_password is sent as typed and is not
        // compared with anything locally.
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("old_password", old_password);
        params.put("new_password", new_password);
        MyConfig.refreshNotNullURL(getActivity(), MyConfig.UPDATE_PWD_API);
        MyHttpAsyn.post(true, mContext, MyConfig.UPDATE_PWD_API, params, new MyHttpResponseHandler(null){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // result is read from the handler after super.onSuccess has handled the body; when
                // it is false the fragment stays open and the fields keep their text.
                if(result) {
                    MyApplication.base_logs.shortToast("修改成功");
                    finish();
                }
            }
        });
    }

    @Override
    public void listener() {
        // The fragment is the click handler, so taps on the submit button arrive at onClick below.
        qlk_id_change_pwd_button.setOnClickListener(this);
    }

    @Override
    public void noNetRefresh() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; only the submit button is handled.
        switch (v.getId()) {
            case R.id.qlk_id_change_pwd_button:
                validateChangePasswd();
                break;
        }
    }

    /**
     * 描述 : 验证密码不为空
     *
     * @param passWord
     */

    private boolean validatePasswd(String passWord) {
        // Returns false and shows the empty-password toast when isNull matches; any other string,
        // even one of spaces only, passes.
        boolean result = true;
        if (isNull(passWord)) {
            result = false;
            MyApplication.base_logs.shortToast("密码不能为空");
        }
        return result;
    }

    /**
     * 描述 : 重复验证密码
     *
     * @param passWord
     * @param rePassWord
     */

    private boolean validateRePasswd(String passWord, String rePassWord) {
        boolean result = false;
        // Both values are checked for emptiness again before comparing; equals is exact and
        // case-sensitive, so "Abc123" and "abc123" do not match.
        if ((validatePasswd(passWord) && validatePasswd(rePassWord))) {
            if (passWord.equals(rePassWord)) {
                // 密码一致
                result = true;
            } else {
                MyApplication.base_logs.shortToast("重复密码不一致");
            }
        }
        return result;
    }

    /**
     * 描述 : 判断参数是否为空
     *
     * @param str
     */
    private boolean isNull(String str) {
        boolean result = false;
        // Null or zero length counts as empty; whitespace does not.
        if (str == null || str.length() <= 0) {
            result = true;
        }
        return result;
    }
}
