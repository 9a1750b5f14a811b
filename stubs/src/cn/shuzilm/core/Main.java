package cn.shuzilm.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Stand-in for the shuzilm device-id SDK: no server is asked; the id is worked out on the device,
 * a SHA-256 (first 16 bytes, hex) of its ANDROID_ID and build fingerprint, so it stays the same
 * for this device across runs.
 */
public class Main {

    private static String queryId;

    public static void init(Context context, String channel) {
        go(context, channel, null);
    }

    /** No server is asked, so its key and address are not needed. */
    public static void setConfig(String key, String value) {
    }

    /** Works out this device's id; getQueryID hands it back. */
    public static synchronized void go(Context context, String channel, String message) {
        if (queryId == null) {
            queryId = computeId(context);
        }
    }

    public static synchronized String getQueryID(Context context, String channel, String message) {
        go(context, channel, message);
        return queryId;
    }

    private static String computeId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((androidId + "/" + Build.FINGERPRINT).getBytes("UTF-8"));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                id.append(String.format("%02x", hash[i]));
            }
            return id.toString();
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
