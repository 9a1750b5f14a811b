/*
 * Touch handling drives a single offset that shifts the content, header and footer together:
 * onInterceptTouchEvent claims a drag once it passes the touch slop toward a scrollable end,
 * onTouchEvent follows the finger, and release either starts refresh or load more or snaps back to
 * zero. While refreshing or loadingMore is set, touches pass through untouched, so the listener
 * must call finishRefreshing or finishLoadmore to reset the offset and allow another pull.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lcodecore.tkrefreshlayout.scroll.ScrollHelper;

/**
 * Stand-in for TwinklingRefreshLayout: a small pull-to-refresh FrameLayout around one content
 * child. Pulling down where the child is at its top (ScrollHelper) and letting go past the header
 * height refreshes; pulling up at its bottom loads more when that is enabled. The content moves
 * with the finger, without animation.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int headerHeight;
    private View content;
    private View header;
    private View footer;
    private RefreshListenerAdapter listener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int pullDirection; // 1 down (refresh), -1 up (load more), 0 none
    private float offset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (header == null) {
            setHeaderView(new ProgressLayout(getContext()));
        }
        footer = new ProgressLayout(getContext());
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.BOTTOM));
        setOffset(0);
    }

    public void setHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        setOffset(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    /** This layout has no fling over-scroll bounce, so it stays off whatever is asked. */
    public void setEnableOverScroll(boolean enable) {
    }

    /** This layout has no fling over-scroll, so no header ever shows for one. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Shows the header and calls onRefresh on the next main-loop turn (so a listener set just after is heard). */
    public void startRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                beginRefresh();
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        setOffset(0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        setOffset(0);
    }

    private void beginRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        setOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        loadingMore = true;
        setOffset(-headerHeight);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (header != null) {
            header.setTranslationY(value - headerHeight);
            header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        }
        if (footer != null) {
            footer.setTranslationY(value + headerHeight);
            footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && ScrollHelper.isChildAtTop(content, touchSlop)) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && enableLoadMore && ScrollHelper.isChildAtBottom(content, touchSlop)) {
                    pullDirection = -1;
                }
                if (pullDirection != 0) {
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, kept on the pull's side and within two header heights.
                float pulled = Math.max(0, Math.min(2 * headerHeight, (ev.getY() - downY) * pullDirection / 2));
                setOffset(pulled * pullDirection);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean farEnough = Math.abs(offset) >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                int direction = pullDirection;
                pullDirection = 0;
                if (farEnough && direction > 0) {
                    beginRefresh();
                } else if (farEnough) {
                    beginLoadMore();
                } else {
                    setOffset(0);
                }
                return true;
            default:
                return true;
        }
    }
}
