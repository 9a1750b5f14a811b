/*
 * Drives the invite screen: it shows the user's invite code, rules and friend income, accepts a
 * friend's invite code, and starts sharing through four social channels or two QR-code dialogs.
 * Two server calls fill the screen. The invite income request runs whenever the refresh layout
 * starts refreshing, which happens on view creation, on pull and on tab reselect. The invite
 * advert request runs on every resume and loads ShareConfig, whose invite status then gates most
 * actions: status 1 lets the code be shown and shared, and status 2 leads to phone binding
 * instead. A completed share is reported to the server with the shareType chosen just before it
 * started.
 */
package com.dalsalor.offerwall.share;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.SingleWebViewActivity;
import com.dalsalor.offerwall.account.MobileSecurityActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.ConfirmDialog;
import com.dalsalor.offerwall.widget.ImageShareDialog;
import com.dalsalor.offerwall.widget.SaveImageDialog;
import com.dalsalor.offerwall.widget.ShareDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the tab-reselect callback so tapping the current tab refreshes and scrolls to top,
 * and the share-dialog callback so a chosen channel id comes back through onShareClick.
 */
public class ShareFragment extends SafeFragment implements MainActivity.TabReselectListener, ShareDialog.OnShareListener {

    /**
     * These fields are filled in by ShareFragment_ViewBinding and set back to null on unbind, so
     * they must stay non-private, and code run from network callbacks cannot assume they are set.
     */
    @BindView(R.id.rl_share_cheats) RelativeLayout mRlCheats;
    @BindView(R.id.tv_share_rules) TextView mTvRules;
    @BindView(R.id.tv_share_history) TextView mTvHistory;
    @BindView(R.id.tv_share_code) TextView mTvCode;
    @BindView(R.id.et_share_invite_code) EditText mEtInviteCode;
    @BindView(R.id.tv_share_rules_tip) TextView mTvTip;
    @BindView(R.id.tv_share_copy) TextView mTvCopy;
    @BindView(R.id.rl_share_tab2) RelativeLayout mRlSharetab;
    @BindView(R.id.refresh_layout_share) TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.sv_share_content) ScrollView mSvContent;
    @BindView(R.id.tv_share_friends_num) TextView mTvFriends;
    @BindView(R.id.tv_share_share_income) TextView mTvIncome;
    @BindView(R.id.tv_share_today_income) TextView mTvTodayIncome;

    /**
     * Created on first need and then kept, so later calls reuse the same dialog with its
     * non-cancelable setting.
     */
    private ConfirmDialog bindPhoneDialog;

    /**
     * Shared singleton, also read through ShareConfig.getInstance() in the QR dialogs; its invite
     * status and exchange status decide what the screen allows.
     */
    private ShareConfig shareConfig = ShareConfig.getInstance();
    private ShareDialog shareDialog;
    private ImageShareDialog imageShareDialog;
    private SaveImageDialog saveImageDialog;


    /**
     * Channel code sent to the server after a share: 1 for iv_share_wechat, 2 for
     * iv_share_moments, 3 for iv_share_qq and 4 for iv_share_qzone. shareByChannel sets it before
     * each share and the listener reads it on completion, so it holds whichever channel was
     * started last.
     */
    private int shareType = 1;
    /**
     * Passed to every share action. Only success has an effect: it reports the share to the server
     * and logs an analytics event. Errors are only logged, and cancels are ignored.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Logger.info("ShareFragment", "分享成功--->"+shareType);
            reportShare(shareType);
            EventReporter.reportEvent(getContext(), "u_invite_share_success");
        }

        @Override public void onError(Platform platform, int action, Throwable throwable) {
            Logger.error("ShareFragment", "分享失败，平台对象--->"+platform+"异常信息"+throwable);
        }

        @Override public void onCancel(Platform platform, int action) {

        }
    };

    @Override protected int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "邀请";
    }

    /**
     * Sets up a pull-down-only refresh header tinted with the primary colour, with load-more and
     * over-scroll turned off. The startRefresh at the end triggers onRefresh, so the income
     * request runs once as soon as the view exists.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        ProgressLayout headerView = new ProgressLayout(context);
        mRefreshLayout.setHeaderView(headerView);
        headerView.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        mRefreshLayout.setOverScrollRefreshShow(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableOverScroll(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadInviteIncome();
            }
        });
        mRefreshLayout.startRefresh();
    }

    /**
     * Single handler for all seven clickable views; the binding class routes each of them here,
     * and the switch picks the action by view id.
     */
    @OnClick({R.id.tv_share_share_desc, R.id.tv_share_history, R.id.tv_share_copy, R.id.tv_share_exchange,
            R.id.rl_share, R.id.rl_share_picture, R.id.rl_share_face2face}) public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_share_share_desc: {
                // 查看分享说明
                EventReporter.reportEvent(getContext(), "u_invite_strategy");
                openStrategyPage();
            }
            break;
            case R.id.tv_share_history: {
                // 邀请记录详情页面
                EventReporter.reportEvent(getContext(), "u_invite_reward_detail");
                openHistoryPage();
            }
            break;
            case R.id.tv_share_copy: {
                // Status 1 copies the shown code, and status 2 opens phone binding directly
                // without the warning dialog. Any other value does nothing.
                int codeStatus = shareConfig.getInviteStatus();
                if (codeStatus == 1) {
                    // 复制邀请码
                    copyInviteCode();
                } else if (codeStatus == 2) {
                    // 没有绑定手机号，跳转到手机账号绑定界面
                    DeviceUtils.startActivity(getActivity(), MobileSecurityActivity.class, null);
                }
            }
            break;
            case R.id.tv_share_exchange: {
                // 兑换好友邀请码
                acceptInviteCode();
            }
            break;
            case R.id.rl_share: {
                // 分享
                showShareDialog();
            }
            break;
            case R.id.rl_share_picture: {
                // 保存邀请二维码图片
                showPictureQrDialog();
            }
            break;
            case R.id.rl_share_face2face: {
                // 当面扫码邀请
                showFace2FaceQrDialog();
            }
            break;
        }
    }

    /**
     * 打开邀请规则说明页面
     */
    private void openStrategyPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        DeviceUtils.startActivity(getActivity(), SingleWebViewActivity.class, bundle);
    }

    /**
     * 打开邀请记录详情页面
     */
    private void openHistoryPage() {
        DeviceUtils.startActivity(getActivity(), ShareHistoryActivity.class, null);
    }

    /**
     * 提交好友邀请码
     */
    private void acceptInviteCode() {
        // An empty field stops here with a toast and no request. The text is sent as typed,
        // without trimming, so a code made only of spaces passes this check.
        String inviteCode = mEtInviteCode.getText().toString();
        if (TextUtils.isEmpty(inviteCode)) {
            DeviceUtils.showToast(getActivity(), "请输入您的好友邀请码");
            return;
        }
        RequestParams params = new RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("invite_code", inviteCode);
        // The reply goes to handleAcceptResult, which also updates the balance and hides the input
        // area on success.
        requestSilently("/app/user/accept_invite.php", params, new ResultCallback<JSONObject>() {
            @Override public void onResult(boolean isSuccessful, JSONObject jsonObject) {
                handleAcceptResult(isSuccessful, jsonObject);
            }
        });
    }

    /**
     * 复制邀请码
     */
    private void copyInviteCode() {
        if (shareConfig.getInviteStatus() == 1) {
            // A null clipboard service and an empty code label both end with a failure toast and
            // nothing copied.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                String code = mTvCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    DeviceUtils.showToast(getActivity(), "复制失败");
                    return;
                }
                // The code is read from the label rather than from ShareConfig, so it copies what
                // refreshShareInfo last displayed.
                cmb.setPrimaryClip(ClipData.newPlainText(null, code));
                EventReporter.reportEvent(getContext(), "u_invite_copy_code");
                DeviceUtils.showToast(getActivity(), "复制成功,请粘贴至输入框!");
            } else {
                DeviceUtils.showToast(getActivity(), "复制失败");
            }
        } else {
            showBindPhoneDialog();
        }
    }

    /**
     * 填写好友邀请码兑换
     */
    private void handleAcceptResult(boolean isSuccessful, JSONObject jsonObject) {
        // A failed request or a missing body gives a network toast, and a non-zero code shows the
        // server's desc text. A success reply that lacks data or userInfo is dropped without any
        // message.
        if (isSuccessful && jsonObject != null) {
            if (jsonObject.optInt("code") != 0) {
                DeviceUtils.showToast(getActivity(), jsonObject.optString("desc"));
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONObject userInfo = data.optJSONObject("userInfo");
            if (userInfo == null) {
                return;
            }
            // The new balance goes both to the in-memory user and to preferences under mBalance,
            // so the two agree. optString yields an empty string if account is missing.
            String balance = userInfo.optString("account");
            AppUser.getInstance().getUser().setBalance(balance);
            SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
            editor.putString("mBalance", balance);
            editor.apply();
            // optDouble returns NaN when award_money is absent or not numeric, and that value is
            // what the dialog text is formatted with.
            double award = data.optDouble("award_money");
            mTvTip.setText("您已成功兑换邀请码");
            // Setting exchange status 2 locally matches the check in refreshShareInfo, so a later
            // refresh from the same config also keeps the input area hidden.
            shareConfig.setInviteExchangeStatus(2);
            hideShareTab();
            showAwardDialog(award);
        } else {
            DeviceUtils.showToast(getActivity(), "获取信息失败，请检查网络");
        }
    }

    /**
     * 兑换成功时弹出提示
     *
     * @param award 奖励金额
     */
    private void showAwardDialog(double award) {
        // Does nothing if the fragment is no longer attached; the award is formatted into an HTML
        // string resource.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity())
                    .setMessage(Html.fromHtml(getString(R.string.txt_invite_accepted, award)))
                    .setDialogTitle("温馨提示")
                    .setButtonTexts(new String[]{"知道了", "去完成"})
                    .setResultListener(new ConfirmDialog.ResultListener() {
                        @Override public void onResult(int index) {
                            // Index 1 is the second button, which switches the main activity to
                            // its money tab; any other index has no effect here.
                            if (index == 1) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) {
                                    mainActivity.selectMoneyTab();
                                }
                            }
                        }
                    });
            dialog.show();
            // setCancelable is applied after show, so the back key and outside taps cannot dismiss
            // the dialog.
            dialog.setCancelable(false);
        }
    }

    /**
     * 加载邀请广告数据（主要是分享数据）
     */
    private void loadInviteAdvert() {
        RequestParams params = new RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        // Runs on every onResume, so the share config and the code and bind labels are refreshed
        // each time the screen comes back.
        request("/app/advert/invite_advert.php", params, new ResultCallback<JSONObject>() {
            @Override public void onResult(boolean isSuccessful, JSONObject jsonObject) {
                handleAdvertResult(isSuccessful, jsonObject);
            }
        });
    }

    /**
     * 分享配置数据设置
     */
    private void handleAdvertResult(boolean isSuccessful, JSONObject jsonObject) {
        // Failures and non-zero codes are ignored silently, leaving the previous config and labels
        // on screen.
        if (isSuccessful && jsonObject != null) {
            if (jsonObject.optInt("code") != 0) {
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            // The config must be loaded before refreshShareInfo, which reads every label from it.
            shareConfig.loadFromJson(data);
            refreshShareInfo();
        }
    }

    /**
     * 初始化分享页面
     */
    private void refreshShareInfo() {
        mTvRules.setText(Html.fromHtml(shareConfig.getInviteReward()));
        mTvTip.setText(shareConfig.getInviteExchangeTips());
        // Only status 2 hides the input area. Nothing here shows it again, so once hidden it stays
        // hidden for the life of the view.
        if (shareConfig.getInviteExchangeStatus() == 2) {
            hideShareTab();
        }
        // Status 1 shows the code in dark text with a copy action. Any other value shows a greyed
        // bind-phone prompt with a bind action, and the copy click then branches on the same
        // status.
        if (shareConfig.getInviteStatus() == 1) {
            mTvCode.setText(shareConfig.getInviteCode());
            mTvCode.setTextColor(getResources().getColor(R.color.text_33));
            mTvCopy.setText("复制");
        } else {
            mTvCode.setText("绑定手机可见");
            mTvCode.setTextColor(getResources().getColor(R.color.text_99));
            mTvCopy.setText("绑定");
        }
    }

    /**
     * 隐藏输入好友邀请码
     */
    private void hideShareTab() {
        // Removes the friend-code input row and greys the tip. It is used both after a successful
        // exchange and when the config already reports status 2.
        mRlSharetab.setVisibility(View.GONE);
        mTvTip.setTextColor(getResources().getColor(R.color.text_99));
    }

    @Override public void onResume() {
        super.onResume();
        loadInviteAdvert();
    }

    /**
     * 根据渠道分享
     */
    private void shareByChannel(int channel) {
        // Status 2 shows the warning dialog instead of sharing. Every other status, including
        // values other than 1, goes on to share.
        if (shareConfig.getInviteStatus() == 2) {
            showBindPhoneDialog();
        } else {
            ShareAction shareAction = null;

            // Each case logs its own analytics event, builds its parameters from ShareConfig and
            // sets shareType before creating the action. The QQ and WeChat ids both use
            // QzoneShareParams, and the QQ one also sets a title URL. iv_share_qzone sends text
            // only, and iv_share_moments uses its own builder.
            switch (channel) {
                case R.id.iv_share_qq: {
                    EventReporter.reportEvent(getContext(), "u_invite_shared_qq_f");
                    QzoneShareParams params = new QzoneShareParams.QzoneShareParamsBuilder()
                            .withImageUrl(shareConfig.getQqImageUrl())
                            .withText(shareConfig.getQqDesc())
                            .withTitle(shareConfig.getQqTitle())
                            .withUrl(shareConfig.getQqUrl())
                            .withTitleUrl(shareConfig.getQqUrl())
                            .build();
                    shareType = 3;
                    shareAction = new QqShareAction(shareType, params, shareListener, getActivity());
                }
                break;
                case R.id.iv_share_qzone: {
                    EventReporter.reportEvent(getContext(), "u_invite_shared_qq_z");
                    TextShareParams params = new TextShareParams();
                    params.setText(shareConfig.getQzoneDesc());
                    shareType = 4;
                    shareAction = new QqShareAction(shareType, params, shareListener, getActivity());
                }
                break;
                case R.id.iv_share_wechat: {
                    EventReporter.reportEvent(getContext(), "u_invite_share_wx_f");
                    QzoneShareParams params = new QzoneShareParams.QzoneShareParamsBuilder()
                            .withImageUrl(shareConfig.getWeixinImageUrl())
                            .withText(shareConfig.getWeixinDesc())
                            .withTitle(shareConfig.getWeixinTitle())
                            .withUrl(shareConfig.getWeixinUrl())
                            .build();
                    shareType = 1;
                    shareAction = new WechatShareAction(shareType, params, shareListener, getActivity());
                }
                break;
                case R.id.iv_share_moments: {
                    EventReporter.reportEvent(getContext(), "u_invite_shared_wx_z");
                    WechatMomentsShareParams wechatParams = new WechatMomentsShareParams.WechatMomentsShareParamsBuilder()
                            .withImageUrl(shareConfig.getMomentsImageUrl())
                            .withText(shareConfig.getMomentsDesc())
                            .withUrl(shareConfig.getMomentsUrl())
                            .build();
                    shareType = 2;
                    shareAction = new WechatShareAction(shareType, wechatParams, shareListener, getActivity());
                }
                break;
            }

            // An id that matches no case leaves shareAction null and shows a failure toast, with
            // shareType left unchanged.
            if (shareAction != null) {
                EventReporter.reportEvent(getContext(), "u_invite_share");
                shareAction.share();
            } else {
                DeviceUtils.showToast(getActivity(), "分享失败,请稍后重试");
            }
        }

    }

    /**
     * 检测手机绑定功能 显示提示
     */
    private void showBindPhoneDialog() {
        // Built once with a warning message; index 1 opens phone binding. Later calls show the
        // same instance again.
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new ConfirmDialog(getActivity())
                    .setMessage(Html.fromHtml(getString(R.string.txt_bind_phone_waring)))
                    .setDialogTitle("敬告")
                    .setResultListener(new ConfirmDialog.ResultListener() {
                        @Override public void onResult(int index) {
                            if (index == 1) {
                                DeviceUtils.startActivity(getActivity(), MobileSecurityActivity.class, null);
                            }
                        }
                    });
            bindPhoneDialog.show();
            bindPhoneDialog.setCancelable(false);
        } else {
            bindPhoneDialog.show();
        }
    }

    /**
     * 向服务器上报分享数据
     */
    private void reportShare(int shareType) {
        // No callback is passed, so the outcome of the report is not looked at here.
        RequestParams params = new RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("share_type", "" + shareType);
        requestSilently("/app/advert/invite_share.php", params, null);
    }

    @Override public void onTabReselected() {
        // Views are null after unbind, hence the checks. Skipping while a refresh or load is
        // already running avoids restarting it. startRefresh reaches loadInviteIncome through the
        // refresh listener.
        if (mSvContent != null && mRefreshLayout != null && (!mRefreshLayout.isRefreshing() && !mRefreshLayout.isLoadingMore())) {
            mRefreshLayout.startRefresh();
            mSvContent.scrollTo(0, 0);
        }
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Scrolls back to the top whenever the fragment becomes visible again, without reloading
        // anything.
        if (!hidden && mSvContent != null) {
            mSvContent.scrollTo(0, 0);
        }
    }

    /**
     * 加载好友收益数据
     */
    private void loadInviteIncome() {
        // No fields of its own: uid and session_id go out with the common parameters, as on every request.
        request("/app/user/invite_income.php", new RequestParams(), new ResultCallback<JSONObject>() {
            @Override public void onResult(boolean isSuccessful, JSONObject jsonObject) {
                handleIncomeResult(isSuccessful, jsonObject);
            }
        });
    }

    /**
     * 好友收益-数据回调
     */
    @SuppressLint("SetTextI18n") private void handleIncomeResult(boolean isSuccessful, JSONObject jsonObject) {
        // The reply can arrive after the views were unbound; returning first keeps the nulled
        // fields from being touched.
        if (!isViewActive()) {
            return;
        }
        // Stops the spinner for every outcome past the view check, including malformed replies.
        mRefreshLayout.finishRefreshing();
        // A successful call with a null body, a non-zero code or no data returns quietly and keeps
        // the old numbers. Only a failed call resets them to zero and shows a toast.
        if (isSuccessful) {
            if (jsonObject == null) {
                return;
            }
            if (jsonObject.optInt("code") != 0) {
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            // optInt gives 0 if num is missing; the two money values are shown as text after
            // formatMoney.
            mTvFriends.setText("" + data.optInt("num"));
            String sumMoney = data.optString("sum_money");
            String todayIncome = data.optString("today_income");
            mTvIncome.setText(formatMoney(sumMoney));
            mTvTodayIncome.setText(formatMoney(todayIncome));
        } else {
            mTvFriends.setText("0");
            mTvIncome.setText("0.00");
            mTvTodayIncome.setText("0.00");
            DeviceUtils.showToast(getActivity(), "获取信息失败，请检查网络");
        }
    }

    /**
     * 判断钱数是否为零
     */
    private String formatMoney(String money) {
        // Only the exact string 0 becomes 0.00. For example, 12.5 and 0.0 pass through unchanged,
        // and a missing key, which optString turns into an empty string, shows as blank.
        if (money.equals("0")) {
            money = "0.00";
        }
        return money;
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {
        // The dialog is created once and reused. The listener is set after each show, so a chosen
        // channel comes back to onShareClick and then to shareByChannel.
        if (shareDialog == null) {
            shareDialog = new ShareDialog();
        }
        shareDialog.show(getFragmentManager(), "tag");
        shareDialog.setListener(this);
    }

    @Override public void onShareClick(int id) {
        shareByChannel(id);
    }

    /**
     * 显示面对面扫二维码弹窗
     */
    private void showFace2FaceQrDialog() {
        if (shareConfig.getInviteStatus() == 2) {
            showBindPhoneDialog();
        } else {
            HttpManager.RequestParams params = new RequestParams();
            // Type 2 here and type 1 in showPictureQrDialog select between the two QR images of
            // the same endpoint.
            params.addParam("type", "2");//两个二维码参数
            params.addParam("invite_code", ShareConfig.getInstance().getInviteCode());
            // The invite code goes into the query string of the HTTPS URL that the dialog
            // receives.
            String url = HttpManager.buildHttpsUrl("app.invite.example", "/app/advert/invite_qrcode.php") + "?" + HttpManager.buildQueryString(params);
            // Only the first call creates the dialog, so the dialog keeps the URL built then; a
            // URL built on a later call is not passed on.
            if (imageShareDialog == null) {
                imageShareDialog = ImageShareDialog.newInstance(getString(R.string.txt_dialog_share_desc2), url);
            }
            imageShareDialog.show(getFragmentManager(), "tag");
        }

    }

    /**
     * 显示保存二维码到相册弹窗
     */
    private void showPictureQrDialog() {
        if (shareConfig.getInviteStatus() == 2) {
            showBindPhoneDialog();
        } else {
            HttpManager.RequestParams params = new RequestParams();
            params.addParam("type", "1");//两个二维码参数
            params.addParam("invite_code", ShareConfig.getInstance().getInviteCode());
            String url = HttpManager.buildHttpsUrl("app.invite.example", "/app/advert/invite_qrcode.php") + "?" + HttpManager.buildQueryString(params);
            if (saveImageDialog == null) {
                // As with the face-to-face dialog, the URL is fixed when the dialog is first
                // created.
                saveImageDialog = SaveImageDialog.newInstance(getString(R.string.txt_dialog_share_desc1), url);
            }
            saveImageDialog.show(getFragmentManager(), "tag");
        }
    }

}
