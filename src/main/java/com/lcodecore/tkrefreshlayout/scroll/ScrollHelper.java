/*
 * Static checks that tell whether a scrolling child view sits at its top or bottom edge, plus a
 * helper that scrolls such a child. The checks dispatch on view type: lists and RecyclerViews
 * compare the first or last adapter position with pixel offsets, WebViews compare content height
 * with the scrolled window, and other views use their scroll offset. When a single item is at
 * least as tall as the view, offsets cannot tell, so canScrollVertically decides instead.
 */
package com.lcodecore.tkrefreshlayout.scroll;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScrollHelper {

    public static boolean isChildAtTop(View childView, int cusTolerance) {
        if (childView instanceof AbsListView) {
            return isAbsListViewAtTop((AbsListView) childView);
        } else if (childView instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) childView);
        } else {
            // Other views count as at the top only when getScrollY() is exactly 0; null gives
            // false.
            return childView != null && childView.getScrollY() == 0 && Math.abs(childView.getScrollY()) <= 2 * cusTolerance;
        }
    }

    public static boolean isChildAtBottom(View childView, int cusTolerance) {
        if (childView instanceof AbsListView) {
            return isAbsListViewAtBottom((AbsListView) childView);
        } else if (childView instanceof RecyclerView) {
            return isRecyclerViewAtBottom((RecyclerView) childView);
        } else if (childView instanceof WebView) {
            return isWebViewAtBottom((WebView) childView, cusTolerance);
        } else if (childView instanceof ViewGroup) {
            return isViewGroupAtBottom((ViewGroup) childView);
        } else {
            // Views that are not lists, WebViews or groups are never reported at the bottom.
            return false;
        }
    }

    public static boolean isAbsListViewAtTop(AbsListView absListView) {
        if (absListView != null) {
            int top = 0;
            if (absListView.getChildCount() > 0) {
                final View firstChild = absListView.getChildAt(0);
                top = firstChild.getTop() - absListView.getPaddingTop();
            }
            // Needs the first item at position 0 and its top exactly at the padding edge; e.g.
            // 10px scrolled past gives top -10 and false. An empty list keeps top 0.
            return absListView.getFirstVisiblePosition() == 0
                    && top == 0;
        }
        return false;
    }

    public static boolean isRecyclerViewAtTop(RecyclerView view) {
        if (view != null) {
            RecyclerView.LayoutManager lm = view.getLayoutManager();
            // Without a layout manager or items the view is treated as at the top.
            if (lm == null) {
                return true;
            }
            if (lm.getItemCount() == 0) {
                return true;
            }

            int top = 0;
            if (view.getChildCount() > 0) {
                final View firstChild = view.getChildAt(0);
                // For a first item at least as tall as the view, ask whether the view can still
                // scroll up (direction -1).
                if (firstChild != null && firstChild.getMeasuredHeight() >= view.getMeasuredHeight()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        return !ViewCompat.canScrollVertically(view, -1) && view.getScrollY() <= 0;
                    } else {
                        return !ViewCompat.canScrollVertically(view, -1);
                    }
                }

                final View child = view.getChildAt(0);
                final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Subtracting margin, decoration inset and padding makes a first item at its
                // laid-out start give 0; e.g. top 30, margin 10, inset 8, padding 12 gives 0.
                top = child.getTop() - lp.topMargin - getDecorInsetsTop(lp) - view.getPaddingTop();
            }

            if (lm instanceof LinearLayoutManager) {
                // "< 1" accepts position 0 and also -1, which is returned when no item is
                // completely visible; top == 0 must still hold.
                return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition() < 1
                        && top == 0;
            } else if (lm instanceof StaggeredGridLayoutManager) {
                // Only the first span's entry is checked.
                return ((StaggeredGridLayoutManager) lm)
                        .findFirstCompletelyVisibleItemPositions(null)[0] < 1
                        && top == 0;
            }
        }
        return false;
    }

    // Reads the hidden mDecorInsets of the layout params; 0 when unavailable
    private static int getDecorInsetsTop(RecyclerView.LayoutParams lp) {
        try {
            // Reads a private field of the support library class; any failure prints the stack
            // trace and counts as no inset.
            Field field = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            field.setAccessible(true);
            Rect rect = (Rect) field.get(lp);
            return rect.top;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isWebViewAtBottom(WebView webview, int cusTolerance) {
        // Content height times scale gives pixels; e.g. 1000 × 2 = 2000, and height 800 with
        // scrollY 1190 leaves 10, which passes with tolerance 5.
        return webview != null && webview.getContentHeight() * webview.getScale()
                - (webview.getHeight() + webview.getScrollY()) <= 2 * cusTolerance;
    }

    public static boolean isViewGroupAtBottom(ViewGroup viewGroup) {
        // The first child is taken as the whole content; the group is at the bottom when that
        // child's height fits within scrollY plus the group's height, e.g. 1500 ≤ 700 + 800.
        View lastItem = viewGroup.getChildAt(0);
        return lastItem != null && lastItem.getMeasuredHeight() <= viewGroup.getScrollY() + viewGroup.getHeight();
    }

    public static boolean isAbsListViewAtBottom(AbsListView absListView) {
        // Requires an adapter and at least one child, the last adapter item visible, and that
        // item's bottom inside the measured height.
        return absListView != null
                && absListView.getAdapter() != null
                && absListView.getChildCount() > 0
                && absListView.getLastVisiblePosition() == absListView.getAdapter().getCount() - 1
                && absListView.getChildAt(absListView.getChildCount() - 1).getBottom() <= absListView.getMeasuredHeight();
    }

    public static boolean isRecyclerViewAtBottom(RecyclerView view) {
        if (view != null) {
            RecyclerView.LayoutManager lm = view.getLayoutManager();
            // Unlike the top check, an empty or unmanaged view is not at the bottom.
            if (lm == null || lm.getItemCount() == 0) {
                return false;
            }

            if (lm instanceof LinearLayoutManager) {
                final View lastChild = view.getChildAt(view.getChildCount() - 1);
                // Same tall-item case as at the top, asking whether the view can still scroll down
                // (direction 1).
                if (lastChild != null && lastChild.getMeasuredHeight() >= view.getMeasuredHeight()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        return !ViewCompat.canScrollVertically(view, 1)
                                && view.getScrollY() >= 0;
                    } else {
                        return !ViewCompat.canScrollVertically(view, 1);
                    }
                } else {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    // Otherwise the view is at the bottom only when the last adapter item is
                    // completely visible.
                    if (llm.findLastCompletelyVisibleItemPosition() == llm.getItemCount() - 1) {
                        return true;
                    }
                }
            } else if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
                int[] pos = slm.findLastCompletelyVisibleItemPositions(null);
                int lastPos = slm.getItemCount() - 1;
                // At the bottom when any span's last completely visible item is the final one.
                for (int value : pos) {
                    if (value == lastPos) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public static void scrollChildBy(View childView, int dy) {
        // RecyclerView scrolls at once and ScrollView smoothly; AbsListView.smoothScrollBy takes
        // distance then duration, so dy moves with a zero duration. Other views get a
        // smoothScrollBy(int, int) declared on their own class, called as (0, dy);
        // getDeclaredMethod skips inherited ones, and any failure falls back to scrollBy.
        if (childView instanceof RecyclerView) {
            ((RecyclerView) childView).scrollBy(0, dy);
        } else if (childView instanceof ScrollView) {
            ((ScrollView) childView).smoothScrollBy(0, dy);
        } else if (childView instanceof AbsListView) {
            ((AbsListView) childView).smoothScrollBy(dy, 0);
        } else {
            try {
                // 反射执行滚动
                Method method = childView.getClass().getDeclaredMethod("smoothScrollBy", int.class, int.class);
                method.invoke(childView, 0, dy);
            } catch (Exception e) {
                childView.scrollBy(0, dy);
            }
        }
    }
}
