/*
 * Produces a per-install identifier and keeps copies of it in memory, in a hidden file on external
 * storage and in private SharedPreferences. getOrCreateId tries memory first, then the file, then
 * the preference, and only then hashes a random UUID; it writes new or missing copies back
 * wherever permission allows. The class also reads the telephony IMEI, resolves the channel code
 * from preferences, an APK entry or ChannelProvider, caches a hash of the saved device id, and can
 * wipe the id file and the app's data. All of its state is static.
 */
package com.cj.lib.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cj.lib.app.config.ChannelProvider;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @ClassName: DeviceIdHelper
 * @Description: 获取设备id。如果是第一次获取则生成uuid，否则每次获取都是同一个id。
 */

public class DeviceIdHelper {
    /**
     * In-process cache of the id; an empty value means it has not been resolved yet in this
     * process.
     */
    private static String sId = "";

    /**
     * 获取设备id
     */
    public static String getOrCreateId(Context context) {
        // 判断是否有读写sd卡权限
        boolean hasWritePermission = hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");

        // 从内存中读取id
        if (!TextUtils.isEmpty(sId)) {
            // With the id already cached, this branch only restores the external file, when the
            // file is missing and write permission is granted; the preference is not touched.
            boolean needRewrite = !hasStoredIdFile();
            if (hasWritePermission && needRewrite) {
                writeIdToSdCard(sId);
            }

            return sId;
        }

        // 内存中读取不到，尝试从sd卡中读取文件，然后写入内存
        if (hasStoredIdFile()) {
            // The file's contents take priority over the preference. If the read fails (storage
            // unmounted, permission missing or an I/O error), an empty string is cached and
            // returned here.
            sId = readIdFromSdCard(context);
            return sId;
        }

        // sdcard中没有id数据文件，尝试读取已经保存在偏好设置中的设备标识，然后写入内存
        sId = getSavedImei(context);
        if (!TextUtils.isEmpty(sId)) {
            return sId;
        }

        // 没有之前保存的。可能是首次创建，或者是文件被删除等多种原因。生成一个uuid
        String uuid = UUID.randomUUID().toString();
        // A new id is the AppUtil.md5Hex hash of a random UUID string.
        final String deviceId = AppUtil.md5Hex(uuid);
        sId = deviceId;

        if (!TextUtils.isEmpty(sId)) {
            saveImei(context, sId);
            if (hasWritePermission) {
                writeIdToSdCard(sId);
            }
        }

        return sId;
    }

    private static void writeIdToSdCard(String id) {
        // The id is written to <external storage root>/.zhuan/zhuan. The directory is created when
        // it is missing, and the write is skipped if mkdirs fails.
        final String rootPathName = Environment.getExternalStorageDirectory().getAbsolutePath();
        File root = new File(rootPathName, ".zhuan");
        if (root.exists() || root.mkdirs()) {
            File idFile = new File(root, "zhuan");
            FileUtil.write(idFile, id);
        }
    }

    /**
     * Returns true only when an id file exists but write permission is not granted, that is, when
     * getOrCreateId cannot yet keep that file in sync.
     */
    public static boolean isSdCardIdPending(Context context) {
        boolean hasStored = hasStoredIdFile();
        boolean hasWritePer = hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (hasStored && !hasWritePer) {
            return true;
        }

        return false;
    }

