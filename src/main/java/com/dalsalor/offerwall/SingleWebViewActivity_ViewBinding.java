package com.dalsalor.offerwall;

import android.view.View;

import butterknife.Unbinder;

import com.dalsalor.offerwall.widget.ProgressWebView;

/**
 * Binds mWvContent. a() nulls it and throws IllegalStateException if called a second time.
 */
public class SingleWebViewActivity_ViewBinding<T extends SingleWebViewActivity> implements Unbinder {
    protected T target;

    public SingleWebViewActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mWvContent = butterknife.a.b.a(source, R.id.wv_share_cheats_content, "field 'mWvContent'", ProgressWebView.class);
    }


    @Override
    public void a() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWvContent = null;

        this.target = null;
    }
}
