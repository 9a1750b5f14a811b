/*
 * Shows the invitation guide page: on creation it sets the back-bar title and page name, then
 * loads the invite help URL from the shared AppConfig instance into the bound progress web view.
 */
package com.dalsalor.offerwall.share;

import android.annotation.SuppressLint;
import android.os.Bundle;

import butterknife.BindView;

import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.ProgressWebView;

/**
 * 邀请攻略
 */
@SuppressLint("Registered")
public class ShareCheatsActivity extends BaseBackActivity {
    @BindView(R.id.wv_share_cheats_content)
    ProgressWebView mWvContent;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_share_cheats;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("邀请攻略");
        pageName = "邀请攻略";
        String url = AppConfig.getInstance().getInviteHelp();
        mWvContent.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field can be null here once the binding's unbind has cleared it, so destroy is only
        // called on a live view.
        if (mWvContent != null) {
            mWvContent.destroy();
        }
    }
}
