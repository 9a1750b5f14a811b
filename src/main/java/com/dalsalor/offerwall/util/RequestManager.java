/*
 * Issues HTTP requests on behalf of one Activity or Fragment and keeps every returned Call so
 * cancelAll can stop them. Each request method wraps the caller's callback: a result is dropped
 * unless the host is still active and a callback was given; otherwise handleResponse shows any
 * server toast and handles the not-logged-in code before the callback runs. Call cancelAll when
 * the host goes away; after that no later result reaches a callback.
 */
package com.dalsalor.offerwall.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cj.lib.app.http.HttpManager;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.FastLoginActivity;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * <p>
 * 统一请求管理类
 */
public class RequestManager {

    /**
     * 请求载体（Activity 或 Fragment）
     */
    private Object host;

    public RequestManager(Activity host) {
        this.host = host;
    }

    public RequestManager(Fragment host) {
        this.host = host;
    }

    /**
     * Holds every Call made through this manager, finished or not; it only empties in cancelAll.
     */
    private Set<Call> pendingCalls = new HashSet<>();

    public void postRequest(String url, HttpManager.RequestParams params,
                            final HttpManager.ResultCallback<JSONObject> callback) {
        // The host is checked before any UI work because the response may arrive after the screen
        // has closed.
        Call call = AppApiHelper.postDefault(url, params, new HttpManager.ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                if (isHostActive() && callback != null) {
                    handleResponse(result);
                    callback.onResult(success, result);
                }
            }
        });
        pendingCalls.add(call);
    }

    public void getRequest(String url, HttpManager.RequestParams params,
                           final HttpManager.ResultCallback<JSONObject> callback) {
        Call call = AppApiHelper.get(url, params, new HttpManager.ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                if (isHostActive() && callback != null) {
                    handleResponse(result);
                    callback.onResult(success, result);
                }
            }
        });
        pendingCalls.add(call);
    }

    public void putRequest(String url, HttpManager.RequestParams params,
                           final HttpManager.ResultCallback<JSONObject> callback) {
        Call call = AppApiHelper.post(url, params, new HttpManager.ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                if (isHostActive() && callback != null) {
                    handleResponse(result);
                    callback.onResult(success, result);
                }
            }
        });
        pendingCalls.add(call);
    }

    private void handleResponse(JSONObject response) {

        // Missing fields fall back to an empty toast, so no message is shown, and code 0, so no
        // special handling runs.
        String toast = response.optString("toast");
        int code = response.optInt("code");
        if (!TextUtils.isEmpty(toast)) {
            DeviceUtils.showToast(AndroidApplication.getInstance(), toast, Toast.LENGTH_LONG);
        }

        // Code 3 finishes the app's activities through the application, drops the host activity's
        // transition animation and opens FastLoginActivity in a new task.
        if (code == 3) {
            // user not authorized
            AndroidApplication.getInstance().finishAllActivities();
            Activity activity = getHostActivity();
            if (activity != null) {
                activity.overridePendingTransition(0, 0);
            }
            startActivityNewTask(FastLoginActivity.class);
            DeviceUtils.showToast(AndroidApplication.getInstance(), "未登录");
        }
    }

    private void startActivityNewTask(Class<?> cls) {
        Intent intent = new Intent(AndroidApplication.getInstance(), cls);
        // NEW_TASK is required because the intent is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AndroidApplication.getInstance().startActivity(intent);
    }


    /**
     * 当前host是否存活
     *
     * @return true host is active
     */
    private boolean isHostActive() {
        if (host == null) {
            return false;
        }
        // An Activity counts as active until it starts finishing.
        if (host instanceof Activity) {
            Activity activity = (Activity) host;
            return !activity.isFinishing();

        } else if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            // A fragment counts only while added, attached to an activity, not being removed and
            // still holding its view, so results arriving after its view is torn down are dropped.
            return !(fragment.isRemoving() || fragment.getActivity() == null
                    || fragment.isDetached() || !fragment.isAdded()
                    || fragment.getView() == null);

        } else if (host instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) host;
            return !(fragment.isRemoving() || fragment.getActivity() == null
                    || fragment.isDetached() || !fragment.isAdded()
                    || fragment.getView() == null);

        } else {
            return false;
        }
    }

    /**
     * 获得当前HOST所在的Activity
     *
     * @return activity
     */
    private Activity getHostActivity() {
        if (host == null) {
            return null;
        }
        if (host instanceof Activity) {
            return (Activity) host;

        } else if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            return fragment.getActivity();

        } else if (host instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) host;
            return fragment.getActivity();
        } else {
            return null;
        }
    }

    public void cancelAll() {
        // Clearing host first makes any callback that still fires see an inactive host and return
        // without effect.
        host = null;
        for (Call call : pendingCalls) {
            call.cancel();
        }
        pendingCalls.clear();
    }
}
