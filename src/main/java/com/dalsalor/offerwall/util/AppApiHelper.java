/*
 * Wraps the shared HttpManager so every request to the app's API host carries a fixed set of user,
 * device and build parameters. Each public request method first passes its params through
 * addCommonParams, which builds a new params object when given null, then hands the call and the
 * caller's callback to HttpManager and returns the okhttp Call so the caller can cancel it.
 * commonParams exposes the same set on its own.
 */
package com.dalsalor.offerwall.util;

import android.os.Build;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.AppUser;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * 业务相关的api接口封装类
 */
public class AppApiHelper {

    public static Call post(String path, HttpManager.RequestParams params, HttpManager.ResultCallback<JSONObject> callback) {
        // Reassigning params covers a null argument: a fresh object is built, so the request still
        // carries the common fields.
        params = addCommonParams(params);
        return HttpManager.getInstance().post("app.offerwall.example", path, params, callback);
    }

    public static Call get(String path, HttpManager.RequestParams params, HttpManager.ResultCallback<JSONObject> callback) {
        params = addCommonParams(params);
        return HttpManager.getInstance().get("app.offerwall.example", path, params,
                callback);
    }

    /**
     * Uses the same host and the same HttpManager post call as post.
     */
    public static Call postDefault(String path, HttpManager.RequestParams params, HttpManager.ResultCallback<JSONObject> callback) {
        params = addCommonParams(params);
        return HttpManager.getInstance().post("app.offerwall.example", path, params,
                callback);
    }

    /**
     * 添加公共参数
     */
    private static HttpManager.RequestParams addCommonParams(HttpManager.RequestParams params) {
        if (params == null) {
            params = new HttpManager.RequestParams();
        }
        // Read from the current AppUser at call time, so each request carries whatever uid and
        // session the user object holds at that moment; concatenating with "" turns the uid into
        // text.
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("imei", AppConfig.deviceId);
        params.addParam("rimei", AppConfig.imei);
        params.addParam("imsi", AppConfig.imsi);
        params.addParam("phone_brand", "" + Build.MODEL);//品牌型号
        params.addParam("channel", AppConfig.channelName);
        params.addParam("version_code", AppConfig.versionCode);
        params.addParam("package", AppConfig.packageName);
        params.addParam("from", AppConfig.protocolVersion);
        params.addParam("network_state", DeviceUtils.getNetworkType());
        params.addParam("package", AppConfig.packageName);
        params.addParam("a_code", Build.VERSION.RELEASE);//手机系统版本
        params.addParam("s_code", "" + android.os.Build.VERSION.SDK_INT);//手机API
        // Device identifier hashed by the library helper, using the application instance as
        // context.
        params.addParam("dm", DeviceIdHelper.getHashedDeviceId(AndroidApplication.getInstance()));

        // 参数中含有 session_id，不写入日志
        Logger.d("AppHelper", "FormatRequestParams");

        return params;
    }

    /**
     * 公共请求参数
     */
    public static HttpManager.RequestParams commonParams() {
        return addCommonParams(null);
    }
}
