package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The SMS-code button: start() disables it and counts 60 seconds down on its text, then gives the
 * original text back and enables it for another send.
 */
public class TimerButton extends AppCompatButton implements Runnable {
    private static final int COUNT_SECONDS = 60;
    private CharSequence idleText;
    private int remaining;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (remaining == 0) {
            idleText = getText();
        }
        removeCallbacks(this);
        remaining = COUNT_SECONDS;
        setEnabled(false);
        run();
    }

    @Override
    public void run() {
        if (remaining > 0) {
            setText(remaining + "秒后重发");
            remaining--;
            postDelayed(this, 1000);
        } else {
            setText(idleText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
