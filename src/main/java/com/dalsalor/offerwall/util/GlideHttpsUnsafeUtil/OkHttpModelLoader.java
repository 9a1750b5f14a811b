/*
 * Adapts Glide's model-loader contract to OkHttp. The factory supplies one OkHttp client, each
 * loader built from it hands that client to a fresh OkHttpStreamFetcher per image request, and the
 * fetcher does the actual HTTP work.
 */
package com.dalsalor.offerwall.util.GlideHttpsUnsafeUtil;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * ModelLoader that uses OkHttp to load URLs that aren't supported natively
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height play no part in the request; a new fetcher is made for each load.
        return new OkHttpStreamFetcher(client, model);
    }

    /**
     * Caches the OkHttpClient in memory statically.
     */
    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Created lazily once per process and reused by every factory made with the no-arg
         * constructor; volatile lets the double-checked lock in getSharedClient publish a fully
         * built client.
         */
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        private static OkHttpClient getSharedClient() {
            if (sharedClient == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = UnsafeHttpClient.createClient();
                    }
                }
            }
            return sharedClient;
        }

        public OkHttpLoaderFactory() {
            this(getSharedClient());
        }
        /**
         * Lets a caller supply its own client instead of the shared one.
         */
        public OkHttpLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new OkHttpModelLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
