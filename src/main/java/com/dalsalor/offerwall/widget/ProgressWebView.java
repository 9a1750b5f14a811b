/*
 * WebView with a thin horizontal progress bar laid over its top edge. The bar is a child view
 * placed with AbsoluteLayout params. ProgressChromeClient shows and advances it while a page loads
 * and hides it at 100. onScrollChanged moves it with the scroll offset so it stays at the visible
 * top. Link clicks load inside this view, zoom is enabled, and the back key steps back through
 * page history.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dalsalor.offerwall.R;

public class ProgressWebView extends WebView implements View.OnKeyListener {
    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化ProgressBar
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        //设置高度
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                4,
                0,
                0));
        // This drawable replaces the platform's horizontal bar look.
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);//设置显示风格
        addView(progressBar);
        //设置WebView对WebViewClient、WebChromeClient
        this.setWebViewClient(new UrlOverrideClient());
        this.setWebChromeClient(new ProgressChromeClient());
        //启用支持缩放
        WebSettings ws = this.getSettings();
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        //监听返回键
        this.setOnKeyListener(this);

    }

    //按返回键时在网页历史中后退
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled. The matching key-up falls through to return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // With no history left, back is not consumed, so the host handles it as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                this.goBack();
                return true;
            }
        }
        return false;
    }

    public class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link, whatever its scheme, is loaded inside this view, and returning true
            // stops the WebView's default handling.
            view.loadUrl(url);
            return true;
        }

    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hidden at 100. Any lower value shows the bar again, so a new navigation brings it
            // back.
            if (newProgress==100) {
                progressBar.setVisibility(View.GONE);
            }
            else {
                if (progressBar.getVisibility()==View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of a WebView scroll with its content. Setting x and y to the scroll offset
        // keeps the bar at the visible top; after scrolling 500px down, y becomes 500.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
