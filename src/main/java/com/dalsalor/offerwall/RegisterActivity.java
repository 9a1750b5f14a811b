/*
 * Registration screen that collects a phone number, a captcha answer, an SMS code and a password.
 * A captcha image is fetched when the screen opens and again each time it is tapped. The captcha
 * answer and the phone number are sent to request an SMS code, and a successful reply starts the
 * send button's countdown. Submitting posts the phone number, SMS code, password and saved device
 * id. On a code-0 reply the returned data is stored in AppUser, the user is marked logged in,
 * MainActivity opens and this screen finishes.
 */
package com.dalsalor.offerwall;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.TimerButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseCompatActivity {
    @BindView(R.id.et_register_phone)
    EditText mEtPhone;
    @BindView(R.id.ed_tab_verification_code)
    EditText mEtVerificationCode;
    @BindView(R.id.et_register_verification)
    EditText mEtMsgCode;
    @BindView(R.id.et_register_password)
    EditText mEtPassword;
    @BindView(R.id.imgv_tab_code)
    ImageView mImgvVerificationCode;
    @BindView(R.id.tv_register_submit)
    TextView mTvSubmit;
    @BindView(R.id.tb_tab_send)
    TimerButton mTbSend;
    @BindView(R.id.ll_register)
    LinearLayout mLlContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "注册";
        // The captcha is loaded at once so the image is there before the user needs its answer for
        // the SMS request.
        refreshCaptcha();
        setupStatusBar();
    }

    @OnClick({R.id.tb_tab_send, R.id.imgv_tab_code, R.id.tv_register_submit})
    public void onClick(View view) {
        // The three ids handled here are exactly those listed in @OnClick; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.tb_tab_send: {
                requestSmsCode();
            }
            break;
            case R.id.imgv_tab_code: {
                refreshCaptcha();
            }
            break;
            case R.id.tv_register_submit: {
                register();
            }
            break;
        }
    }

    /**
     * Checks the phone number, then the captcha answer, and stops with a toast at the first empty
     * one. Otherwise it puts the request to send_sms.php, and handleSmsResponse handles the reply.
     */
    private void requestSmsCode() {
        RequestParams params = new RequestParams();
        String phoneNum = mEtPhone.getText().toString().trim();
        String verificationCode = mEtVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            DeviceUtils.showToast(this, "请输入您的手机号");
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            DeviceUtils.showToast(this, "请输入图形验证码");
            return;
        }
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("phone", phoneNum);
        params.addParam("type", "3");
        params.addParam("captch_code", verificationCode);
        params.addParam("app_name", getString(R.string.app_name));
        requestPut("/app/user/send_sms.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject jsonObj) {
                handleSmsResponse(isSuccess, jsonObj);
            }
        });
    }

    /**
     * Fields are checked in the order phone, SMS code, password, and only the first empty one is
     * reported. Values are trimmed, so a field holding only spaces counts as empty.
     */
    private void register() {
        String phoneNum = mEtPhone.getText().toString().trim();
        String smsCode = mEtMsgCode.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            DeviceUtils.showToast(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            DeviceUtils.showToast(this, "请输入短信验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DeviceUtils.showToast(this, "请输入您的密码");
            return;
        }
        RequestParams params = new RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("phone", phoneNum);
        params.addParam("authcode", smsCode);
        params.addParam("pwd", password);
        params.addParam("did", DeviceIdHelper.getSavedDeviceId(this));
        requestPut("/app/user/register.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject jsonObj) {
                handleRegisterResponse(isSuccess, jsonObj);
            }
        });
    }

    /**
     * On failure, checkResponse has already shown a toast and the countdown does not start, so the
     * button can be pressed again.
     */
    private void handleSmsResponse(boolean isSuccess, JSONObject jsonObj) {
        if (checkResponse(isSuccess, jsonObj)) {
            DeviceUtils.hideKeyboard(RegisterActivity.this, mTbSend.getWindowToken());
            mTbSend.start();
        }
    }

    /**
     * A transport failure shows the network-error toast; otherwise the reply must carry code 0. A
     * missing code reads as -1 and counts as failure, and the server's desc is shown, or the
     * internal-error string if desc is absent. Example: {"code":3,"desc":"x"} shows "x" and
     * returns false.
     */
    private boolean checkResponse(boolean isSuccess, JSONObject jsonObj) {
        if (!isSuccess) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return false;
        }
        int code = jsonObj.optInt("code", -1);
        if (code != 0) {
            DeviceUtils.showToast(this, jsonObj.optString("desc", getString(R.string.toast_txt_internal_error)));
            return false;
        }
        return true;
    }

    /**
     * This reads code with getInt, so a reply without it throws JSONException, which is only
     * printed. Codes 1 and 2 show the server's desc or a default, and other non-zero codes show
     * nothing. Code 0 also needs a data object, or it takes the same exception path.
     */
    private void handleRegisterResponse(boolean isSuccess, JSONObject jsonObj) {
        if (!isSuccess) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }
        try {
            int code = jsonObj.getInt("code");
            if (code == 1) {
                // 非法操作
                DeviceUtils.showToast(this, jsonObj.optString("desc", "非法操作,请重启"));
            } else if (code == 2) {
                // 内部错误
                DeviceUtils.showToast(this, jsonObj.optString("desc", getString(R.string.toast_txt_internal_error)));
            } else if (code == 0) {
                saveUserAndEnter(jsonObj.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The update, save, login flag, navigation and finish all run in this order as one task on
     * DeviceUtils.executor, so MainActivity starts only after the user has been saved and flagged.
     */
    private void saveUserAndEnter(final JSONObject jsonObj) {
        DeviceUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                AppUser.getInstance().updateFromJson(jsonObj);
                AppUser.getInstance().saveUser();
                AppUser.getInstance().setLoggedIn();
                DeviceUtils.startActivity(RegisterActivity.this, MainActivity.class, null);
                RegisterActivity.this.finish();
            }
        });
    }

    private void refreshCaptcha() {
        RequestParams params = new RequestParams();
        params.addParam("uid", String.valueOf(AppUser.getInstance().getUser().getUid()));
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        // A '?' is always appended here, so the indexOf in the log call always finds it.
        String codeUrl = HttpManager.buildHttpsUrl("app.server.example", "/app/user/captch_code.php") + "?" + HttpManager.getInstance().buildQueryString(params);
        // the query carries the session id, so only the part before it is logged
        Logger.debug("url,Code", codeUrl.substring(0, codeUrl.indexOf('?')));
        // Both Glide caches are skipped because the URL is the same on every refresh; with
        // caching, the old image would come back instead of a new captcha.
        Glide.with(this)
                .load(codeUrl)  //加载图片
                .diskCacheStrategy(DiskCacheStrategy.NONE) //禁用磁盘缓存
                .skipMemoryCache(true).into(mImgvVerificationCode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupStatusBar() {
        // Only on API 21 and above is the content laid out behind a transparent status bar and its
        // margin then pushed down. On older versions the layout stays as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            adjustContentMargin();
        }
    }

    /**
     * The top margin is the status-bar height plus dp2px(109.0F). For example, 63 plus 327 gives
     * 390. The cast requires mLlContent's parent to be a RelativeLayout.
     */
    private void adjustContentMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlContent.getLayoutParams();
        int marginTop = DeviceUtils.getStatusBarHeight(this) + DeviceUtils.dp2px(109.0F);
        params.setMargins(0, marginTop, 0, 0);
        Logger.debug("Login", "" + marginTop);
        mLlContent.setLayoutParams(params);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_regiser;
    }
}
