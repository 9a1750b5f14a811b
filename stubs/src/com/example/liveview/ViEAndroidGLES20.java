package com.example.liveview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the live player's GL video surface: a black view. The stand-in player sends no
 * frames, so there is no render thread to resume or pause.
 */
public class ViEAndroidGLES20 extends View {

    public ViEAndroidGLES20(Context context) {
        this(context, null);
    }

    public ViEAndroidGLES20(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
