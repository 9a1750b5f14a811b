/*
 * Loads a decoded config string from the asset 2.bin through AssetReader and keeps it in one
 * lazily created shared instance. It then cuts labelled sections out of that string using begin
 * and end delimiter pairs.
 */
package com.cj.lib.app.config;

import android.content.Context;

import com.cj.lib.app.util.AppUtil;

public class ChannelProvider {

    private static ChannelProvider providerInstance;

    private String cachedConfig = null;

    private ChannelProvider() {
    }

    public static ChannelProvider getInstance() {
        if (providerInstance == null)
            providerInstance = new ChannelProvider();
        return providerInstance;
    }

    public String loadConfig(Context context) {
        // An empty string is not treated as a cached result, so a read that produced nothing is
        // tried again on the next call.
        if (cachedConfig == null || cachedConfig.equals(""))
            cachedConfig = AssetReader.readAsset(context, "2.bin");
        return cachedConfig;
    }

    public String extractSection(Context context, String beginDelimiter, String endDelimiter) {
        String section = "";
        loadConfig(context);
        if (cachedConfig == null || cachedConfig.equals("") || beginDelimiter == null || endDelimiter == null) {
            return section;
        }
        try {
            // Takes the text after the first begin delimiter and before the last end delimiter:
            // for "xB#abc#By" with B# and #B, start 1 plus 2 gives 3, end is 6, so the result is
            // "abc". If the end delimiter is absent, end is -1, substring throws, and the empty
            // string is returned.
            int start = cachedConfig.indexOf(beginDelimiter);
            int end = cachedConfig.lastIndexOf(endDelimiter);
            section = cachedConfig.substring(start + beginDelimiter.length(), end);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return section;
    }

    public String getChannel(Context context) {
        return extractSection(context, "B#", "#B");
    }

    public String getChannelId(Context context) {
        // The C section is decoded again through AppUtil.decodeString, while getChannel returns
        // the B section exactly as stored.
        String c1v = extractSection(context, "C#", "#C");
        return AppUtil.decodeString(c1v);
    }
}
