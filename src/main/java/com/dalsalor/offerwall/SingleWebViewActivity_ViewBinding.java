/*
 * Connects SingleWebViewActivity's web view field to its layout view when constructed.
 */
package com.dalsalor.offerwall;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.widget.ProgressWebView;

/**
 * Binds mWvContent. unbind() nulls it and throws IllegalStateException if called a second time.
 */
public class SingleWebViewActivity_ViewBinding<T extends SingleWebViewActivity> implements Unbinder {
    protected T target;

    public SingleWebViewActivity_ViewBinding(T target, View source) {
        this.target = target;

        // This throws when wv_share_cheats_content is absent or is not a ProgressWebView, so a
        // wrong layout fails here.
        target.mWvContent = Utils.findRequiredViewAsType(source, R.id.wv_share_cheats_content, "field 'mWvContent'", ProgressWebView.class);
    }


    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWvContent = null;

        this.target = null;
    }
}
