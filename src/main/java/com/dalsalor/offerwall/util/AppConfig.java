package com.dalsalor.offerwall.util;

public class AppConfig {

    public static String appName;

    public static String channelName;

    public static String protocolVersion = "1";

    public static int versionCode;

    public static int statusCode;

    public static String deviceId;

    public static String deviceImei;

    public static int screenWidth;

    public static int screenHeight;

    public static float density;

    public static String userId;

    public static String userToken;

    public static String defaultText = "";
}
