/*
 * Sends GET and POST requests through OkHttp and reports each result to a ResultCallback on the
 * Android main thread as a JSONObject. get/post go through getWithClient/postWithClient, which
 * build the URL (and a multipart body for POST), add the common headers from baseRequest, enqueue
 * the call and attach an HttpCallback subclass. That callback first posts removal of the call from
 * pendingCalls. It then parses the body as JSON and posts onResult(true, json), or posts
 * onResult(false, {"error": msg}) for network errors, non-2xx codes and unparsable bodies.
 * pendingCalls is only read or written inside Runnables posted to the main-thread handler, so the
 * single instance from getInstance shares it without locking.
 */
package com.cj.lib.app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.cj.lib.app.util.Logger;

/**
 * 封装了框架OkHttp的Http访问管理器, 提供get与post访问方法, 以及对应的支持不同的http客户端进行请求的方法
 */
public class HttpManager {

    static final String TAG = "a";

    /**
     * volatile so a thread that reads a non-null instance also sees it fully constructed, which
     * the double-checked locking in getInstance depends on.
     */
    private static volatile HttpManager instance;

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second read inside
     * the lock stops two threads that both saw null from each creating an instance. The local inst
     * limits the fast path to one volatile read.
     */
    public static HttpManager getInstance() {
        HttpManager inst = instance;
        if (inst == null) {
            synchronized (HttpManager.class) {
                inst = instance;
                if (inst == null) {
                    inst = new HttpManager();
                    instance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Default client for get and post; getWithClient and postWithClient accept any other
     * SecureClientFactory instead.
     */
    private SecureClientFactory client = SecureClientFactory.createClient(10L);
    /**
     * Bound to the main looper, so every ResultCallback.onResult and every change to pendingCalls
     * runs on the main thread, whatever thread OkHttp calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by trackCall and emptied through HttpCallback via untrackCall. It is touched only on
     * the main thread, which is why a plain HashSet is enough.
     */
    private Set<Call> pendingCalls = new HashSet<>();

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private HttpManager() {}

    /**
     * Uses the shared default client; see getWithClient for the callback behaviour and the null
     * return.
     */
    public Call get(final String host, final String path,
                         final RequestParams params,
                         ResultCallback<JSONObject> callback) {
        return getWithClient(client, host, path, params, callback);
    }

    /**
     * Always requests over https, since isHttps is passed as true. Returns the enqueued Call, or
     * null when the query string cannot be encoded; in that case nothing is sent and callback is
     * never invoked.
     */
    public Call getWithClient(final SecureClientFactory client,
                                       final String host, final String path,
                                       final RequestParams params,
                                       ResultCallback<JSONObject> callback) {
        final Call call = getCall(client, host, path, params, true, new HttpCallback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                // super runs first, so the removal from pendingCalls is posted ahead of the result
                // and runs before onResult on the main thread.
                super.onFailure(call, e);
                notifyFailure(buildErrorJson(call, "网络异常: " + e.toString()), callback);
            }

            @Override
            public void onResponse(final Call call, final Response response)
                    throws IOException {
                super.onResponse(call, response);
                // A status outside 200–299 is reported as a failure carrying the code. The body is
                // never read on this path, so the response is closed here to release the
                // connection.
                if (!response.isSuccessful()) {
                    notifyFailure(buildErrorJson(call, "http状态错误, http code: " + response.code()), callback);
                    response.close();
                    return;
                }
                // string() reads the whole body into memory and closes it, so this path needs no
                // explicit close.
                final String result = response.body().string();
                final String path = call.request().url().encodedPath();
                Logger.log(TAG, "response -----> path: " + path + "\n" + unescapeUnicode(result));
                // A body that is not a JSON object, such as a top-level array or an HTML page,
                // makes the JSONObject constructor throw and becomes a failure carrying the parse
                // message.
                try {
                    final JSONObject json = new JSONObject(result);
                    notifySuccess(json, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(buildErrorJson(call, "JSON解析异常: " + e.toString()), callback);
                }
            }

        });
        return call;
    }

    /**
     * isHttps picks the scheme. buildGetUrl already includes the query string, so enqueueGet
     * receives null params and appends only "".
     */
    private Call getCall(final SecureClientFactory client,
                            final String host, final String path, final RequestParams params,
                            boolean isHttps, Callback callback) {
        String requestUrl = buildGetUrl(host, path, params, isHttps);
        if (requestUrl != null) {
            return enqueueGet(client, requestUrl, null, callback);
        }
        return null;
    }

    /**
     * Appends buildQueryString(params) to requestUrl; for null params that is "" and the URL is
     * unchanged. Returns null only if encoding fails.
     */
    private Call enqueueGet(final SecureClientFactory client,
                               String requestUrl, final RequestParams params,
                               Callback callback) {
        String queryString = buildQueryString(params);
        if (queryString == null) {
            return null;
        }
        requestUrl += queryString;
        Logger.log("***", "get requestUrl: " + requestUrl);
        final Request request = baseRequest()
                .url(requestUrl)
                .build();
        final Call call = client.getClient().newCall(request);
        // The call is added to pendingCalls before it is enqueued. Both adding and removing are
        // posted to the main thread, so the removal always comes after the addition.
        trackCall(call);
        call.enqueue(callback);
        return call;
    }

    /**
     * Posted rather than applied directly because get and post are public and may be called from
     * any thread, while pendingCalls must stay on the main thread.
     */
    private void trackCall(final Call call) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                pendingCalls.add(call);
            }

        });
    }

    /**
     * Runs on OkHttp's callback thread via HttpCallback; posting the removal keeps the HashSet on
     * the main thread.
     */
    private void untrackCall(final Call call) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                pendingCalls.remove(call);
            }

        });
    }

    /**
     * Returns scheme + host + path + "?" + query string, or null if encoding fails. With no
     * parameters the URL still ends in "?".
     */
    private String buildGetUrl(final String host, final String path,
                               RequestParams params, boolean isHttps) {
        String queryString = buildQueryString(params);
        if (queryString == null) {
            return null;
        }
        return (isHttps ? buildHttpsUrl(host, path) : buildHttpUrl(host, path)) + "?" + queryString;
    }

    /**
     * Returns "" for null or empty params and null if encoding throws. Otherwise it returns one
     * "&key=value" pair per String value, with the value URL-encoded as UTF-8 and the key left as
     * is; {q:"a b"} gives "&q=a+b". Pair order follows HashMap iteration, not the order of
     * addParam calls.
     */
    public static String buildQueryString(RequestParams params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        final HashMap<String, RequestParams.ParamValue> map = params.getParams();
        if (map.size() == 0) {
            return "";
        }
        try {
            final StringBuilder builder = new StringBuilder();
            for (String key : map.keySet()) {
                Object value = map.get(key).getValue();
                // only string values go into the query string
                if (value instanceof String) {
                    builder.append("&").append(
                            String.format("%s=%s", key, URLEncoder.encode((String) value, "utf-8")));
                }
            }
            return builder.toString();
        } catch (Exception e) {
            // URLEncoder.encode declares UnsupportedEncodingException; it is logged here and
            // becomes the null return that callers treat as "send nothing".
            Logger.log(TAG, e.toString());
        }
        return null;
    }

    /**
     * Uses the shared default client; see postWithClient.
     */
    public Call post(final String host, final String path,
                          final RequestParams params,
                          ResultCallback<JSONObject> callback) {
        return postWithClient(client, host, path, params, callback);
    }

    /**
     * Always https. Sends params as a multipart/form-data body, or as an empty body when there are
     * none, and returns the enqueued Call, never null. params must not be null, because
     * buildRequestBody reads it without a check.
     */
    public Call postWithClient(final SecureClientFactory client,
                                        final String host, final String path,
                                        final RequestParams params,
                                        ResultCallback<JSONObject> callback) {
        final Call call = postCall(client, host, path, params,true, new HttpCallback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                super.onFailure(call, e);
                notifyFailure(buildErrorJson(call, "网络异常: " + e.toString()), callback);
            }

            @Override
            public void onResponse(final Call call, final Response response)
                    throws IOException {
                // Handles outcomes in the same order as getWithClient: untrack first, then non-2xx
                // codes, then JSON parse failures, each becoming error JSON.
                super.onResponse(call, response);
                if (!response.isSuccessful()) {
                    notifyFailure(buildErrorJson(call, "http状态错误, http code: " + response.code()), callback);
                    response.close();
                    return;
                }
                final String result = response.body().string();
                final String path = call.request().url().encodedPath();
                Logger.log(TAG, "response -----> path: " + path + "\n" + unescapeUnicode(result));
                try {
                    final JSONObject json = new JSONObject(result);
                    notifySuccess(json, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(buildErrorJson(call, "JSON解析异常: " + e.toString()), callback);
                }
            }

        });
        return call;
    }

    /**
     * Builds only scheme + host + path; POST parameters travel in the body, not in the URL.
     */
    private Call postCall(final SecureClientFactory client,
                             final String host, final String path, final RequestParams params,
                             boolean isHttps, Callback callback) {
        String requestUrl = isHttps ? buildHttpsUrl(host, path) : buildHttpUrl(host, path);
        return enqueuePost(client, requestUrl, params, callback);
    }

    /**
     * Tracks before enqueueing, in the same order as enqueueGet, so the posted removal can never
     * run before the posted addition.
     */
    private Call enqueuePost(final SecureClientFactory client,
                                String requestUrl, final RequestParams params,
                                Callback callback) {
        Logger.log("***", "post requestUrl: " + requestUrl);
        final RequestBody requestBody = buildRequestBody(params);
        final Request request = baseRequest()
                .url(requestUrl)
                .post(requestBody)
                .build();

        final Call call = client.getClient().newCall(request);
        trackCall(call);
        call.enqueue(callback);
        return call;
    }

    /**
     * Throws NullPointerException when params is null, since getParams is called on it directly.
     */
    private RequestBody buildRequestBody(final RequestParams params) {
        final HashMap<String, RequestParams.ParamValue> map = params.getParams();
        final StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("{");
        // logBuilder only builds the log line from each ParamValue's name. {a:"1", f:photo.png} logs
        // "post body: {a=1, f=photo.png}". The replace call drops the last ", ".
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : map.keySet()) {
            RequestParams.ParamValue paramValue = map.get(key);
            addPart(builder, key, paramValue);
            logBuilder.append(key).append("=").append(paramValue.toString()).append(", ");
        }
        Logger.log("***", "post body: " + logBuilder.append("}").toString().replace(", }", "}"));
        // A multipart body needs at least one part, so no parameters go up as an empty body.
        return map.isEmpty() ? RequestBody.create(null, new byte[0]) : builder.build();
    }

    /**
     * A File[] value expands into one part per file, all under the same key and sharing one
     * fileName and contentType; key "f" holding two files sends two parts both named "f". Any
     * other value becomes a single part.
     */
    private void addPart(MultipartBody.Builder builder, String key,
                              RequestParams.ParamValue paramValue) {
        final Object value = paramValue.getValue();
        final String fileName = paramValue.getName(),
                contentType = paramValue.getContentType();
        if (value instanceof File[]) {
            File[] files = (File[]) value;
            for (File file : files) {
                builder.addPart(buildPart(key, file, fileName, contentType));
            }
        } else {
            builder.addPart(buildPart(key, value, fileName, contentType));
        }
    }

    /**
     * String values become plain form fields and ignore fileName and contentType. File and byte[]
     * values become file parts carrying fileName. The default contentType "" is not a valid media
     * type, so MediaType.parse yields null and such a part gets no Content-Type of its own.
     */
    private MultipartBody.Part buildPart(String key, Object value,
                                   String fileName, String contentType) {
        final MediaType mediaType = MediaType
                .parse(contentType);
        MultipartBody.Part part = null;
        if (value instanceof String) {
            part = MultipartBody.Part.createFormData(key, (String) value);
        } else if (value instanceof File) {
            part = MultipartBody.Part.createFormData(key, fileName, RequestBody.create(mediaType, (File) value));
        } else if (value instanceof byte[]) {
            part = MultipartBody.Part.createFormData(key, fileName, RequestBody.create(mediaType, (byte[]) value));
        } else {
            // buildPart is only called from addPart, which splits File[] first, and ParamValue
            // only admits String, File, File[] and byte[], so this branch is not reached through
            // those paths.
            throw new IllegalArgumentException("the type of value should be String, File or byte[]!");
        }
        return part;
    }

    /**
     * Parameters keyed by name; adding the same key twice keeps only the last value. getParams
     * returns the field itself, so changes made through that map affect any request built from
     * this object later.
     */
    public static class RequestParams {

        private HashMap<String, ParamValue> params = new HashMap<>();

        /**
         * A null key or value adds nothing and returns null. Otherwise the value is stored with
         * its name equal to the value and no content type. The return is HashMap.put's result: the
         * ParamValue previously under that key, or null, not the new entry.
         */
        public ParamValue addParam(String key, String value) {
            if (key == null || value == null) {
                return null;
            }
            return params.put(key, new ParamValue(value, value, null));
        }

        /**
         * Same as addFileWithType with no media type, which ParamValue turns into "".
         */
        public ParamValue addFile(String key, File file) throws FileNotFoundException {
            return addFileWithType(key, file, null);
        }

        /**
         * A null key or file adds nothing and returns null; a missing file throws
         * FileNotFoundException before anything is stored. The file name sent in the part is
         * file.getName(). Like addParam, it returns the ParamValue it replaced.
         */
        public ParamValue addFileWithType(String key, File file, String mediaType) throws FileNotFoundException {
            if (key == null || file == null) {
                return null;
            }
            if (!file.exists()) {
                throw new FileNotFoundException("file " + file.getAbsolutePath() + " is not exist!");
            }
            return params.put(key, new ParamValue(file, file.getName(), mediaType));
        }

        public HashMap<String, ParamValue> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "WrapperParams: " + params;
        }

        public int size() {
            return this.params.size();
        }

        /**
         * Non-static inner class, so each instance is tied to a RequestParams. It admits exactly
         * the value types that addPart and buildPart handle.
         */
        public class ParamValue {
            private Object value;
            private String name;
            private String contentType;

            /**
             * Any other type, including null, throws IllegalArgumentException before contentType
             * is set. name is what toString returns for the POST log and what buildPart sends as
             * the file name. contentType is never null after construction.
             */
            public ParamValue(Object value, String name, String contentType) {
                if (value instanceof String
                        || value instanceof File
                        || value instanceof File[]
                        || value instanceof byte[]) {
                    this.value = value;
                    this.name = name;
                } else {
                    throw new IllegalArgumentException("the type of value should be String, File or byte[]!");
                }
                this.contentType = contentType == null ? "" : contentType;
            }

            @Override
            public String toString() {
                return name;
            }

            public Object getValue() {
                return value;
            }

            public String getName() {
                return name;
            }

            public String getContentType() {
                return contentType;
            }
        }
    }

    /**
     * Builds {"error": msg} and logs it under the request path in the same format as successful
     * responses; the result reaches the caller through notifyFailure.
     */
    private JSONObject buildErrorJson(Call call, String msg) {
        final JSONObject json = new JSONObject();
        try {
            json.put("error", msg);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String path = call.request().url().encodedPath();
        Logger.log(TAG, "response -----> path: " + path + "\n" + unescapeUnicode(json.toString()));
        return json;
    }

    /**
     * Every GET and POST starts from this builder, so each request carries these four headers;
     * phoneModel and systemVersion are read from android.os.Build on the running device.
     */
    private Request.Builder baseRequest() {
        return new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "1")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE);
    }

    /**
     * Removes the finished call from the pending set.
     */
    class HttpCallback implements Callback {

        /**
         * Subclasses call super before their own handling so the call leaves pendingCalls on every
         * outcome, including non-2xx and parse failures.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            untrackCall(call);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            untrackCall(call);
        }
    }

    /**
     * A named, static form of the callbacks built inline in getWithClient and postWithClient; it
     * maps outcomes to onResult the same way, through the stored manager.
     */
    static class ResultHttpCallback extends HttpCallback {

        HttpManager manager;
        ResultCallback<JSONObject> callback;

        ResultHttpCallback(HttpManager manager,
                                  ResultCallback<JSONObject> callback) {
            // HttpCallback is an inner class, so this static subclass must name its enclosing
            // HttpManager explicitly; untrackCall in the super methods then runs on manager.
            manager.super();
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            super.onFailure(call, e);
            manager.notifyFailure(manager.buildErrorJson(call, "网络异常: " + e.toString()), callback);
        }

        @Override
        public void onResponse(final Call call, final Response response)
                throws IOException {
            super.onResponse(call, response);
            if (!response.isSuccessful()) {
                manager.notifyFailure(manager.buildErrorJson(call, "http状态错误, http code: " + response.code()), callback);
                response.close();
                return;
            }
            final String result = response.body().string();
            final String path = call.request().url().encodedPath();
            Logger.log(TAG, "response -----> path: " + path + "\n" + unescapeUnicode(result));
            try {
                final JSONObject json = new JSONObject(result);
                manager.notifySuccess(json, callback);
            } catch (Exception e) {
                e.printStackTrace();
                manager.notifyFailure(manager.buildErrorJson(call, "JSON解析异常: " + e.toString()), callback);
            }
        }
    }

    /**
     * isSuccess is true only with the parsed response JSON. On false, data is the {"error": ...}
     * object from buildErrorJson. Both notify methods deliver it on the main thread.
     */
    public interface ResultCallback<T> {
        void onResult(boolean isSuccess, T data);
    }

    /**
     * Posts to the main thread; a null callback is allowed, and the result is then dropped.
     */
    private <T> void notifySuccess(final T msg, final ResultCallback<T> callback) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(true, msg);
                }
            }
        });
    }

    /**
     * Same as notifySuccess but with isSuccess false; the msg passed in is always an object from
     * buildErrorJson.
     */
    private <T> void notifyFailure(final T msg, final ResultCallback<T> callback) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(false, msg);
                }
            }
        });
    }

    /**
     * The system property offerwall.server (e.g. http://127.0.0.1:8080), when set, replaces the
     * scheme and host of every URL built here.
     */
    public static String buildHttpUrl(String host, String path) {
        // path is appended as is, so it must start with "/" to form a valid URL. When the property
        // is set, host is ignored.
        String server = System.getProperty("offerwall.server");
        if (server != null) return server + path;
        return "http://" + host + path;
    }

    /**
     * Uses the same override as buildHttpUrl, so with offerwall.server set the scheme is whatever
     * that property holds, even for https calls.
     */
    public static String buildHttpsUrl(String host, String path) {
        String server = System.getProperty("offerwall.server");
        if (server != null) return server + path;
        return "https://" + host + path;
    }

    /**
     * Turns \\uXXXX sequences and \\t, \\r, \\n, \\f escapes back into characters.
     */
    public static String unescapeUnicode(String unicodeStr) {
        int i = 0;
        char c;
        int len = unicodeStr.length();
        StringBuffer outBuffer = new StringBuffer(len);
        // Makes a single left-to-right pass; i always points at the next unread character, and
        // each escape consumes its backslash and the characters after it.
        while (i < len)
        {
            c = unicodeStr.charAt(i++);
            if (c == '\\')
            {
                // A backslash as the last character makes charAt throw
                // StringIndexOutOfBoundsException. After a backslash, any character other than u,
                // t, r, n or f is kept as itself, so \" gives " and \\ gives one backslash.
                c = unicodeStr.charAt(i++);
                if (c == 'u')
                {
                    int value = 0;
                    for (int j = 0; j < 4; j++)
                    {
                        c = unicodeStr.charAt(i++);
                        switch (c)
                        {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + c - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + c - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + c - 'A';
                                break;
                            default:
                                // A non-hex character is logged and adds nothing to value, but it
                                // still uses up one of the four slots, so decoding continues after
                                // it.
                                Logger.log(TAG, "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else
                {
                    if (c == 't')
                        c = '\t';
                    else if (c == 'r')
                        c = '\r';
                    else if (c == 'n')
                        c = '\n';
                    else if (c == 'f')
                        c = '\f';
                    outBuffer.append(c);
                }
            } else
                outBuffer.append(c);
        }
        return outBuffer.toString();
    }

}
