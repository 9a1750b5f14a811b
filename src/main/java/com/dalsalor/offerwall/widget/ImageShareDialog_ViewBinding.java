/*
 * Butter Knife binder for ImageShareDialog. The constructor looks up the caption and image views
 * in the source view and assigns them to the dialog's package-private fields. It routes the close
 * icon's clicks to onClick through a debouncing listener. unbind reverses all of this.
 */
package com.dalsalor.offerwall.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class ImageShareDialog_ViewBinding<T extends ImageShareDialog> implements Unbinder {
    protected T target;

    private View viewShareClose;

    public ImageShareDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or has the wrong type, and the quoted
        // text names the field in that error.
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_dialog_share_image, "field 'mTvDesc'", TextView.class);
        target.mIvContent = Utils.findRequiredViewAsType(source, R.id.iv_dialog_share_image, "field 'mIvContent'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_dialog_share_close, "method 'onClick'");
        // Keeps the icon so unbind can detach its listener.
        viewShareClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A binding can be cleared only once; a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvDesc = null;
        target.mIvContent = null;

        viewShareClose.setOnClickListener(null);
        viewShareClose = null;

        this.target = null;
    }
}
