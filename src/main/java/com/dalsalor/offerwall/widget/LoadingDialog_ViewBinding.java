/*
 * Butter Knife binder for LoadingDialog's four views. The constructor assigns each required view
 * from the source. unbind clears them and drops the target, and a second call throws.
 * LoadingDialog drops its reference after unbinding, so it never unbinds the same binder twice.
 */
package com.dalsalor.offerwall.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class LoadingDialog_ViewBinding<T extends LoadingDialog> implements Unbinder {
    protected T target;

    public LoadingDialog_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or has the wrong type. No listeners are attached
        // here, so unbind only has fields to clear.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mProgressBar'", ProgressBar.class);
        target.mImageViewCheck = Utils.findRequiredViewAsType(source, R.id.img_check, "field 'mImageViewCheck'", ImageView.class);
        target.mImageViewCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'mImageViewCross'", ImageView.class);
        target.mTextViewMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'mTextViewMsg'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mProgressBar = null;
        target.mImageViewCheck = null;
        target.mImageViewCross = null;
        target.mTextViewMsg = null;

        // Dropping the target marks the binding as cleared for the check above.
        this.target = null;
    }
}
