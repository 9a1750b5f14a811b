/*
 * Shows one message, choosing its form from the "open_type" intent extra: 0 puts the "content"
 * string in a text view, 1 loads the "link" URL into a WebView, and any other value shows the
 * error layout. For links, the WebView client shows a loading dialog when a page starts and
 * records main-frame errors in loadFailed. When the page finishes it dismisses the dialog and sets
 * the error layout's visibility from that flag. Tapping the error layout runs loadContent again,
 * and onDestroy releases the WebView.
 */
package com.dalsalor.offerwall.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.LoadingDialog;

public class MessageContentActivity extends BaseBackActivity {

    @BindView(R.id.wv_content)
    WebView mWvContent;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    @BindView(R.id.layout_net_error)
    LinearLayout mLlErrorPage;

    private LoadingDialog loadingDialog;

    /**
     * Set by either error callback and read in onPageFinished, so an error reported during a load
     * keeps the error layout visible after the dialog closes.
     */
    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("消息详情");
        loadContent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent() {
        // A missing extra falls back to 2, which matches neither branch and so ends in the error
        // layout.
        int openType = getIntent().getIntExtra("open_type", 2);
        if (openType == 0) {
            //文本内容
            mTvContent.setVisibility(View.VISIBLE);
            String txtContent = getIntent().getStringExtra("content");
            // Both null and "" count as empty, so either one shows the error layout instead of
            // setting text.
            if (TextUtils.isEmpty(txtContent)) {
                mLlErrorPage.setVisibility(View.VISIBLE);
            } else {
                mTvContent.setText(txtContent);
            }
        } else if (openType == 1) {
            //链接
            mWvContent.setVisibility(View.VISIBLE);
            mWvContent.getSettings().setJavaScriptEnabled(true);//允许执行js
            mWvContent.getSettings().setSupportMultipleWindows(true);//设置支持多窗口
            mWvContent.loadUrl(getIntent().getStringExtra("link"));
            mWvContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // A redirect starts the page again before it finishes, so the one dialog is
                    // reused and onPageFinished dismisses it.
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog.newInstance(MessageContentActivity.this, "加载中...");
                    }
                    loadingDialog.show();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // On API 23 and up the request-based overload below receives errors, and its
                    // super call can pass main-frame errors on to this one, so returning early
                    // keeps each failure from being handled twice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return;
                    }
                    loadFailed = true;
                    mLlErrorPage.setVisibility(View.VISIBLE);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Failed subresources such as images or scripts are ignored; only a main-frame
                    // failure marks the load as failed.
                    if (request.isForMainFrame()) {
                        loadFailed = true;
                        mLlErrorPage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingDialog.dismiss();
                    // Because visibility comes from the flag, an error layout left from an earlier
                    // failure is hidden once a retry finishes without errors.
                    mLlErrorPage.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            //无内容
            mLlErrorPage.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.layout_net_error})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.layout_net_error) {
            //刷新消息内容
            loadContent();
            // Clearing the flag after loadUrl still works, because WebView callbacks run later on
            // the main thread, after this click handler returns.
            loadFailed = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWvContent) {
            // The null check skips destroy when the field holds no WebView.
            mWvContent.destroy();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_message_content;
    }
}
