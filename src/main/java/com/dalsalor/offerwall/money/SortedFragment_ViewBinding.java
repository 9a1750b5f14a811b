/*
 * Binds SortedFragment's refresh layout, RecyclerView, empty view and error layout by id with
 * ButterKnife. It sets no click handlers. unbind nulls the four fields and clears target, so a
 * second unbind throws IllegalStateException.
 */
package com.dalsalor.offerwall.money;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class SortedFragment_ViewBinding<T extends SortedFragment> implements Unbinder {
    protected T target;

    public SortedFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        // The empty view is bound as a plain View, with no type check, unlike the other three
        // lookups.
        target.mViewEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'mViewEmpty'");
        target.mLayoutError = Utils.findRequiredViewAsType(source, R.id.layout_error, "field 'mLayoutError'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mViewEmpty = null;
        target.mLayoutError = null;

        this.target = null;
    }
}
