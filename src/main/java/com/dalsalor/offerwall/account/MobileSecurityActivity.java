/*
 * Lets the user register a security phone number and password. Getting a code checks the number
 * and sends it with type "1" to send_sms.php. Confirming checks the number, both password fields
 * and the code, and that the two passwords match. It then sends phone, authcode and pwd to
 * phone_verify.php. Both replies go through checkResponse, which closes the shared loading dialog
 * and toasts any error. On success, the code reply starts the countdown button. The bind reply
 * stores the number on the current user and in preferences, then shows a dialog that may open
 * ModifyPwdActivity before this screen closes.
 */
package com.dalsalor.offerwall.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.SingleActionDialog;
import com.dalsalor.offerwall.widget.TimerButton;

import org.json.JSONObject;

public class MobileSecurityActivity extends BaseBackActivity {

    @BindView(R.id.et_phone)
    EditText mEtPhone;

    @BindView(R.id.et_pwd1)
    EditText mEtPwd;

    @BindView(R.id.et_pwd2)
    EditText mEtPwdAgain;

    @BindView(R.id.et_validate)
    EditText mEtCode;

    @BindView(R.id.btn_get_code)
    TimerButton mTimerButton;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("安全手机");
        // Each password field gets its own filter instance from the same factory.
        mEtPwd.setFilters(new InputFilter[]{createNoSpaceFilter()});
        mEtPwdAgain.setFilters(new InputFilter[]{createNoSpaceFilter()});
    }

    private void requestSmsCode() {
        if (!isPhoneValid()) {
            DeviceUtils.showToast(this, "请输入正确的手机号码!");
            return;
        }
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("phone", mEtPhone.getText().toString().trim());
        // This screen sends type "1"; ModifyPwdActivity sends "2" to the same endpoint.
        requestParams.addParam("type", "1");
        requestParams.addParam("app_name", getString(R.string.app_name));
        requestPut("/app/user/send_sms.php", requestParams, (success, response) -> {
            handleSmsResult(success, response);
        });
    }

    private void handleSmsResult(boolean success, JSONObject response) {
        if (checkResponse(success, response)) {
            DeviceUtils.hideKeyboard(this, mTimerButton.getWindowToken());
            // start() is reached only when checkResponse passes, so a failed request does not
            // begin the countdown.
            mTimerButton.start();
            DeviceUtils.showToast(this, "成功获取验证码，请注意查收短信");
        }
    }

    private void submitPhoneVerify() {
        if (!isPhoneValid()) {
            DeviceUtils.showToast(this, "请输入正确的手机号码!");
            return;
        }
        String pwd1 = mEtPwd.getText().toString().trim();
        String pwd2 = mEtPwdAgain.getText().toString().trim();
        // Checks stop at the first problem, so empty fields are reported before a mismatch: with
        // pwd1 "abc" and pwd2 empty, the user sees the re-enter prompt, not the mismatch message.
        if (TextUtils.isEmpty(pwd1)) {
            DeviceUtils.showToast(this, "请输入安全密码!");
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            DeviceUtils.showToast(this, "请再次输入安全密码!");
            return;
        }
        if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            DeviceUtils.showToast(this, "请输入验证码!");
            return;
        }
        // The comparison uses trimmed text, so "abc" and "abc " count as equal.
        if (!pwd2.equals(pwd1)) {
            DeviceUtils.showToast(this, "两次输入的安全密码不一致!");
            return;
        }
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("phone", mEtPhone.getText().toString().trim());
        requestParams.addParam("authcode", mEtCode.getText().toString().trim());
        requestParams.addParam("pwd", mEtPwd.getText().toString().trim());
        requestPut("/app/user/phone_verify.php", requestParams, (success, response) -> {
            handleBindResult(success, response);
        });
    }

    private void handleBindResult(boolean success, JSONObject response) {
        if (checkResponse(success, response)) {
            String mobileNum = mEtPhone.getText().toString().trim();
            //用来保存mPhone
            AppUser.getInstance().getUser().setPhone(mobileNum);
            SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
            editor.putString("mPhone", mobileNum);
            editor.apply();

            SingleActionDialog singleActionDialog = new SingleActionDialog(this);
            singleActionDialog.setMessage("您已成功设置了安全手机，可使用手机号码与密码进行登录");
            singleActionDialog.setCallback(new SingleActionDialog.OnActionListener() {
                @Override
                public void onAction(View view) {
                    // The extra defaults to 0, so only a caller that passes toChangePassword=1 is
                    // sent on to ModifyPwdActivity; the screen finishes in either case.
                    if (getIntent().getIntExtra("toChangePassword", 0) == 1) {
                        //跳转到修改密码页面
                        DeviceUtils.startActivity(MobileSecurityActivity.this, ModifyPwdActivity.class, null);
                    }
                    finish();
                }
            });
            singleActionDialog.show();
        }
    }

    private boolean isPhoneValid() {
        String mobileNum = mEtPhone.getText().toString().trim();
        return DeviceUtils.isPhoneNumber(mobileNum);
    }

    private InputFilter createNoSpaceFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an edit whose inserted text is exactly one space is rejected, by returning
                // an empty string; returning null accepts the edit unchanged.
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
    }

    private boolean checkResponse(boolean success, JSONObject response) {
        // The dialog is closed first, so it goes away on every outcome: network failure, server
        // error or success.
        hideLoading();
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return false;
        }
        // A reply with no "code" reads as -1 and counts as an error. For example,
        // {"code":3,"desc":"x"} toasts "x" and returns false, while {"code":0} returns true.
        int code = response.optInt("code", -1);
        if (code != 0) {
            // When "desc" is missing, the app's internal-error string is shown instead.
            String desc = response.optString("desc", getString(R.string.toast_txt_internal_error));
            DeviceUtils.showToast(this, desc);
            return false;
        }
        return true;
    }

    @OnClick({R.id.btn_get_code, R.id.tv_confirm})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_get_code) {
            requestSmsCode();
        } else if (viewId == R.id.tv_confirm) {
            submitPhoneVerify();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_mobile_security;
    }

    private void showLoading() {
        // The dialog is created once and reused by later requests.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog2.create(this, "");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog was created or it is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
