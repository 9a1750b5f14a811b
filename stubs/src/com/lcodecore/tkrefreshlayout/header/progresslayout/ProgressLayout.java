package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for TwinklingRefreshLayout's progress header: a spinning progress circle, centred.
 */
public class ProgressLayout extends FrameLayout {

    private final ProgressBar progressBar;

    public ProgressLayout(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** Tints the circle with the first colour given. */
    public void setColorSchemeColors(int... colors) {
        // Colours after the first are ignored here, unlike the library's header, which cycles
        // through all given colours.
        if (colors.length > 0) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
        }
    }
}
