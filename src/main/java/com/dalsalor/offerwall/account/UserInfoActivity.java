/*
 * Shows the account screen, with the nickname and the phone and WeChat binding status, plus rows
 * leading to the nickname editor, phone security, WeChat binding, password change and logout.
 * refreshUserInfo re-reads the AppUser singleton on every onResume, so values changed on screens
 * opened from here are shown on return. It also caches the phone-bound flag in phoneBound, which
 * decides where the security and password rows lead. Without a bound phone, the password row shows
 * a warning dialog that leads to MobileSecurityActivity instead.
 */
package com.dalsalor.offerwall.account;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.util.EventReporter;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.FastLoginActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.money.WXCashActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.ConfirmDialog;

public class UserInfoActivity extends BaseBackActivity {

    @BindView(R.id.rl_user_info_nickname)
    RelativeLayout mRlNickname;
    @BindView(R.id.rl_user_info_security)
    RelativeLayout mRlSecurity;
    @BindView(R.id.rl_user_info_bind_wechat)
    RelativeLayout mRlBindWechat;
    @BindView(R.id.rl_user_info_change_password)
    RelativeLayout mRlChangePassword;
    @BindView(R.id.rl_user_info_quit)
    RelativeLayout mRlQuit;
    @BindView(R.id.tv_user_info_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_user_info_security_status)
    TextView mTvSecurityStatus;
    @BindView(R.id.tv_user_info_wechat_status)
    TextView mTvWechatStatus;

    /**
     * Set only by refreshUserInfo; before the first onResume it is false.
     */
    private boolean phoneBound;
    /**
     * Built on first use and then reused, so its message, title and listener are set only once.
     */
    private ConfirmDialog bindPhoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackTitle("用户信息");
        pageName = "用户信息";

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs here rather than in onCreate so that each return to this screen re-reads the user.
        refreshUserInfo();
    }

    @OnClick({R.id.rl_user_info_nickname, R.id.rl_user_info_security, R.id.rl_user_info_bind_wechat,
            R.id.rl_user_info_change_password, R.id.rl_user_info_quit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info_nickname:
                openNicknameEdit();
                break;
            case R.id.rl_user_info_security:
                openSecurity();
                break;
            case R.id.rl_user_info_bind_wechat:
                openWechatBind();
                break;
            case R.id.rl_user_info_change_password:
                openChangePassword();
                break;
            case R.id.rl_user_info_quit:
                logout();
                break;
        }
    }

    private void openNicknameEdit() {
        DeviceUtils.startActivity(this, SetNicknameActivity.class, null);
    }

    private void openSecurity() {
        // A bound phone is first re-verified through ValidatePhoneActivity; otherwise
        // MobileSecurityActivity is opened to bind one.
        if (phoneBound) {
            DeviceUtils.startActivity(this, ValidatePhoneActivity.class, null);
        }
        else {
            DeviceUtils.startActivity(this, MobileSecurityActivity.class, null);
        }
    }

    private void openWechatBind() {
        Bundle bundle = new Bundle();
        // onlyBind set to 1 is passed to WXCashActivity in the extras bundle.
        bundle.putInt("onlyBind", 1);
        DeviceUtils.startActivity(this, WXCashActivity.class, bundle);
    }

    private void openChangePassword() {
        // Password change opens only with a bound phone; without one, the warning dialog is shown
        // and no event is reported.
        if (phoneBound) {
            EventReporter.reportEvent( getApplicationContext(), "u_mine_change_pass");
            DeviceUtils.startActivity(this, ModifyPwdActivity.class, null);
        }
        else {
            showBindPhoneDialog();
        }
    }

    /**
     * Reports the event, clears the stored session and opens FastLoginActivity.
     */
    private void logout() {
        EventReporter.reportEvent( getApplicationContext(), "u_mine_logout");
        AppUser.getInstance().logout();
        DeviceUtils.startActivity(this, FastLoginActivity.class, null);
        DeviceUtils.showToast(getApplicationContext(), "您已经成功注销!");
    }

    private void refreshUserInfo() {
        AppUser appUser = AppUser.getInstance();
        String nickname = appUser.getUser().getNickname();

        // With no nickname, the row shows the uid formatted through txt_id_title.
        if (TextUtils.isEmpty(nickname)) {
            mTvNickname.setText(getString(R.string.txt_id_title, "" + appUser.getUser().getUid()));
        }
        else {
            // Long names are cut for display only: a 10-character name shows its first 8
            // characters plus "...", and one of exactly 8 is shown whole.
            if (nickname.length() > 8) {
                nickname = nickname.substring(0, 8) + "...";
            }
            mTvNickname.setText(nickname);
        }

        phoneBound = appUser.getUser().isPhoneBound();
        String phoneStatus;
        if (phoneBound) {
            phoneStatus = "已绑定";
        }
        else {
            phoneStatus = "进行绑定";
        }
        mTvSecurityStatus.setText(phoneStatus);

        boolean wechatBound = appUser.getUser().isWechatBound();
        String wechatStatus;
        if (wechatBound) {
            wechatStatus = "已绑定";
        }
        else {
            wechatStatus = "进行绑定";
        }
        mTvWechatStatus.setText(wechatStatus);
        // The row is made non-clickable once WeChat is bound, and clickable again if a later
        // refresh finds it unbound.
        mRlBindWechat.setClickable(!wechatBound);
    }

    private void showBindPhoneDialog() {
        // The first call builds the dialog and makes it non-cancelable; later calls only show the
        // same instance again.
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new ConfirmDialog(this)
                    .setMessage(Html.fromHtml(getString(R.string.txt_bind_phone_waring)))
                    .setDialogTitle("敬告")
                    .setResultListener(new ConfirmDialog.ResultListener() {
                        @Override
                        public void onResult(int buttonId) {
                            // buttonId 1 opens MobileSecurityActivity with toChangePassword set to
                            // 1; any other button does nothing here.
                            if (buttonId == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("toChangePassword", 1);
                                DeviceUtils.startActivity(UserInfoActivity.this, MobileSecurityActivity.class, bundle);
                            }
                        }
                    });

            bindPhoneDialog.show();
            // With cancelable false, back presses and outside taps do not dismiss it, so the user
            // has to pick a button.
            bindPhoneDialog.setCancelable(false);
        }
        else {
            bindPhoneDialog.show();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_info;
    }

}
