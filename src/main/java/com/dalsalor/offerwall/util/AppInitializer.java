package com.dalsalor.offerwall.util;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.dalsalor.offerwall.util.GlideHttpsUnsafeUtil.OkHttpGlideModule;

/**
 * Start-up work of the application that the app's own code needs: Glide loads its images
 * through the OkHttp module.
 */
public class AppInitializer {

    public static void init(Application app) {
        new OkHttpGlideModule().registerComponents(app, Glide.get(app));
    }
}
