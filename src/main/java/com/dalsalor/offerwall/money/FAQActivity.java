/*
 * Shows the help-centre page from AppConfig in a ProgressWebView with JavaScript turned on. Its
 * right-hand title action opens CustomerServiceActivity.
 */
package com.dalsalor.offerwall.money;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.ProgressWebView;

public class FAQActivity extends BaseBackActivity {


    @BindView(R.id.pwv)
    ProgressWebView mWebView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackTitle("帮助中心");
        setRightAction("人工客服", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(CustomerServiceActivity.class, null);
            }
        });

        // The URL is loaded as configured; unlike CustomerServiceActivity, no common query
        // parameters are added.
        String url = AppConfig.getInstance().getCustomerServiceUrl();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);

        // Returning true consumes every long press, so the WebView's default long-press handling,
        // such as text selection, never starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_faq;
    }

}
