/*
 * Binds the ProgressWebView with id pwv into QueWebActivity.mWebView when constructed and clears
 * that field on unbind.
 */
package com.dalsalor.offerwall.mission;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.ProgressWebView;

public class QueWebActivity_ViewBinding<T extends QueWebActivity> implements Unbinder {
    protected T target;

    public QueWebActivity_ViewBinding(T target, View source) {
        this.target = target;

        // This throws if the layout has no view with that id or the view is not a ProgressWebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.pwv, "field 'mWebView'", ProgressWebView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWebView = null;

        this.target = null;
    }
}
