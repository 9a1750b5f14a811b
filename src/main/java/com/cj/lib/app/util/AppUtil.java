/*
 * Collects device and package facts: the current connection type as an enum, a numeric code or a
 * coarser category, and the app's name, version code, last update time and signing-certificate
 * MD5. It also offers MD5 hex hashing and Base64 text decoding. Network lookups all go through
 * getNetworkType; getNetworkCode maps its result to numbers, and getNetworkCategory remaps those
 * numbers again. Each package lookup catches failures and returns an empty string or zero instead
 * of throwing.
 */
package com.cj.lib.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.cj.lib.app.config.Base64;

public class AppUtil {

    /**
     * 获取网络类型码
     */
    public static int getNetworkCode(Context context) {
        // Codes follow enum order, from 0 for none to 4 for 4G. Every current constant has its own
        // case, so -1 is reached only by a constant without a case.
        switch (getNetworkType(context)) {
            case NETWORK_NONE:
                return 0;
            case NETWORK_WIFI:
                return 1;
            case NETWORK_2G:
                return 2;
            case NETWORK_3G:
                return 3;
            case NETWORK_4G:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * 获取当前网络状况, 依据此判断当前状态，WiFi，2G，3G，4G
     */
    public static NetWorkEnum getNetworkType(Context context) {
        NetWorkEnum netWorkType = NetWorkEnum.NETWORK_NONE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return netWorkType;
            }
            // Wi-Fi is checked first and wins when it is connected or connecting, so a device on
            // both Wi-Fi and mobile reports NETWORK_WIFI. Mobile is consulted only when Wi-Fi is
            // neither.
            NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A missing Wi-Fi entry counts as UNKNOWN, which sends control to the mobile branch.
            NetworkInfo.State state = mNetworkInfo == null ? NetworkInfo.State.UNKNOWN : mNetworkInfo.getState();
            if (NetworkInfo.State.CONNECTED != state && NetworkInfo.State.CONNECTING != state) {
                mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mNetworkInfo == null)
                    return NetWorkEnum.NETWORK_NONE;
                state = mNetworkInfo.getState();
                if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state) {
                    return toNetworkEnum(mNetworkInfo.getSubtype());
                } else {
                    return NetWorkEnum.NETWORK_NONE;
                }
            } else {
                return NetWorkEnum.NETWORK_WIFI;
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException from a missing network-state permission,
            // falls back to NETWORK_NONE.
            e.printStackTrace();
            return netWorkType;
        }
    }

    private static NetWorkEnum toNetworkEnum(int networkSubType) {
        // Only the five listed subtypes count as 2G and only LTE counts as 4G. Every other
        // subtype, including unknown or newer ones, is reported as 3G.
        switch (networkSubType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetWorkEnum.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetWorkEnum.NETWORK_4G;
            default:
                return NetWorkEnum.NETWORK_3G;
        }
    }


    public enum NetWorkEnum {

        /**
         * 沒有網路
         */
        NETWORK_NONE,

        /**
         * wifi網路
         */
        NETWORK_WIFI,

        /**
         * 2g網路
         */
        NETWORK_2G,

        /**
         * 3g網路
         */
        NETWORK_3G,

        /**
         * 4g網路
         */
        NETWORK_4G;
    }

    public static String md5Hex(String data) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Output is lowercase and zero-padded per byte, so the 16-byte MD5 always gives 32
        // characters. For example, byte 0x0a becomes "0a" rather than "a".
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int val = b & 0xFF;
            if (val < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(val));
        }
        return hex.toString();
    }

    /**
     * Returns the user-visible label, or an empty string if the lookup throws.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            appName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Remains 0 when the package cannot be found.
        return version;
    }

    public static String getSignatureMd5(Context context) {
        String signMd5 = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signature is hashed. Any failure, including an empty signatures array
            // indexed at 0, leaves the empty string.
            Signature sign = signs[0];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sign.toByteArray());
            byte[] data = digest.digest();
            signMd5 = toColonHex(data);
        } catch (Exception ingored) {
        }
        return signMd5;
    }

    /**
     * Formats bytes as uppercase pairs joined by colons with no trailing colon, so bytes 0x0A and
     * 0xFF give "0A:FF".
     */
    private static String toColonHex(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        int length = data.length;
        for (int i = 0; i < length; i++) {
            byte b = data[i];
            appendHexByte(b, buffer);
            if (i < length - 1) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buffer) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking with 0xF0 before the shift drops the sign-extended high bits. For b = -1, the
        // masked value 0xF0 shifts to 15 and b & 0x0F is also 15, giving "FF".
        buffer.append(hexDigits[(b & 0xF0) >> 4]);
        buffer.append(hexDigits[b & 0x0F]);
    }

    public static int getNetworkCategory(Context context) {
        int networkType = getNetworkCode(context);
        // Remaps the codes: Wi-Fi 1 stays 1, 2G becomes 3 and 3G becomes 2, while none, 4G and -1
        // all become 0.
        switch (networkType) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    public static String decodeString(String input) {
        String endpoint = "";
        // Any exception thrown while decoding is caught and gives an empty string. Decoded bytes
        // become text in the platform default charset.
        try {
            byte[] ep = Base64.decode(input);
            endpoint = new String(ep);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endpoint;
    }

    public static long getLastUpdateTime(Context context) {
        String packageName = context.getPackageName();

        long lastUpdateTime = 0;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            lastUpdateTime = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when the package lookup throws.
        return lastUpdateTime;
    }

}
