/*
 * Connects MissionFragment to its layout: it finds each view by id in the source view and stores
 * it in the fragment's fields. The two tab labels also get debouncing click listeners that call
 * the fragment's onClick. unbind reverses all of this, and a second call throws.
 */
package com.dalsalor.offerwall.mission;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class MissionFragment_ViewBinding<T extends MissionFragment> implements Unbinder {

    protected T target;

    /**
     * These are kept so unbind can remove the click listeners it set here.
     */
    private View viewNowadays;
    private View viewHistory;

    public MissionFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, so a layout without either
        // tab fails at bind time, not at first use.
        view = Utils.findRequiredView(source, R.id.tv_nowadays, "field 'mTvNowadays' and method 'onClick'");
        target.mTvNowadays = Utils.castView(view, R.id.tv_nowadays, "field 'mTvNowadays'", TextView.class);
        viewNowadays = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_history, "field 'mTvHistory' and method 'onClick'");
        target.mTvHistory = Utils.castView(view, R.id.tv_history, "field 'mTvHistory'", TextView.class);
        viewHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mIndicator = Utils.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mTvNowadays = null;
            target.mTvHistory = null;
            target.mIndicator = null;
            target.mViewPager = null;

            // Removing the listeners stops a late tap from calling onClick on a fragment whose
            // views are already null.
            this.viewNowadays.setOnClickListener(null);
            this.viewNowadays = null;
            this.viewHistory.setOnClickListener(null);
            this.viewHistory = null;

            this.target = null;
        }
    }
}
