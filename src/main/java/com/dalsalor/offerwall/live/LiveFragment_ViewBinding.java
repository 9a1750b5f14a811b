/*
 * Connects LiveFragment's annotated fields and click handler to views in its layout using
 * ButterKnife's Utils helpers. The constructor looks up each required view by id and assigns it
 * into the target's package-visible fields. It also wires the error view and the mission button to
 * target.onClick through DebouncingOnClickListener. unbind clears those fields and listeners, and
 * may run only once.
 */
package com.dalsalor.offerwall.live;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class LiveFragment_ViewBinding<T extends LiveFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the click listeners set on these two views.
     */
    private View netErrorView, missionView;

    public LiveFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mWvContent = Utils.findRequiredViewAsType(source, R.id.wv_live_content, "field 'mWvContent'", WebView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'mRlHeader'", RelativeLayout.class);
        // The error view is both a field and a click target, so it is fetched once, cast to
        // LinearLayout and kept for unbind.
        View view = Utils.findRequiredView(source, R.id.layout_net_error, "field 'mLlErrorPage' and method 'onClick'");
        target.mLlErrorPage = Utils.castView(view, R.id.layout_net_error, "field 'mLlErrorPage'", LinearLayout.class);
        netErrorView = view;
        netErrorView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mVDot = Utils.findRequiredView(source, R.id.view_notice, "field 'mVDot'");
        missionView = Utils.findRequiredView(source, R.id.tv_live_mission, "method 'onClick'");
        // DebouncingOnClickListener drops a click that arrives right after another, so a fast
        // double tap reaches onClick once.
        missionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws IllegalStateException because target has already been cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mWvContent = null;
        target.mRefreshLayout = null;
        target.mRlHeader = null;
        target.mLlErrorPage = null;
        target.mVDot = null;

        // The listeners are removed so these views no longer hold the fragment through their click
        // handlers.
        netErrorView.setOnClickListener(null);
        netErrorView = null;
        missionView.setOnClickListener(null);
        missionView = null;

        this.target = null;
    }
}
