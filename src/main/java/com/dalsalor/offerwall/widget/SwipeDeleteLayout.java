/*
 * The open amount lives in the row's own scrollX. onLayout parks the second child past the right
 * edge, and onInterceptTouchEvent takes a gesture once it is clearly horizontal. onTouchEvent then
 * follows the finger, clamped to the menu width, and snaps open or shut on release.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row of two children: the content, and a delete view laid out just past its right edge. A
 * swipe to the left scrolls the row open to show the delete view; close() scrolls it back.
 */
public class SwipeDeleteLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollX;

    public SwipeDeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The layout must have a second child; placing it at x = width keeps it out of view until
        // scrollX grows.
        View menu = getChildAt(1);
        menu.layout(getWidth(), 0, getWidth() + menu.getMeasuredWidth(), menu.getMeasuredHeight());
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downScrollX = getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // The row takes the gesture only past the touch slop and when it moves more across
            // than down, so vertical list scrolls still reach the parent.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int menuWidth = getChildAt(1).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: a 200 px menu, the row closed (downScrollX 0) and the finger 150 px
                // left gives x = 0 - (-150) = 150, inside the clamp.
                int x = downScrollX - (int) (ev.getX() - downX);
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end: with a 200 px menu, 120 opens fully and 90 closes.
                scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
