/*
 * Base for the app's activities: each registers with AndroidApplication on create and is removed
 * on destroy or back press. It reports page start and end to two analytics libraries under
 * pageName, and forwards GET, POST and PUT calls to its own RequestManager, cancelling them on
 * destroy. A screen created before the application is marked ready, other than the splash screen,
 * is finished and replaced by the splash screen.
 */
package com.dalsalor.offerwall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.RequestManager;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    private RequestManager httpHelper;
    /**
     * Analytics page name reported in onResume and onPause; subclasses set it in onCreate so it is
     * in place before the first resume.
     */
    protected String pageName="default";
    public BaseActivity() {
        super();
        httpHelper = new RequestManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Execution continues after finish(), so a redirected activity is still added below and
        // leaves the set again in onDestroy.
        if (!AndroidApplication.getInstance().isReady() && !(this instanceof SplashActivity)) {
            finish();
            DeviceUtils.startActivity(this, SplashActivity.class, null);
        }
        // 将当前Activity添加到 AndroidApplication
        AndroidApplication.getInstance().addActivity(this);
    }

    public void requestGet(String url, RequestParams params, ResultCallback<JSONObject> callback) {
        httpHelper.getRequest(url, params, callback);
    }

    public void requestPost(String url, RequestParams params, ResultCallback<JSONObject> callback) {
        httpHelper.postRequest(url, params, callback);
    }

    public void requestPut(String url, RequestParams params, ResultCallback<JSONObject> callback) {
        httpHelper.putRequest(url, params, callback);
    }

    public void cancelRequests() {
        httpHelper.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequests();
        // 从 AndroidApplication 移除当前Activity
        AndroidApplication.getInstance().removeActivity(this);
    }

    // 重写onBackPressed方法
    @Override
    public void onBackPressed() {
        // super is not called; removeActivity finishes the activity, so back always closes it
        // through the application's bookkeeping.
        AndroidApplication.getInstance().removeActivity(this);
    }

    public void openActivity(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (null != bundle) intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataGA.onResume(this);
        // One TalkingData event named "pageName" is sent per resume and per pause, told apart by
        // the key activity_onResume or activity_onPause.
        Map<String,Object> params=new HashMap<>();
        params.put("activity_onResume",pageName);
        TalkingDataGA.onEvent("pageName",params);
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataGA.onPause(this);
        Map<String,Object> params=new HashMap<>();
        params.put("activity_onPause",pageName);
        TalkingDataGA.onEvent("pageName",params);


        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }
}
