/*
 * Draws a text view as a pill-shaped white badge with a 1dp outline in the current text color. The
 * constructor and setTextColor only record values and set needsUpdate. onDraw then applies
 * padding, fill, corner radius and stroke once, before the text is drawn. In the layout editor
 * none of this runs.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalsalor.offerwall.util.DeviceUtils;

public class ColorfulTextView extends AppCompatTextView {

    private GradientDrawable backgroundDrawable;

    private int textColor;
    private int borderWidth;
    private int backgroundColor;

    private boolean needsUpdate;

    public ColorfulTextView(Context context) {
        this(context, null);
    }

    public ColorfulTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In edit mode backgroundDrawable stays null, and onDraw repeats the isInEditMode check so
        // it never uses the drawable.
        if (isInEditMode()) {
            return;
        }
        initStyle();
    }

    private void initStyle() {
        backgroundDrawable = new GradientDrawable();
        borderWidth = DeviceUtils.dp2px(1.0F);
        // Captures the color set from XML or the style, so the first border matches the initial
        // text.
        textColor = getCurrentTextColor();
        backgroundColor = Color.WHITE;
        needsUpdate = true;
    }

    @Override
    public void setTextColor(int color) {
        // Stores the color for the border as well as the text, and flags a rebuild so both change
        // on the next draw.
        textColor = color;
        needsUpdate = true;
        super.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode() && needsUpdate) {
            // setPadding asks for a new layout, so clearing needsUpdate below is what stops this
            // block from running again on every draw.
            setPadding(DeviceUtils.dp2px(10.0F), DeviceUtils.dp2px(2.0F), DeviceUtils.dp2px(10.0F), DeviceUtils.dp2px(2.0F));
            backgroundDrawable.setColor(backgroundColor);
            // A radius as large as the full measured height rounds both ends completely. For a
            // 40px tall badge the radius is 40. It uses the height from the last measure pass.
            backgroundDrawable.setCornerRadius(getMeasuredHeight());
            backgroundDrawable.setStroke(borderWidth, textColor);
            setBackground(backgroundDrawable);
            needsUpdate = false;
        }
        super.onDraw(canvas);
    }
}
