/*
 * Fetches one Glide image URL with OkHttp. loadData runs the request synchronously on the calling
 * thread and returns the body stream, Glide reads it, then cleanup closes both stream and body;
 * getId supplies the URL's cache key.
 */
package com.dalsalor.offerwall.util.GlideHttpsUnsafeUtil;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Special fetcher of Glide to fetch https requests without secure authentication
 */
public class OkHttpStreamFetcher implements DataFetcher {

    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream responseStream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream loadData(Priority priority) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        // The body is kept before the status check so cleanup can still close it when a non-2xx
        // response throws below.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }
        long contentLength = responseBody.contentLength();
        // Wraps the body stream with its declared length, which OkHttp reports as -1 when unknown,
        // so reads can be checked against it.
        responseStream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return responseStream;
    }

    @Override
    public void cleanup() {
        // A failed stream close is swallowed so the body below still gets closed.
        try {
            if (responseStream != null) {
                responseStream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        // Cache key comes from the GlideUrl, so identical URLs share cached results.
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        // do nothing.
    }
}