    // 判断是否有权限
    private static boolean hasPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        // Checks the permission for this process's own pid and uid, so it reflects the grants the
        // app currently holds.
        return PackageManager.PERMISSION_GRANTED == context.checkPermission(permission, myPid, myUid);
    }

    // 判断sd卡中是否存在id文件。通过检测是否存在文件判断，优先判断sd卡是否可用
    private static boolean hasStoredIdFile() {
        // Unmounted storage counts as having no file. A zero-length file also counts as missing,
        // so getOrCreateId will rewrite it when it can.
        boolean available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!available) {
            return false;
        }

        final String rootPathName = Environment.getExternalStorageDirectory().getAbsolutePath();
        final File root = new File(rootPathName, ".zhuan");

        final File idFile = new File(root, "zhuan");
        return idFile.exists() && idFile.isFile() && idFile.length() > 0;
    }

    private static boolean deleteSdCardId() {
        boolean available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!available) {
            // Returns false when storage is not mounted or when the delete fails.
            return false;
        }

        final String rootPathName = Environment.getExternalStorageDirectory().getAbsolutePath();
        final File root = new File(rootPathName, ".zhuan");

        final File idFile = new File(root, "zhuan");
        return idFile.delete();
    }

    private static String readIdFromSdCard(Context context) {
        boolean available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String idStr = "";

        if (!available) {
            Logger.info("***", "sd卡不可用");
            return idStr;
        }

        String rootPathName = Environment.getExternalStorageDirectory().getAbsolutePath();
        File root = new File(rootPathName, ".zhuan");
        // 保存的自定义id
        File idFile = new File(root, "zhuan");
        if (!idFile.exists()) {
            return idStr;
        }

        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        // The read is gated on the same write permission that the writes check; without it, an
        // empty string is returned.
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", myPid, myUid)) {
            Logger.info("***", "请在“设置”-“权限”中开启应用的存储权限");
            return idStr;
        }

        try {

            idStr = FileUtil.read(idFile);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("***", "请开启手机存储权限");
        }

        return idStr;
    }

    /**
     * Only a real device id is cached here, so an "unknownimei" result is looked up again on the
     * next call.
     */
    private static String imei;

    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission(
                "android.permission.READ_PHONE_STATE", myPid, myUid)) {
            return "unknownimei";
        }

        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == phoneMgr) {
            return "unknownimei";
        }

        // getDeviceId can return null, for example on a device without telephony; that case falls
        // back to "unknownimei" and is not cached.
        String deviceId = phoneMgr.getDeviceId();
        if (null == deviceId) {
            return "unknownimei";
        }
        imei = deviceId;

        return imei;
    }

    /**
     * 获取channel code
     */
    public static String getChannel(Context context) {
        String channel = getPref(context, "com.cj.lib.app.common", "channel");
        Logger.info("***", "getChannelFromPreference: " + channel);
        // Once a non-empty channel has been stored in preferences, it is returned on every later
        // call and the APK and ChannelProvider are not consulted.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        try {
            // 先从apk文件里读取
            channel = readChannelFromApk(context);
            if (!TextUtils.isEmpty(channel)) {
                Logger.info("***", "getChannelFromApk: " + channel);
                return channel;
            }

            channel = ChannelProvider.getInstance().getChannel(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block stores the result even when a lookup threw, so an empty or null
            // value can be written; the emptiness check above then makes later calls search again.
            putPref(context, "com.cj.lib.app.common", "channel", channel);
        }

        return channel;
    }

    private static void putPref(Context context, String fileName, String key,
                                String value) {
        SharedPreferences preferences = context
                .getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the preference file is
        // saved.
        editor.commit();
    }

    private static String getPref(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void saveDeviceId(Context ctx, String id) {
        putPref(ctx, "com.cj.lib.app.common", "deviceId", id);
    }

    public static String getSavedDeviceId(Context ctx) {
        return getPref(ctx, "com.cj.lib.app.common", "deviceId");
    }

    private static void saveImei(Context context, String id) {
        putPref(context, "com.cj.lib.app.common", "imei", id);
    }

    private static String getSavedImei(Context context) {
        return getPref(context, "com.cj.lib.app.common", "imei");
    }

    /*
     * 读取apk中配置的渠道号，渠道号需要在打包时添加
     */
    private static String readChannelFromApk(Context context) {
        // sourceDir is the path of the installed APK, which is opened as a zip to look for a
        // marker entry.
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        String channelStr = "";
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first entry whose name starts with the channel prefix is used.
                if (entryName.startsWith("META-INF/channel_")) {
                    channelStr = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: the entry "META-INF/channel_abc_1" splits into ["META-INF/channel", "abc",
        // "1"], and cutting off the first part plus one underscore gives "abc_1". With no matching
        // entry, channelStr is "", which splits into one part, so "" is returned.
        String[] channelParts = channelStr.split("_");
        if (channelParts == null || channelParts.length < 2) {
            return "";
        }

        return channelStr.substring(channelParts[0].length() + 1);
    }

    /**
     * Cached hash of the saved device id; it stays empty until saveDeviceId has stored a non-empty
     * id.
     */
    private static String hashedDeviceId = "";

    public static String getHashedDeviceId(Context ctx) {
        if (TextUtils.isEmpty(hashedDeviceId)) {
            String deviceId = getSavedDeviceId(ctx);
            if (!TextUtils.isEmpty(deviceId)) {
                hashedDeviceId = AppUtil.md5Hex(deviceId);
            }
        }

        return hashedDeviceId;
    }

    public static void reset(Context context) {
        // Removes the external id file and then the app's data directory, the parent of the files
        // directory, which also holds the preference files.
        deleteSdCardId();
        deleteAppData(context);
    }

    private static void deleteAppData(Context context) {
        final File appDataDir = context.getFilesDir().getParentFile();
        FileUtil.delete(appDataDir);
    }
}
