/*
 * Screen where the signed-in user asks for an SMS code for a new phone number and then submits the
 * number and code to bind it. Taps reach onClick through the view binding. requestSmsCode and
 * submitNewPhone check the input, send a PUT through requestPut and pass the reply to their
 * handlers. A good code reply hides the keyboard and starts the TimerButton countdown. A good bind
 * reply saves the returned phone in the in-memory user and in preferences, then shows a dialog
 * whose button closes the screen.
 */
package com.dalsalor.offerwall.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.SingleActionDialog;
import com.dalsalor.offerwall.widget.TimerButton;

import org.json.JSONObject;

/**
 * 绑定新手机号
 */
public class BindNewPhoneActivity extends BaseBackActivity {

    /**
     * All four fields are filled by BindNewPhoneActivity_ViewBinding. They stay null until it runs
     * and after it unbinds.
     */
    @BindView(R.id.btn_get_code)
    TimerButton mBtGetCode;
    @BindView(R.id.ed_bind_new_phone_num)
    EditText mEtPhone;
    @BindView(R.id.et_validate_code)
    EditText mEtValidateCode;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bind_new_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("绑定手机");
        pageName = "绑定新手机";
    }

    /**
     * Only these two ids are wired here. Any other id falls through the switch and does nothing.
     */
    @OnClick({R.id.btn_get_code, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                requestSmsCode();
                break;
            case R.id.tv_submit:
                submitNewPhone();
                break;
        }
    }

    private void requestSmsCode() {
        RequestParams params = new RequestParams();
        // Trimming means a number made only of spaces counts as empty and is refused before any
        // request is sent.
        String phoneStr = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            DeviceUtils.showToast(this, "清输入您的手机号");
            return;
        }
        // Appending an empty string turns the numeric uid into the string the parameter needs. The
        // session id goes with it so the server can tell which user asks.
        params.addParam("uid", AppUser.getInstance().getUser().getUid() + "");
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("phone", phoneStr);
        params.addParam("type", "1");
        params.addParam("app_name", getString(R.string.app_name));

        // The reply is handled in handleSmsCodeResponse, which decides whether to start the
        // countdown.
        requestPut("/app/user/send_sms.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject res) {
                handleSmsCodeResponse(success, res);
            }
        });
    }

    /**
     * On failure isResponseOk has already shown the toast. Only success hides the keyboard, starts
     * the countdown and confirms that the code was sent.
     */
    private void handleSmsCodeResponse(boolean success, JSONObject response) {
        if (isResponseOk(success, response)) {
            DeviceUtils.hideKeyboard(BindNewPhoneActivity.this, mBtGetCode.getWindowToken());
            mBtGetCode.start();
            DeviceUtils.showToast(this, "成功获取验证码，请注意查收短信");

        }
    }

    /**
     * Returns true only when the request succeeded and code is 0. A reply without code reads as -1
     * and is treated as an error. The server's desc is shown, or the internal-error text if desc
     * is absent.
     */
    private boolean isResponseOk(boolean success, JSONObject response) {
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return false;
        }
        if (response.optInt("code", -1) != 0) {
            DeviceUtils.showToast(this,
                    response.optString("desc", getString(R.string.toast_txt_internal_error)));
            return false;
        }
        return true;
    }

    /**
     * Phone is checked before code, so when both are empty only the phone toast appears.
     */
    private void submitNewPhone() {
        String phoneStr = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            DeviceUtils.showToast(this, "请输入手机号码");
            return;
        }
        String codeStr = mEtValidateCode.getText().toString().trim();
        if (TextUtils.isEmpty(codeStr)) {
            DeviceUtils.showToast(this, "请输入验证码");

            return;
        }
        RequestParams params = new RequestParams();
        params.addParam("phone", phoneStr);
        params.addParam("authcode", codeStr);
        // Only phone and authcode are sent. The reply goes to handleBindResponse.
        requestPut("/app/user/bind_new_phone.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject res) {
                handleBindResponse(success, res);
            }
        });
    }

    /**
     * optInt without a default reads a missing code as 0, so this path goes on to read data. That
     * differs from isResponseOk, which uses -1.
     */
    private void handleBindResponse(boolean success, JSONObject response) {
        if (success && response != null) {
            int code = response.optInt("code");
            if (code != 0) {
                DeviceUtils.showToast(this, response.optString("desc"));
                return;
            }
            JSONObject data = response.optJSONObject("data");
            // A missing data or userInfo object ends silently, with no toast, no saved phone and
            // no dialog.
            if (data == null) return;
            JSONObject userInfoObj = data.optJSONObject("userInfo");
            if (userInfoObj == null) return;
            String phoneString = userInfoObj.optString("phone");
            AppUser.getInstance().getUser().setPhone(phoneString);
            SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
            // The phone is saved under "mPhone". apply writes it in the background, so the edit
            // does not block the main thread.
            editor.putString("mPhone", phoneString);
            editor.apply();
            // The screen closes only when the dialog button is pressed, not when the dialog
            // appears.
            SingleActionDialog dialog = new SingleActionDialog(this);
            dialog.setMessage("安全手机修改为" + phoneString);
            dialog.setCallback(new SingleActionDialog.OnActionListener() {
                @Override
                public void onAction(View actionButton) {
                    finish();
                }
            });
            dialog.show();
            return;
        }
        // Reached when the request failed or returned no JSON.
        DeviceUtils.showToast(this, "请求失败，请检查网络");
    }
}
