/*
 * Glide module that routes GlideUrl-to-InputStream loads through OkHttpModelLoader's factory, so
 * network images use the OkHttp client that factory holds; builder options keep Glide's defaults.
 */
package com.dalsalor.offerwall.util.GlideHttpsUnsafeUtil;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Extends GlideModule to replace native URLConnection with OkHttpClient
 */
public class OkHttpGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new OkHttpModelLoader.OkHttpLoaderFactory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
