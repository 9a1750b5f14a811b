package com.example.liveview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the live player's renderer factory: makes the video surface view.
 */
public class ViERenderer {

    public static ViEAndroidGLES20 CreateRenderer(Context context, boolean useOpenGLES2, AttributeSet attrs) {
        return new ViEAndroidGLES20(context, attrs);
    }
}
