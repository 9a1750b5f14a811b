/*
 * Screen that either binds a weixin account with a verification code or, once bound, takes a
 * withdrawal amount and submits it; the onlyBind intent extra chooses between the two. Bind and
 * cash each show a LoadingDialog, wait 250 ms and send the request through requestPut. The reply
 * goes through checkResponse before the AppUser singleton, its SharedPreferences and the views are
 * updated. A successful withdrawal starts WXCheckStatusService with the returned order id. The
 * cash field's TextWatcher is attached only by refreshBindState, and outside bind-only mode
 * onResume shows a warning dialog while the user has no phone number.
 */
package com.dalsalor.offerwall.money;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.account.MobileSecurityActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.ConfirmDialog;
import com.dalsalor.offerwall.widget.LoadingDialog;
import com.dalsalor.offerwall.widget.SingleActionDialog;

import org.json.JSONObject;

public class WXCashActivity extends BaseBackActivity {
    @BindView(R.id.layout_wx_unbind)
    LinearLayout mLayoutUnbind;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.layout_wx_bind)
    LinearLayout mLayoutBind;
    @BindView(R.id.tv_wx_nick)
    TextView mTvWXNick;
    @BindView(R.id.et_cash)
    EditText mEtCash;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;
    @BindView(R.id.tv_wx_cash_desc)
    TextView mTvDesc;

    /**
     * 0 when the onlyBind extra is missing. Only the value 1 makes a completed bind finish the
     * screen and skips the phone check in onResume; the title instead tests for 0.
     */
    private int bindOnly;
    /**
     * Created once and reused by showBindPhoneWarning, so repeated onResume calls do not stack new
     * dialogs.
     */
    private ConfirmDialog bindPhoneDialog;
    /**
     * Replaced by each bind or cash request; the result handlers use whichever was created last.
     */
    private LoadingDialog loadingDialog;

    /**
     * minCash is overwritten from AppConfig in onCreate and cashStep stays 10. With both at 10,
     * the amounts 10, 20 and 30 pass and 15 does not.
     */
    private int minCash = 10;
    private int cashStep = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindOnly = getIntent().getIntExtra("onlyBind", 0);
        String title = bindOnly == 0 ? "微信提现" : "绑定微信";
        setBackTitle(title);
        setRightAction("联系客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FAQActivity.class, null);
            }
        });

        mTvBalance.setText(getString(R.string.txt_balance, AppUser.getInstance().getUser().getBalance()));
        // An already bound user goes straight to refreshBindState, which in bind-only mode
        // finishes the screen at once.
        if (AppUser.getInstance().getUser().isWxBound()) {
            refreshBindState();
        } else {
            mLayoutUnbind.setVisibility(View.VISIBLE);
            mLayoutBind.setVisibility(View.GONE);
        }
        // Read in onCreate, before any typing can reach cashWatcher, which compares amounts
        // against it.
        minCash = AppConfig.getInstance().getWxCashApplyMin();
        mTvDesc.setText(getString(R.string.txt_cash_apply_amount_wx, minCash));

    }

    private void requestCash() {
        // The stored balance is a string parsed as a float, and the entered amount is parsed as an
        // int. For example, balance "25.5" with input 30 stops here with a toast and sends no
        // request.
        if (Float.parseFloat(AppUser.getInstance().getUser().getBalance()) < Integer.parseInt(mEtCash.getText().toString())) {
            DeviceUtils.showToast(this, "余额不足");
            return;
        }
        loadingDialog = LoadingDialog.newInstance(this, "提现申请...");
        loadingDialog.show();
        // The request runs 250 ms later on the view's handler, after the dialog is shown; the
        // amount is read again at that point, not at the moment of the tap.
        mEtCash.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addParam("money", mEtCash.getText().toString());
                requestPut("/app/cash/weixin/apply_cash.php", params, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject json) {
                        handleCashResult(success, json);
                    }
                });
            }
        }, 250);
    }

    private void handleCashResult(boolean success, JSONObject json) {
        // When checkResponse fails, its toast is shown together with the dialog's error state.
        if (checkResponse(success, json)) {
            try {
                // getJSONObject throws on a missing or non-object key, so those cases end in the
                // catch below rather than at the length checks.
                JSONObject jData = json.getJSONObject("data");
                if (jData != null && jData.length() > 0) {
                    JSONObject jUser = jData.getJSONObject("userInfo");
                    if (jUser != null && jUser.length() > 0) {
                        String balance = jUser.getString("account");
                        int wealthLevel = jUser.getInt("wealth_level");
                        int wealthIntegral = jUser.getInt("wealth_integral");
                        // The new balance, wealth level and integral go both to the in-memory user
                        // and to preferences under m-prefixed keys, so the two copies match.
                        AppUser.getInstance().getUser().setBalance(balance);
                        AppUser.getInstance().getUser().setWealthLevel(wealthLevel);
                        AppUser.getInstance().getUser().setWealthIntegral(wealthIntegral);
                        SharedPreferences.Editor edit = AppUser.getInstance().getPreferences().edit();
                        edit.putString("mBalance", balance);
                        edit.putInt("mWealthLevel", wealthLevel);
                        edit.putInt("mWealthIntegral", wealthIntegral);
                        edit.apply();

                        // The order just placed is polled until WeChat has paid it.
                        startService(new Intent(this, WXCheckStatusService.class).putExtra("mOid", jData.optString("order_id")));
                        //Update ui
                        mTvBalance.setText(getString(R.string.txt_balance, balance));
                        // Clearing the field fires cashWatcher with empty text, which disables
                        // submit until a new valid amount is typed.
                        mEtCash.setText("");
                        // The dialog shows success first; the SingleActionDialog then shows the
                        // server's desc and finishes the screen on its action.
                        loadingDialog.showSuccess("提现成功");
                        //Show result
                        SingleActionDialog dialog = new SingleActionDialog(this);
                        dialog.setMessage(json.optString("desc"));
                        dialog.setCallback(new SingleActionDialog.OnActionListener() {
                            @Override
                            public void onAction(View view) {
                                finish();
                            }
                        });
                        dialog.show();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                DeviceUtils.showToast(this, "发生未知错误");
            }
        } else {
            loadingDialog.showError("提现失败");
        }
    }

    /**
     * Only emptiness of the code is checked here; anything else about it is left to the server.
     */
    private void requestBind() {
        if (TextUtils.isEmpty(mEtCode.getText().toString())) {
            DeviceUtils.showToast(this, "验证码不能为空");
            return;
        }
        loadingDialog = LoadingDialog.newInstance(this, "绑定中...");
        loadingDialog.show();
        mEtCash.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addParam("verfication_code", mEtCode.getText().toString());
                requestPut("/app/cash/weixin/apply_bind.php", params, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject json) {
                        handleBindResult(success, json);
                    }
                });
            }
        }, 250);
    }

    private void handleBindResult(boolean success, JSONObject json) {
        if (checkResponse(success, json)) {
            try {
                JSONObject jData = json.getJSONObject("data");
                if (jData != null && jData.length() > 0) {
                    JSONObject jUser = jData.getJSONObject("userInfo");
                    if (jUser != null && jUser.length() > 0) {
                        // Only weixin_nick is taken from userInfo; refreshBindState then reads it
                        // back from AppUser to show it.
                        String wx = jUser.getString("weixin_nick");
                        AppUser.getInstance().getUser().setWxName(wx);
                        SharedPreferences.Editor edit = AppUser.getInstance().getPreferences().edit();
                        edit.putString("mWxName", wx);
                        edit.apply();
                        loadingDialog.dismiss();
                        DeviceUtils.showToast(this, "绑定成功");
                        // In bind-only mode this finishes the screen; otherwise it switches to the
                        // withdrawal layout.
                        refreshBindState();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                DeviceUtils.showToast(this, "发生未知错误，请重新操作");
            }
        } else {
            loadingDialog.showError("绑定失败");
        }
    }

    /**
     * Called from onCreate for an already bound user and after a successful bind. It is what
     * attaches cashWatcher, so until it runs the submit button keeps whatever enabled state the
     * layout gives it.
     */
    private void refreshBindState() {
        if (bindOnly == 1) {
            finish();
            return;
        }
        mLayoutUnbind.setVisibility(View.GONE);
        mLayoutBind.setVisibility(View.VISIBLE);
        mTvWXNick.setText(getString(R.string.txt_wx_nick, AppUser.getInstance().getUser().getWxName()));
        mTvWXNick.setVisibility(View.VISIBLE);
        mEtCash.addTextChangedListener(cashWatcher);
    }

    /**
     * A network failure and a code other than 0 both show a toast and return false. A missing code
     * counts as -1, so a reply without one fails. The server's desc is preferred, with a generic
     * resource string as fallback.
     */
    private boolean checkResponse(boolean success, JSONObject json) {
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return false;
        } else if (json.optInt("code", -1) != 0) {
            DeviceUtils.showToast(this, json.optString("desc", getString(R.string.toast_txt_internal_error)));
            return false;
        }
        return true;
    }

    private TextWatcher cashWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // A leading zero clears the field, so amounts such as 0 or 05 cannot be entered. The
            // setText call re-enters this watcher with empty text, which lands in the last branch.
            if (input.startsWith("0")) {
                mEtCash.setText("");
                mTvSubmit.setEnabled(false);
            } else if (input.length() > 0) {
                // With minCash 10 and cashStep 10, an input of 30 enables submit, 25 fails the
                // step test and 5 fails the minimum.
                int cash = Integer.parseInt(input);
                boolean canSubmit = cash >= minCash && cash % cashStep == 0;
                mTvSubmit.setEnabled(canSubmit);
            } else {
                mTvSubmit.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private void copyGzhName() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the text of the txt_gzh_name resource under the fixed clip label "label".
        ClipData clipData = ClipData.newPlainText("label", getString(R.string.txt_gzh_name));
        cm.setPrimaryClip(clipData);
        DeviceUtils.showToast(this, "复制成功");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_wxcashin;
    }

    /**
     * ButterKnife wires these three ids to this method through WXCashActivity_ViewBinding, and the
     * switch dispatches on the view id.
     */
    @OnClick({R.id.tv_confirm, R.id.tv_submit, R.id.tv_gzh})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                requestBind();
                break;
            case R.id.tv_submit:
                requestCash();
                break;
            case R.id.tv_gzh:
                copyGzhName();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bind-only mode skips the phone check, so a user can bind without a phone number.
        if (bindOnly == 1) {
            return;
        }
        showBindPhoneWarning();
    }

    private void showBindPhoneWarning() {
        if (TextUtils.isEmpty(AppUser.getInstance().getUser().getPhone())) {
            // Built once and made non-cancelable so back or outside taps cannot dismiss it; later
            // resumes just show the same dialog again.
            if (bindPhoneDialog == null) {
                bindPhoneDialog = new ConfirmDialog(this)
                        .setMessage(Html.fromHtml(getString(R.string.txt_bind_phone_waring)))
                        .setDialogTitle("敬告")
                        .setResultListener(new ConfirmDialog.ResultListener() {
                            @Override
                            public void onResult(int which) {
                                // 0 closes this screen. 1 opens MobileSecurityActivity, and coming
                                // back from it runs onResume, which checks the phone again.
                                switch (which) {
                                    case 0:
                                        finish();
                                        break;
                                    case 1:
                                        DeviceUtils.startActivity(WXCashActivity.this, MobileSecurityActivity.class, null);
                                        break;
                                }
                            }
                        });
                bindPhoneDialog.show();
                bindPhoneDialog.setCancelable(false);
            } else {
                bindPhoneDialog.show();
            }
        }
    }
}
