/*
 * Process-wide mutable holder of device and app details; fields are public statics written and
 * read elsewhere, and all but protocolVersion and deviceModel start as null or zero.
 */
package com.dalsalor.offerwall.util;

public class AppConfig {

    public static String versionCode;

    public static String channelName;

    public static String protocolVersion = "1";

    public static int statusBarHeight;

    public static int cpuCount;

    public static String imsi;

    public static String packageName;

    public static int sdkVersion;

    public static int totalMemoryMb;

    public static float densityDpi;

    public static String imei;

    public static String deviceId;

    public static String deviceModel = "";
}
