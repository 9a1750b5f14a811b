package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK, the base of ShareSDK: init keeps the application context that the share
 * platforms use to look for their apps and start them.
 */
public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
