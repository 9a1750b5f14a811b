/*
 * Shows the account tab: nickname, id, rank, experience gap, incomes and balance, plus rows that
 * open other screens. onResume fills the labels from the cached user when logged in, or with
 * placeholders otherwise, then requests fresh account data; onHiddenChanged repeats that request
 * when the tab reappears. The response updates the shared user object, saves it, and refreshViews
 * copies it to the labels. onClick dispatches every bound tap by view id.
 */
package com.dalsalor.offerwall.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.FastLoginActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.SingleWebViewActivity;
import com.dalsalor.offerwall.User;
import com.dalsalor.offerwall.money.CashDetailsActivity;
import com.dalsalor.offerwall.money.FAQActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.upgrade.UpgradeChecker;
import com.dalsalor.offerwall.widget.SingleActionDialog;

import org.json.JSONObject;

public class AccountFragment extends SafeFragment {

    /**
     * Request code attached to the MobileSecurityActivity launch.
     */
    private static int mobileSecurityRequestCode = 1110;
    @BindView(R.id.rl_account_header)
    RelativeLayout mRlHeader;
    @BindView(R.id.rl_mobile_security_on)
    RelativeLayout mLayoutSecurityOn;
    @BindView(R.id.rl_mobile_security_off)
    RelativeLayout mLayoutSecurityOff;
    @BindView(R.id.tv_account_login)
    TextView mTvLogin;
    @BindView(R.id.tv_name)
    TextView mTvNick;
    @BindView(R.id.tv_id)
    TextView mTvId;
    @BindView(R.id.tv_rank)
    TextView mTvRank;
    @BindView(R.id.tv_next_rank)
    TextView mTvNextRank;
    @BindView(R.id.tv_experience)
    TextView mTvExperience;
    @BindView(R.id.tv_history_income)
    TextView mTvHistoryIncome;
    @BindView(R.id.tv_today_income)
    TextView mTvTodayIncome;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.view_notice)
    View mNoticeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "我的";
    }

    private void showUpgradeDialog() {
        UpgradeChecker.checkVersion(getContext(), getChildFragmentManager());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching between show and hide does not call onResume, so the tab reloads here when it
        // becomes visible. The security rows are only switched to the on state; nothing here
        // switches them back.
        if (!hidden) {
            if (AppUser.getInstance().getUser().hasPhone()) {
                mLayoutSecurityOn.setVisibility(View.VISIBLE);
                mLayoutSecurityOff.setVisibility(View.GONE);
            }
            if (AppUser.getInstance().isLoggedIn()) {
                loadAccountInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When logged in, the labels get the cached user's values at once, and loadAccountInfo
        // then fetches current ones.
        if (AppUser.getInstance().isLoggedIn()) {
            User user = AppUser.getInstance().getUser();
            mTvNick.setText(user.getName());
            mTvId.setText(getString(R.string.account_txt_id, user.getId()));
            mTvHistoryIncome.setText(getString(R.string.account_txt_rmb, user.getTotalIncome()));
            mTvTodayIncome.setText(getString(R.string.account_txt_rmb, user.getTodayIncome()));

            loadAccountInfo();

            // The notice dot is only turned on here; tapping the message center row turns it off.
            if (AndroidApplication.getInstance().getMainActivity().isNoticeShown()) {
                mNoticeView.setVisibility(View.VISIBLE);
            }

            if (user.hasPhone()) {
                mLayoutSecurityOn.setVisibility(View.VISIBLE);
                mLayoutSecurityOff.setVisibility(View.GONE);
            }
            mTvLogin.setText("注销");
        } else {
            // When logged out, every label shows a placeholder, amounts show 0.00 and the
            // experience gap shows 0.
            mTvNick.setText("请登录");
            mTvId.setText("请登录");

            mTvRank.setText("请登录");
            mTvNextRank.setText("请登录");
            mTvExperience.setText(getString(R.string.account_txt_exp, 0));
            mTvHistoryIncome.setText(getString(R.string.account_txt_rmb, "0.00"));
            mTvTodayIncome.setText(getString(R.string.account_txt_rmb, "0.00"));
            mTvBalance.setText(getString(R.string.account_txt_rmb, "0.00"));

            mTvLogin.setText("登录");
        }

        // This replaces the bound listener, so it passes the tap on to onClick as that one did.
        mTvId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountFragment.this.onClick(v);
            }
        });
    }

    @OnClick({R.id.rl_mobile_security_off, R.id.rl_mobile_security_on, R.id.tv_name, R.id.tv_id,
            R.id.rl_account_details, R.id.rl_message_center, R.id.rl_feed_back, R.id.rl_help, R.id.rl_settings,
            R.id.rl_quit, R.id.rl_chashin_details, R.id.rl_about_us, R.id.img_avatar, R.id.tv_account_help,
            R.id.tv_account_level})
    public void onClick(View v) {
        // Every id bound above has a case below.
        switch (v.getId()) {
            case R.id.img_avatar:
                DeviceUtils.startActivity(getContext(), UserInfoActivity.class, null);
                break;
            case R.id.tv_account_level:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                DeviceUtils.startActivity(getContext(), SingleWebViewActivity.class, bundle);
                break;
            case R.id.rl_account_details:
                EventReporter.reportEvent(getContext(), "u_mine_income_detail");//我的-收入明细
                DeviceUtils.startActivity(context, AccountDetailsActivity.class, null);
                break;
            case R.id.rl_quit:
                EventReporter.reportEvent(getContext(), "u_mine_logout");//我的-注销
                AppUser.getInstance().logout();
                DeviceUtils.startActivity(getActivity(), FastLoginActivity.class, null);
                DeviceUtils.showToast(getContext(), "您已经成功注销!");
                break;
            case R.id.tv_account_help:
                DeviceUtils.startActivity(getContext(), FAQActivity.class, null);
                break;
            case R.id.rl_help:
                // The help row runs the version upgrade check.
                showUpgradeDialog();
                break;
            case R.id.rl_settings:
                // The settings row only shows a one-button message dialog.
                SingleActionDialog dialog = new SingleActionDialog(context);
                dialog.setMessage("为保障您的资金安全，提现时会将您的支付宝与此账号绑定。");
                dialog.show();
                break;
            case R.id.rl_about_us:
                DeviceUtils.startActivity(getActivity(), AboutUsActivity.class, null);
                break;
            case R.id.rl_chashin_details:
                EventReporter.reportEvent(getContext(), "u_mine_chashin_detail");//我的-圈钱明细
                DeviceUtils.startActivity(getActivity(), CashDetailsActivity.class, null);
                break;
            case R.id.tv_id:
                // Id and name taps open login only when no user is logged in; otherwise they do
                // nothing.
                requireLogin();
                break;
            case R.id.tv_name:
                requireLogin();
                break;
            case R.id.rl_mobile_security_on:
                EventReporter.reportEvent(getContext(), "u_mine_change_pass");//我的-修改密码
                DeviceUtils.startActivity(context, ModifyPwdActivity.class, null);
                break;
            case R.id.rl_mobile_security_off:
                startActivityForResult(new Intent(context, MobileSecurityActivity.class), mobileSecurityRequestCode);
                break;
            case R.id.rl_message_center:
                // Opening the message center clears the notice dot both here and on the main
                // activity.
                if (mNoticeView.getVisibility() == View.VISIBLE) {
                    mNoticeView.setVisibility(View.GONE);
                    AndroidApplication.getInstance().getMainActivity().hideNotice();
                }
                DeviceUtils.startActivity(context, MessageCenterActivity.class, null);
                break;
            case R.id.rl_feed_back:
                DeviceUtils.startActivity(context, FeedBackActivity.class, null);
                break;
        }
    }

    private void requireLogin() {
        if (AppUser.getInstance().isLoggedIn()) {
            return;
        }
        DeviceUtils.startActivity(getActivity(), FastLoginActivity.class, null);
    }

    private void loadAccountInfo() {

        // No request is made when logged out, so the placeholder labels remain.
        if (AppUser.getInstance().isLoggedIn()) {
            request("/app/user/my_account.php", new RequestParams(), new ResultCallback<JSONObject>() {

                @Override
                public void onResult(boolean success, JSONObject result) {
                    onAccountInfoLoaded(success, result);
                }
            });
        }
    }

    private void onAccountInfoLoaded(boolean success, JSONObject result) {
        // A network failure still redraws the labels from the cached user.
        if (!success) {
            refreshViews();
            return;
        }
        // A successful call with no body leaves the views untouched.
        if (result == null) {
            return;
        }
        // Only code 0 with a data object updates the user; other codes change nothing and show
        // nothing.
        if (result.optInt("code") == 0) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                JSONObject userInfo = data.optJSONObject("userInfo");
                JSONObject extInfo = data.optJSONObject("extInfo");

                User user = AppUser.getInstance().getUser();

                // Each section is optional. A missing one leaves its user fields at their previous
                // values, but the user is still saved and redrawn.
                if (userInfo != null) {
                    user.setBalance(userInfo.optString("account"));
                }
                if (extInfo != null) {
                    user.setWealthRank(extInfo.optString("level_name"));
                    // Missing level thresholds default to 0.
                    user.setNextWealthIntegral(extInfo.optInt("next_level_wealth", 0));//本级要求经验值
                    user.setNextWealthRank(extInfo.optString("next_level_name"));//下一级名称
                    user.setAfterNextWealthIntegral(extInfo.optInt("next2_level_wealth", 0));//下级要求经验值
                    user.setAfterNextWealthRank(extInfo.optString("next2_level_name"));//下下级名称
                    user.setTotalIncome(extInfo.optString("history_income"));
                    user.setTodayIncome(extInfo.optString("today_income"));
                }
                // Saving before refreshViews keeps the stored user and the labels in step.
                AppUser.getInstance().saveUser();
                refreshViews();
            }
        }
    }

    private void refreshViews() {
        User user = AppUser.getInstance().getUser();

        mTvBalance.setText(getString(R.string.account_txt_rmb, user.getBalance()));

        mTvRank.setText(user.getWealthRank());

        // Experience still needed for the next level. For example, a requirement of 500 with 320
        // experience shows 180. The gap goes negative if experience is already past the
        // requirement.
        int gap = user.getNextWealthIntegral() - user.getExperience();

        mTvExperience.setText(getString(R.string.account_txt_exp, gap));
        mTvNextRank.setText(getString(R.string.account_txt_next_rank, user.getNextWealthRank()));
        mTvHistoryIncome.setText(getString(R.string.account_txt_rmb, user.getTotalIncome()));
        mTvTodayIncome.setText(getString(R.string.account_txt_rmb, user.getTodayIncome()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account;
    }
}
