package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TalkingData game analytics SDK: nothing is sent anywhere; once init has run,
 * page and event calls are written to the log under the tag "TalkingDataGA".
 */
public class TalkingDataGA {

    static final String TAG = "TalkingDataGA";
    private static String appId;

    public static void init(Context context, String appId, String channel) {
        TalkingDataGA.appId = appId;
        Log.i(TAG, "init app " + appId + ", channel " + channel);
    }

    public static void onResume(Activity activity) {
        log("resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("pause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        log("event " + eventId + " " + params);
    }

    static void log(String message) {
        if (appId != null) {
            Log.i(TAG, message);
        }
    }
}
