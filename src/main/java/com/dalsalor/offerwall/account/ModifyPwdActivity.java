/*
 * Changes the account password using the phone number already stored on the current user, shown
 * masked rather than typed. Getting a code sends that number with type "2" to send_sms.php.
 * Confirming checks both password fields and the code, and that the passwords match. It then sends
 * phone, authcode and pwd to phone_verify.php. Both replies pass through checkResponse, which
 * closes the shared loading dialog and toasts errors. Success either starts the countdown button
 * or shows a dialog that closes the screen. The screen sets its own title text and handles its own
 * back view.
 */
package com.dalsalor.offerwall.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseCompatActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.SingleActionDialog;
import com.dalsalor.offerwall.widget.TimerButton;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseCompatActivity {

    @BindView(R.id.tv_act_title)
    TextView mTvTitle;

    @BindView(R.id.et_pwd1)
    EditText mEtPwd;

    @BindView(R.id.et_pwd2)
    EditText mEtPwdAgain;

    @BindView(R.id.et_validate)
    EditText mEtCode;

    @BindView(R.id.tv_mobile_num)
    TextView mTvMobileNum;

    @BindView(R.id.btn_get_code)
    TimerButton mTimerButton;

    private LoadingDialog2 loadingDialog;

    private String mobileNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "修改密码";
        mTvTitle.setText("修改密码");
        // Read once here and reused by both requests for the life of the screen.
        mobileNum = AppUser.getInstance().getUser().getPhone();
        // Any eleven-digit run keeps its first three and last four digits with the middle four
        // starred, so "12345678901" becomes "123****8901"; text with no such run is shown
        // unchanged.
        String desMobileNum = mobileNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        mTvMobileNum.setText(getString(R.string.txt_binding_mobile_number, desMobileNum));
    }

    private void requestSmsCode() {
        // No phone check here, since the number comes from the stored user rather than an input
        // field.
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("phone", mobileNum);
        requestParams.addParam("type", "2");
        requestParams.addParam("app_name", getString(R.string.app_name));
        requestPut("/app/user/send_sms.php", requestParams, (success, response) -> {
            handleSmsResult(success, response);
        });
    }

    private void handleSmsResult(boolean success, JSONObject response) {
        if (checkResponse(success, response)) {
            DeviceUtils.hideKeyboard(this, mTimerButton.getWindowToken());
            mTimerButton.start();
            DeviceUtils.showToast(this, "成功获取验证码，请注意查收短信");
        }
    }

    private void submitNewPassword() {
        String pwd1 = mEtPwd.getText().toString().trim();
        String pwd2 = mEtPwdAgain.getText().toString().trim();
        // As in MobileSecurityActivity, emptiness is checked before the mismatch and only the
        // first problem is reported.
        if (TextUtils.isEmpty(pwd1)) {
            DeviceUtils.showToast(this, "请输入修改密码!");
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            DeviceUtils.showToast(this, "请再次输入修改密码!");
            return;
        }
        if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            DeviceUtils.showToast(this, "请输入验证码!");
            return;
        }
        if (!pwd2.equals(pwd1)) {
            DeviceUtils.showToast(this, "两次输入的密码不一致!");
            return;
        }
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("phone", mobileNum);
        requestParams.addParam("authcode", mEtCode.getText().toString().trim());
        requestParams.addParam("pwd", mEtPwd.getText().toString().trim());
        // Same endpoint MobileSecurityActivity uses to bind a phone, here sent the stored number.
        requestPut("/app/user/phone_verify.php", requestParams, (success, response) -> {
            handleResetResult(success, response);
        });
    }

    private void handleResetResult(boolean success, JSONObject response) {
        if (checkResponse(success, response)) {
            SingleActionDialog singleActionDialog = new SingleActionDialog(this);
            singleActionDialog.setMessage("成功修改密码，请牢记您的新密码");
            singleActionDialog.setCallback(new SingleActionDialog.OnActionListener() {
                @Override
                public void onAction(View view) {
                    finish();
                }
            });
            singleActionDialog.show();
        }
    }

    @OnClick({R.id.btn_get_code, R.id.img_act_back, R.id.tv_confirm})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_get_code) {
            requestSmsCode();
        } else if (viewId == R.id.img_act_back) {
            // The back view is handed to the application's removeActivity rather than calling
            // finish here.
            AndroidApplication.getInstance().removeActivity(this);
        } else if (viewId == R.id.tv_confirm) {
            submitNewPassword();
        }
    }

    private boolean checkResponse(boolean success, JSONObject response) {
        hideLoading();
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return false;
        }
        // A reply without "code" reads as -1 and counts as an error; {"code":0} is the only
        // success.
        int code = response.optInt("code", -1);
        if (code != 0) {
            String desc = response.optString("desc", getString(R.string.toast_txt_internal_error));
            DeviceUtils.showToast(this, desc);
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_modify_pwd;
    }

    private void showLoading() {
        // The dialog is created once and reused by later requests.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog2.create(this, "");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog exists or it is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
