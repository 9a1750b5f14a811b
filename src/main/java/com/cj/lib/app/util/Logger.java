package com.cj.lib.app.util;

import android.util.Log;

/**
 * 日志工具: every level goes to android.util.Log while logging is on. SplashActivity turns it on
 * or off from the server's release_loggable setting.
 */
public class Logger {
    private static boolean loggable = true;

    public static void setLoggable(boolean isLoggable) {
        loggable = isLoggable;
    }

    public static void log(String tag, String msg) {
        if (loggable) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (loggable) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (loggable) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (loggable) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (loggable) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (loggable) Log.e(tag, msg);
    }
}
