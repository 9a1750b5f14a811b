/*
 * Withdrawal hub screen: it shows the current balance and the minimum withdrawal amounts for the
 * Ali and Wx options from AppConfig. Clicking a row opens the details, Ali or Wx withdrawal
 * screen, and the title bar action opens the FAQ screen.
 */
package com.dalsalor.offerwall.money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;

public class CashActivity extends BaseBackActivity {

    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.tv_cashin_desc_ali)
    TextView mTvCashinDescAli;
    @BindView(R.id.tv_cashin_desc_wx)
    TextView mTvCashinDescWx;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_cashin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("提现");
        setRightAction("帮助中心", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FAQActivity.class, null);
            }
        });
        // The minimums are set once in onCreate, each as the configured amount followed by "元起".
        mTvCashinDescAli.setText(AppConfig.getInstance().getAliCashApplyMin() + "元起");
        mTvCashinDescWx.setText(AppConfig.getInstance().getWxCashApplyMin() + "元起");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reread on every resume, not only once in onCreate. CashDetailsActivity
        // writes a new balance into AppUser, so returning from it shows the updated value.
        mTvBalance.setText(getString(R.string.txt_balance, AppUser.getInstance().getUser().getBalance()));
    }

    /**
     * The generated binding routes the three row ids here; any other id falls through the switch
     * with no action.
     */
    @OnClick({R.id.layout_details, R.id.layout_ali, R.id.layout_wx})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_details:
                DeviceUtils.startActivity(this, CashDetailsActivity.class, null);
                break;
            case R.id.layout_ali:
                DeviceUtils.startActivity(this, AliCashActivity.class, null);
                break;
            case R.id.layout_wx:
                DeviceUtils.startActivity(this, WXCashActivity.class, null);
                break;
        }
    }
}
