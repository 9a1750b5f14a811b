/*
 * Re-verifies the user's phone number before it can be changed. The user requests an SMS code and
 * enters it, and a successful check opens BindNewPhoneActivity and closes this screen. sendCode
 * and verifyPhone each read the phone field and issue a PUT. Their replies go to
 * handleSendCodeResult, which starts the send button's countdown, and to handleVerifyResult, which
 * shows the outcome on the loading dialog that verifyPhone created.
 */
package com.dalsalor.offerwall.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.LoadingDialog;
import com.dalsalor.offerwall.widget.TimerButton;

import org.json.JSONObject;

public class ValidatePhoneActivity extends BaseBackActivity {

    @BindView(R.id.et_validate_phone)
    EditText mEtPhone;
    @BindView(R.id.btn_get_code)
    TimerButton mTbSend;
    @BindView(R.id.et_validate_code)
    EditText mEtValidateCode;

    /**
     * Set only by verifyPhone; showVerifySuccess and showVerifyFailure run only from that
     * request's reply, so it is already set by then.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackTitle("修改安全手机");
        pageName = "验证手机";

        AppUser appUser = AppUser.getInstance();
        String phone = appUser.getUser().getPhone();
        // Pre-fills the stored phone, but the field stays editable, and whatever it holds at tap
        // time is what gets sent.
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
        }
    }

    @OnClick({R.id.btn_get_code, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                sendCode();
                break;
            case R.id.tv_submit:
                verifyPhone();
                break;
        }
    }

    private void showVerifySuccess() {
        loadingDialog.showSuccess("验证成功");
        // The 1000 ms delay keeps the success message on screen before moving to
        // BindNewPhoneActivity; finish keeps this screen out of the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.startActivity(ValidatePhoneActivity.this, BindNewPhoneActivity.class, null);
                finish();
            }
        }, 1000);
    }

    private void showVerifyFailure() {
        loadingDialog.showError("验证失败");
    }

    private void sendCode() {
        RequestParams params = new RequestParams();
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            DeviceUtils.showToast(this, "清输入您的手机号");
            return;
        }
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("phone", phone);
        // type "5" and app_name are fixed values sent alongside the user's uid and session_id.
        params.addParam("type", "5");
        params.addParam("app_name", getString(R.string.app_name));
        requestPut("/app/user/send_sms.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                handleSendCodeResult(success, result);
            }
        });
    }

    private void handleSendCodeResult(boolean success, JSONObject result) {
        if (checkResponse(success, result)) {
            DeviceUtils.hideKeyboard(this, mTbSend.getWindowToken());
            // The countdown is started only after checkResponse accepts the reply, so a failed
            // send leaves the button unstarted.
            mTbSend.start();
            DeviceUtils.showToast(this, "成功获取验证码，请注意查收短信");
        }

    }

    private boolean checkResponse(boolean isOk, JSONObject result) {
        if (!isOk) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return false;
        }
        // A missing code reads as -1, so only an explicit 0 passes; a missing desc falls back to
        // the internal-error string.
        int code = result.optInt("code", -1);
        if (code != 0) {
            String desc = result.optString("desc", getString(R.string.toast_txt_internal_error));
            DeviceUtils.showToast(this, desc);
            return false;
        }
        return true;
    }

    private void verifyPhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            DeviceUtils.showToast(this, "请输入手机号码");
            return;
        }
        String authCode = mEtValidateCode.getText().toString().trim();
        if (TextUtils.isEmpty(authCode)) {
            DeviceUtils.showToast(this, "请输入验证码");
            return;
        }

        // A new dialog is built for each attempt; the one from an earlier attempt is not reused.
        loadingDialog = LoadingDialog.newInstance(this, "正在验证...");
        loadingDialog.show();
        loadingDialog.setCancelable(true);

        RequestParams params = new RequestParams();
        params.addParam("phone", phone);
        params.addParam("authcode", authCode);
        requestPut("/app/user/phone_auth.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                handleVerifyResult(success, result);
            }
        });
    }

    private void handleVerifyResult(boolean success, JSONObject result) {
        // On a transport failure or an empty reply, the dialog is dismissed here, whereas the
        // other outcomes leave it to show a result.
        if (!success || (result == null)) {
            DeviceUtils.showToast(this, "网络错误，请检查网络");
            loadingDialog.dismiss();
            return;
        }
        int code = result.optInt("code");
        // Here optInt defaults to 0, so a reply without code counts as verified, unlike in
        // checkResponse, where a missing code reads as -1.
        if (code == 0) {
            showVerifySuccess();
        }
        else {
            showVerifyFailure();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_validate;
    }

}
