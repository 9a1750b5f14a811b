/*
 * Shows a customer-service web page and lets the user copy an account and device summary to paste
 * into it. onCreate sets up the title bar, whose right-hand action calls copyPersonalInfo, and
 * then setupWebView configures the WebView and loads the configured URL with the shared request
 * parameters. When the page asks for a file, the chrome client stores its callback in
 * uploadMessageArray and opens a system picker under request code 1. onActivityResult then passes
 * the answer to handleFileChooserResult, which delivers it and clears the field so each callback
 * is answered once.
 */
package com.dalsalor.offerwall.money;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.User;
import com.dalsalor.offerwall.util.AppApiHelper;
import com.dalsalor.offerwall.util.DeviceUtils;

public class CustomerServiceActivity extends BaseBackActivity {

    @BindView(R.id.service_webview)
    WebView mWebview;
    /**
     * Single-Uri callback. When it is set, onActivityResult answers it with one Uri, or null, and
     * then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback for the page's current file request. It is set in onShowFileChooser and held until
     * the picker returns; null means no request is waiting.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setupWebView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_customer_service;
    }

    private void initTitleBar(){
        setBackTitle("人工客服");
        setRightAction("复制个人信息", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               copyPersonalInfo();
            }
        });
    }

    private void copyPersonalInfo(){
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); // 获取剪贴板管理器
        // getSystemService can return null, so the copy runs only when a clipboard manager exists;
        // otherwise the user sees a failure toast.
        if(clip != null){
            ClipData clipData = ClipData.newPlainText(null, buildUserInfo());
            clip.setPrimaryClip(clipData); // 将ClipData内容放到系统剪贴板里。

            DeviceUtils.showToast(this, "复制成功,请粘贴至输入框!");
        }else{
            DeviceUtils.showToast(this, "复制失败");
        }

    }

    /**
     * Writes one "key:value" line per field, each ending in a newline, in a fixed order. The "id"
     * line carries the user id and the "nickname" line the user's name. Assumes AppUser already
     * holds a non-null user.
     */
    private String buildUserInfo() {
        User user = AppUser.getInstance().getUser();
        StringBuilder userInfo = new StringBuilder();

        userInfo.append("id:").append(user.getId()).append("\n");
        userInfo.append("nickname:").append(user.getName()).append("\n");
        userInfo.append("phone_brand:").append(Build.MODEL).append("\n");
        userInfo.append("android_os:").append(Build.VERSION.RELEASE).append("\n");
        userInfo.append("android_sdk:").append(Build.VERSION.SDK_INT).append("\n");
        userInfo.append("app_name:").append(AppUtil.getAppName(this)).append("\n");
        userInfo.append("version_code:").append(AppUtil.getVersionCode(this)).append("\n");
        userInfo.append("package:").append(getPackageName()).append("\n");
        userInfo.append("network:").append(AppUtil.getNetworkType(this)).append("\n");

        return userInfo.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Wide viewport plus overview mode lays the page out at its own width and then scales it
        // to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // Caps the app cache at 1024 * 1024 * 8 = 8,388,608 bytes, stored in the app's cache
        // directory set on the next lines.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        //滚动可见
        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);

        // Calling loadUrl and returning true keeps every followed link inside this WebView rather
        // than handing it to another app.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        mWebview.setWebChromeClient(new WebChromeClient(){
            // Returning true tells WebView the app now owns filePathCallback and must answer it,
            // which happens in onActivityResult, with null if the pick is cancelled.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                Logger.debug("***", "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
                uploadMessageArray = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // Request code 1 must match the checks in onActivityResult and
                // handleFileChooserResult.
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
                return true;
            };
        });

        String baseUrl = AppConfig.getInstance().getCustomerServiceWebUrl();
        // With no configured URL nothing is loaded and the WebView stays blank.
        if(!TextUtils.isEmpty(baseUrl)){
            // A '?' is added only when the URL has none, and then the common parameters from
            // AppApiHelper are appended as a query string.
            baseUrl = baseUrl + (baseUrl.contains("?") ? "" : "?") + HttpManager.buildQueryString(AppApiHelper.commonParams());
            mWebview.loadUrl(baseUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // A result that arrives with no waiting callback is ignored.
            if (null == uploadMessage && null == uploadMessageArray) {
                return;
            }
            // result is null when the picker was cancelled or returned no intent.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes priority; the single-Uri callback gets result only when no
            // array callback is waiting.
            if (uploadMessageArray != null) {

                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {

                uploadMessage.onReceiveValue(result);
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (uploadMessageArray == null) {
                return;
            }
            // results stays null unless a successful pick yields URIs. Null is still delivered, so
            // the page is always answered.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK ) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // A multiple selection arrives as ClipData with one Uri per item, so three
                    // picked files give an array of length 3.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A single pick arrives as the data string, which is parsed into a one-element
                    // array.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered and then cleared, so a later result under code 1 finds
            // nothing to answer and returns.
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }
}
