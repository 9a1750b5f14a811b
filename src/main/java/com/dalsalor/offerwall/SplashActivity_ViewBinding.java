/*
 * Connects SplashActivity's poster pager field to its layout view when constructed.
 */
package com.dalsalor.offerwall;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds mViewPagerPoster. unbind() nulls it and throws IllegalStateException if called again.
 */
public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
    protected T target;

    public SplashActivity_ViewBinding(T target, View source) {
        this.target = target;

        // This throws when vp_poster is absent or is not a ViewPager, so the field is set whenever
        // binding succeeds.
        target.mViewPagerPoster = Utils.findRequiredViewAsType(source, R.id.vp_poster, "field 'mViewPagerPoster'", ViewPager.class);
    }


    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mViewPagerPoster = null;

        this.target = null;
    }
}
