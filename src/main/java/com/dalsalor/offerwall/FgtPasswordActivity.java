/*
 * Drives the forgot-password screen. On creation it loads a captcha image. The send button checks
 * the phone number and captcha, then requests an SMS code and starts the timer button once the
 * server accepts. Submit checks the phone number, SMS code and new password and sends them to the
 * reset endpoint. On server code 0 it stores the returned user data on a background executor,
 * opens MainActivity and closes this screen. Every server reply arrives in a ResultCallback and is
 * handed to one of the result methods.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.TimerButton;

import org.json.JSONException;
import org.json.JSONObject;

public class FgtPasswordActivity extends BaseCompatActivity {

	@BindView(R.id.et_fgt_password_phone)
	EditText mEtPhone;

	/**
	 * Text of the captcha image loaded by refreshCaptcha. It is sent as captch_code with the SMS
	 * request only.
	 */
	@BindView(R.id.ed_tab_verification_code)
	EditText mEtVerificationCode;

	/**
	 * SMS code the user received. It is sent as authcode with the reset request.
	 */
	@BindView(R.id.et_fgt_password_msg_verification)
	EditText mEtMsgCode;

	@BindView(R.id.imgv_tab_code)
	ImageView mImgvVerificationCode;

	@BindView(R.id.tv_fgt_password_submit)
	TextView mTvSubmit;

	/**
	 * Its countdown is started only by onSendSmsResult after the server accepts the SMS request.
	 */
	@BindView(R.id.tb_tab_send)
	TimerButton mTbSend;

	@BindView(R.id.et_fgt_password_new_password)
	EditText mEtNewPassword;

	@BindView(R.id.imgv_fgt_password_back)
	ImageView mImgvBack;

	// region init

	@Override
	public int getLayoutResId() {
		return R.layout.activity_fgt_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "忘记密码";
		// refreshCaptcha and setTransparentStatusBar both read bound view fields, so they must
		// stay after super.onCreate.
		refreshCaptcha();
		setTransparentStatusBar();
	}

	// endregion

	//region logic

	@OnClick({R.id.imgv_fgt_password_back, R.id.imgv_tab_code, R.id.tb_tab_send, R.id.tv_fgt_password_submit})
	public void onClick(final View view) {
		// The four cases match the ids listed in @OnClick. A click from any other id falls through
		// the switch and does nothing.
		switch (view.getId()) {
		case R.id.imgv_fgt_password_back:
			finish();
			break;
		case R.id.imgv_tab_code:
			refreshCaptcha();
			break;
		case R.id.tb_tab_send:
			sendSmsCode();
			break;
		case R.id.tv_fgt_password_submit:
			submitNewPassword();
			break;
		}
	}

	/**
	 * Fields are checked in the order phone, SMS code, password, and only the first empty one is
	 * reported. Because each value is trimmed, input of only spaces, such as "   ", becomes "" and
	 * counts as empty.
	 */
	private void submitNewPassword() {
		final String phone = mEtPhone.getText().toString().trim();
		final String code = mEtMsgCode.getText().toString().trim();
		final String password = mEtNewPassword.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			DeviceUtils.showToast(this, "请输入手机号");
			return;
		}

		if (TextUtils.isEmpty(code)) {
			DeviceUtils.showToast(this, "请输入短信验证码");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			DeviceUtils.showToast(this, "请输入您的密码");
			return;
		}

		RequestParams params = new RequestParams();
		// The uid comes from the stored AppUser, not from the form, and is turned into a string by
		// concatenating it with "".
		params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
		params.addParam("phone", phone);
		params.addParam("authcode", code);
		params.addParam("pwd", password);

		requestPut("/app/user/find_password.php", params, new ResultCallback<JSONObject>() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				onResetPasswordResult(success, response);
			}
		});
	}

	/**
	 * Sends the phone number and captcha text to request an SMS code. Nothing is sent unless both
	 * are non-empty after trimming.
	 */
	private void sendSmsCode() {
		final RequestParams params = new RequestParams();
		final String phone = mEtPhone.getText().toString().trim();
		final String captch = mEtVerificationCode.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			DeviceUtils.showToast(this, "清输入您的手机号");
			return;
		}

		if (TextUtils.isEmpty(captch)) {
			DeviceUtils.showToast(this, "清输入图形验证码");
			return;
		}

		// Unlike the reset request, this one also sends session_id. The captcha image was
		// requested with the same uid and session_id.
		params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
		params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
		params.addParam("phone", phone);
		params.addParam("type", "4");
		params.addParam("captch_code", captch);
		params.addParam("app_name", getString(R.string.app_name));

		requestPut("/app/user/send_sms.php", params, new ResultCallback<JSONObject>() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				onSendSmsResult(success, response);
			}
		});
	}

	/**
	 * On failure the keyboard stays open and the timer is not started, so the user can correct the
	 * input and press send again.
	 */
	private void onSendSmsResult(boolean success, JSONObject response) {
		if (isSmsResponseOk(success, response)) {
			DeviceUtils.hideKeyboard(this, mTbSend.getWindowToken());
			mTbSend.start();
		}
	}

	/**
	 * Returns true only when the transport succeeded and the reply's code is exactly 0. A reply
	 * with no code reads as -1, so it fails, and a reply with no desc shows the generic
	 * internal-error text.
	 */
	private boolean isSmsResponseOk(boolean success, JSONObject response) {
		if (success == false) {
			DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
			return false;
		}

		if (response.optInt("code", -1) != 0) {
			DeviceUtils.showToast(this, response.optString("desc", getString(R.string.toast_txt_internal_error)));
			return false;
		}

		return true;
	}

	/**
	 * Codes 1 and 2 show the server's desc or a fallback text. Code 0 continues to
	 * saveUserAndEnter, and any other code is ignored without a message. A missing or non-numeric
	 * code, or a missing data object on code 0, raises a JSONException that is only printed.
	 */
	private void onResetPasswordResult(boolean success, JSONObject response) {
		if (success == false) {
			DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
			return;
		}

		try {
			int code = response.getInt("code");

			if (code == 1) {
				DeviceUtils.showToast(this, response.optString("desc", "非法操作,请重启"));

			} else if (code == 2) {
				DeviceUtils.showToast(this, response.optString("desc", getString(R.string.toast_txt_internal_error)));

			} else if (code == 0) {
				saveUserAndEnter(response.getJSONObject("data"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveUserAndEnter(final JSONObject data) {
		// The user is updated and saved on DeviceUtils.executor, off the main thread, and is saved
		// before being marked logged in. The activity calls go back to the main thread.
		DeviceUtils.executor.execute(new Runnable() {
			@Override
			public void run() {
				AppUser.getInstance().updateFromJson(data);
				AppUser.getInstance().saveUser();
				AppUser.getInstance().setLoggedIn();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// finish follows startActivity so that pressing back from MainActivity
						// does not return to the reset form.
						DeviceUtils.startActivity(FgtPasswordActivity.this, MainActivity.class, null);
						finish();
					}
				});
			}
		});
	}

	/**
	 * Builds the captcha URL from the current uid and session_id, which is the same URL on every
	 * call. Glide therefore skips both disk and memory caches, so each refresh fetches a new image
	 * instead of showing the cached one.
	 */
	private void refreshCaptcha() {
		RequestParams params = new RequestParams();
		params.addParam("uid", String.valueOf(AppUser.getInstance().getUser().getUid()));
		params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());

		HttpManager.getInstance();
		String url = HttpManager.buildHttpsUrl("app.example", "/app/user/captch_code.php") + "?" + HttpManager.buildQueryString(params);

		Glide.with(this)
			.load(url)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.skipMemoryCache(true)
			.into(mImgvVerificationCode);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTransparentStatusBar() {
		// Only on API 21 and above does the layout extend under a transparent status bar. Older
		// versions keep the default bar, and the back button keeps its layout margin.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			adjustBackButtonMargin();
		}

	}

	/**
	 * The cast requires the back button's parent to be a RelativeLayout. The top margin is the
	 * status bar height plus dp2px(10): if those return 48 and 20, the button sits 68 px from the
	 * top, with a left margin of dp2px(15).
	 */
	private void adjustBackButtonMargin() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImgvBack.getLayoutParams();
		int margin = DeviceUtils.getStatusBarHeight(this) + DeviceUtils.dp2px(10.0F);
		lp.setMargins(DeviceUtils.dp2px(15.0F), margin, 0, 0);

		Logger.log("Login", "" + margin);

		mImgvBack.setLayoutParams(lp);
	}

	// endregion
}
