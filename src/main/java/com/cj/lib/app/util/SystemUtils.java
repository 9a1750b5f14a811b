/*
 * Reads the SIM's subscriber id through TelephonyManager and turns a null answer, or any exception
 * from a missing permission or service, into an empty string, so callers can always send a value.
 */
package com.cj.lib.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SystemUtils {

    /**
     * 获取SIM卡的IMSI (sent as "imsi"). "" without READ_PHONE_STATE, a SIM or a telephony service.
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {
        try {
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = phoneMgr.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
