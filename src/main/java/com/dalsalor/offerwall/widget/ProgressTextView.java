/*
 * Text view whose background doubles as a progress bar. In the idle state it fills its area with
 * an orange-to-pink horizontal gradient. After setProgress it paints a grey track and a green part
 * proportional to progress. reset goes back to the gradient. super.onDraw runs last, so the text
 * always sits on top.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalsalor.offerwall.util.DeviceUtils;

public class ProgressTextView extends AppCompatTextView {

    /**
     * Being final with constant initialisers makes these compile-time constants, which the switch
     * in onDraw needs as case labels.
     */
    private final int stateIdle = 0x167;
    private final int stateProgress = 0x168;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint gradientPaint;
    /**
     * Every view starts idle, showing the gradient.
     */
    private int state = stateIdle;
    private float progress = 0;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(6);
        trackPaint.setARGB(255, 204, 204, 204);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(6);
        progressPaint.setARGB(255, 22, 219, 147);
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int gradientStartColor = Color.parseColor("#f57953");
        int gradientEndColor = Color.parseColor("#f05181");
        // The gradient spans the screen width from x = 0, not the view's width. A view half the
        // screen wide shows only the first half of the color change.
        LinearGradient lg = new LinearGradient(0, 0, screenWidth, 0, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setStrokeWidth(6);
        gradientPaint.setShader(lg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (state) {
            case stateIdle:
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), gradientPaint);
                break;
            case stateProgress:
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), trackPaint);
                // Progress is a fraction of the width. At 300px wide and 0.4 progress, the green
                // part ends at x = 120.
                canvas.drawRect(0, 0, getMeasuredWidth() * progress, getMeasuredHeight(), progressPaint);
                break;
            default:
                break;
        }
        super.onDraw(canvas);
    }

    public void setProgress(float progress) {
        // The first setProgress call moves the view out of the idle state, and it stays there
        // until reset.
        if (state != stateProgress) {
            state = stateProgress;
        }
        this.progress = progress;
        // invalidate only schedules onDraw. The new fill appears on the next frame.
        invalidate();
    }

    public void reset() {
        this.state = stateIdle;
        progress = 0;
        invalidate();
    }
}
