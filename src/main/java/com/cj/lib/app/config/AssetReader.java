/*
 * Reads a file from the app's assets as text, passes it through the package's Base64.decode, and
 * returns the decoded bytes as a String. readAsset is the public entry point: readRawAsset
 * collects the raw text and decodeAsset decodes it. Each step prints any IOException and falls
 * back to an empty string.
 */
package com.cj.lib.app.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The finally block closes both
     * streams on success and on failure, and an IOException leaves the empty string as the result.
     */
    private static String readRawAsset(Context ctx, String fileName) {
        String BUFFER = "";
        InputStream fIn = null;
        ByteArrayOutputStream out = null;
        try {
            fIn = ctx.getResources().getAssets().open(
                    fileName);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];

            int len = 0;
            while ((len = fIn.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            BUFFER = out.toString();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                if (fIn != null)
                    fIn.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return BUFFER;

    }

    private static String decodeAsset(Context ctx, String fileName) {
        String endPoint = "";
        try {
            // Both the raw text from toString and the decoded result use the platform default
            // charset.
            byte[] ep = Base64.decode(readRawAsset(ctx, fileName));
            endPoint = new String(ep);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return endPoint;
    }

    public static String readAsset(Context ctx, String fileName) {
        return AssetReader.decodeAsset(ctx, fileName);
    }
}
