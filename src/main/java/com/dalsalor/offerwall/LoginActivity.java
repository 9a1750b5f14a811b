/*
 * Runs the login screen. Login checks the password and account, sends them with the saved device
 * id to the login endpoint, and routes the reply to onLoginResult. On server code 0 the returned
 * user data is applied, saved and marked logged in on a background executor. Back on the UI
 * thread, every open activity is finished and MainActivity is started. Two other buttons open the
 * forgot-password and register screens. On API 21+ the layout is drawn under a transparent status
 * bar, and the icon is moved down to clear it.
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

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseCompatActivity {

	@BindView(R.id.et_login_account)
	EditText mEtAccount;

	@BindView(R.id.et_login_password)
	EditText mEtPassword;

	@BindView(R.id.tv_login_login)
	TextView mTvLogin;

	@BindView(R.id.tv_login_fgt_password)
	TextView mTvFgtPassword;

	@BindView(R.id.tv_login_register)
	TextView mTvRegister;

	@BindView(R.id.imgv_login_ic)
	ImageView mImgvIcon;

	//region init

	@Override
	public int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "登录";
		// setTransparentStatusBar reads the bound mImgvIcon, so it must run after super.onCreate.
		setTransparentStatusBar();
	}

	//endregion

	//region logic

	@OnClick({R.id.tv_login_register, R.id.tv_login_fgt_password, R.id.tv_login_login})
	public void onClick(final View view) {
		// Only the three ids in @OnClick reach this switch. The last case needs no break because
		// nothing follows it.
		switch (view.getId()) {
		case R.id.tv_login_fgt_password:
			DeviceUtils.startActivity(this, FgtPasswordActivity.class, null);
			break;
		case R.id.tv_login_register:
			DeviceUtils.startActivity(this, RegisterActivity.class, null);
			break;
		case R.id.tv_login_login:
			attemptLogin();
		}
	}

	/**
	 * The password is checked before the account, so when both are empty only "fill in password"
	 * is shown. Both values are trimmed first, so input of only spaces counts as empty.
	 */
	private void attemptLogin() {
		String password = mEtPassword.getText().toString().trim();
		String account = mEtAccount.getText().toString().trim();

		if (TextUtils.isEmpty(password)) {
			DeviceUtils.showToast(this, "请填写密码");
			return;
		}

		if (TextUtils.isEmpty(account)) {
			DeviceUtils.showToast(this, "请填写账号");
			return;
		}

		RequestParams params = new RequestParams();
		params.addParam("password", password);
		params.addParam("username", account);
		// The device id is read from DeviceIdHelper's saved value rather than being computed here.
		params.addParam("did", DeviceIdHelper.getSavedDeviceId(this));

		requestPut("/app/user/login.php", params, new ResultCallback<JSONObject>() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				onLoginResult(success, response);
			}
		});
	}

	/**
	 * Handles codes the same way as the password reset. Codes 1 and 2 toast the server's desc or a
	 * fallback, code 0 continues, and any other code is silently ignored. A missing code or data
	 * field throws a JSONException that is only printed.
	 */
	private void onLoginResult(boolean success, JSONObject response) {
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

	/**
	 * The user is updated, saved and then marked logged in, in that order and off the main thread.
	 * The navigation happens on the UI thread because it touches activities.
	 */
	private void saveUserAndEnter(final JSONObject data) {
		DeviceUtils.executor.execute(new Runnable() {
			@Override
			public void run() {
				AppUser.getInstance().updateFromJson(data);
				AppUser.getInstance().saveUser();
				AppUser.getInstance().setLoggedIn();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Finishing every activity, this one included, before starting
						// MainActivity leaves MainActivity as the only screen, so back does not
						// return to login. overridePendingTransition(0, 0) then turns off the
						// transition animation.
						AndroidApplication.getInstance().finishAllActivities();
						overridePendingTransition(0, 0);
						DeviceUtils.startActivity(LoginActivity.this, MainActivity.class, null);
					}
				});
			}
		});
	}

	// endregion

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTransparentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			adjustIconMargin();
		}
	}

	/**
	 * The cast requires the icon's parent to be a RelativeLayout. The top margin is the status bar
	 * height plus dp2px(64): if those return 48 and 128, the icon sits 176 px from the top, and
	 * its other margins are 0.
	 */
	private void adjustIconMargin() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImgvIcon.getLayoutParams();
		int margin = DeviceUtils.getStatusBarHeight(this) + DeviceUtils.dp2px(64.0F);
		lp.setMargins(0, margin, 0, 0);

		Logger.log("Login", "" + margin);

		mImgvIcon.setLayoutParams(lp);
	}


}
