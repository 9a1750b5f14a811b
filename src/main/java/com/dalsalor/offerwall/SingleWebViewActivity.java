/*
 * Shows one web page in a ProgressWebView, chosen by the int extra "type". A value of 0, or no
 * extra, loads the invite guide URL, and 1 loads the level description URL; each URL comes from
 * the AppConfig singleton, with a matching title. Any other value leaves the view empty.
 */
package com.dalsalor.offerwall;

import android.annotation.SuppressLint;
import android.os.Bundle;

import butterknife.BindView;

import com.dalsalor.offerwall.widget.ProgressWebView;

@SuppressLint("Registered")
public class SingleWebViewActivity extends BaseBackActivity {
    @BindView(R.id.wv_share_cheats_content)
    ProgressWebView mWvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0:
                loadInviteGuide();
                break;
            case 1:
                loadLevelDescription();
                break;
        }
    }

    private void loadInviteGuide() {
        setBackTitle("邀请攻略");
        pageName = "邀请攻略";
        String inviteHelpUrl = AppConfig.getInstance().getInviteHelp();
        mWvContent.loadUrl(inviteHelpUrl);
    }

    private void loadLevelDescription() {
        setBackTitle("等级说明");
        pageName = "等级说明";
        String aboutLevel = AppConfig.getInstance().getAboutLevel();
        mWvContent.loadUrl(aboutLevel);
    }

    /**
     * The web view is destroyed after super.onDestroy, and only while the field is still set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWvContent != null) {
            mWvContent.destroy();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_webview;
    }
}
