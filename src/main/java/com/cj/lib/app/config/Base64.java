package com.cj.lib.app.config;

import java.io.IOException;

/**
 * The decoder of the app's own hidden config (asset 2.bin, AppUtil.decodeString). By the owner's
 * rule it decodes nothing: it throws the IOException its callers catch, so they fall back to "".
 */
public class Base64 {

    public static byte[] decode(String input) throws IOException {
        throw new IOException("hidden config is not decoded");
    }
}
