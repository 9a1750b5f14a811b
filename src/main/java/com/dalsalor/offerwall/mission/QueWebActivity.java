/*
 * Shows a task's web page in a progress-bar WebView and passes the task identifiers from the
 * launching intent as query parameters. onCreate reads the URL, the ids and an optional title from
 * the intent, then loads the composed URL. It installs a client that reports each link navigation
 * through uploadAccess and can fill the header from the page title. A refresh button in the
 * header's right slot rebuilds the same URL and loads it again. The umId, actId, taskId and
 * webTitle fields are shared by onCreate, both listeners and uploadAccess.
 */
package com.dalsalor.offerwall.mission;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.AppApiHelper;
import com.dalsalor.offerwall.widget.ProgressWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueWebActivity extends BaseBackActivity {
    @BindView(R.id.pwv)
    ProgressWebView mWebView;

    private String umId = "", actId = "", taskId = "", webTitle = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("URL");

        umId = getIntent().getStringExtra("UM_ID");
        actId = getIntent().getStringExtra("ACT_ID");
        taskId = getIntent().getStringExtra("TASK_ID");
        webTitle = getIntent().getStringExtra("WEB_TITLE");

        // When no WEB_TITLE is given, a fixed placeholder is shown until onPageFinished replaces
        // it with the page's own title.
        String title = TextUtils.isEmpty(webTitle) ? "标题" : webTitle;
        setBackTitle(title);
        setSubTitle("编号: " + umId);

        // With no URL, nothing is loaded and no client is installed, but the header and refresh
        // button are still set up.
        if (!TextUtils.isEmpty(url)) {
            HttpManager.RequestParams requestParams = AppApiHelper.commonParams();
            requestParams.addParam("um_id", umId);
            requestParams.addParam("act_id", actId);
            requestParams.addParam("task_id", taskId);

            String finalUrl = url + ((url.contains("?") ? "" : "?") + HttpManager.buildQueryString(requestParams));
            Logger.d("QueWebActivity", "url->" + finalUrl);
            mWebView.loadUrl(finalUrl);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.d("QueWebActivity", "shouldOverrideUrlLoading: url->" + url);
                    uploadAccess(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String _url) {
                    super.onPageFinished(view, _url);
                    String title = view.getTitle();
                    // An explicit WEB_TITLE takes priority, so the page title is used only when
                    // that extra was empty.
                    if (TextUtils.isEmpty(webTitle) && !TextUtils.isEmpty(title)) {
                        setBackTitle(title);
                    }
                }
            });
        }

        TextView rightTxt = getRightActionView();
        rightTxt.setText("");
        rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_web_refresh, 0);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the intent again and the parameters are rebuilt, so a
                // refresh loads a freshly composed URL rather than the page currently shown.
                String url = getIntent().getStringExtra("URL");
                if (!TextUtils.isEmpty(url)) {
                    HttpManager.RequestParams requestParams = AppApiHelper.commonParams();
                    requestParams.addParam("um_id", umId);
                    requestParams.addParam("act_id", actId);
                    requestParams.addParam("task_id", taskId);

                    String finalUrl = url + ((url.contains("?") ? "" : "?") + HttpManager.buildQueryString(requestParams));
                    Logger.d("QueWebActivity", "onClick.url->" + finalUrl);
                    mWebView.loadUrl(finalUrl);
                }
            }
        });

    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_faq;
    }

    // Reports the visited URL together with a Unix timestamp for the current task.
    private void uploadAccess(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Integer division gives whole seconds, so 5,999 ms becomes 5.
            long currentTime = System.currentTimeMillis() / 1000;
            jsonObject.put("url", url);
            jsonObject.put("time", currentTime);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            // These params are built fresh rather than from commonParams, so only the four
            // parameters added below are sent.
            HttpManager.RequestParams requestParams = new HttpManager.RequestParams();
            requestParams.addParam("task_id", taskId);
            requestParams.addParam("um_id", umId);
            requestParams.addParam("act_id", actId);
            requestParams.addParam("access", jsonArray.toString());
            requestPut("/app/task/access_upload.php", requestParams, null);


        } catch (JSONException e) {
            // On a JSON failure the stack trace is printed and no upload is sent.
            e.printStackTrace();
        }
    }
}
