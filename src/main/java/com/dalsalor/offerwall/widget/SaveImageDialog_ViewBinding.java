/*
 * Butter Knife binder for SaveImageDialog. It assigns the caption, save button and image fields.
 * It routes clicks on the save button and the close icon to the dialog's single onClick, each
 * through a debouncing listener. Both clickable views are kept so unbind can remove their
 * listeners before dropping the target. A second unbind throws.
 */
package com.dalsalor.offerwall.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class SaveImageDialog_ViewBinding<T extends SaveImageDialog> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can detach the save button's listener.
     */
    private View viewSave;

    private View viewShareClose;

    public SaveImageDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_dialog_share_image, "field 'mTvDesc'", TextView.class);
        // The save view is both a field and a click target. It is found once as a View and then
        // cast to TextView, and the quoted text names both uses in any error.
        view = Utils.findRequiredView(source, R.id.tv_dialog_save, "field 'mTvSave' and method 'onClick'");
        target.mTvSave = Utils.castView(view, R.id.tv_dialog_save, "field 'mTvSave'", TextView.class);
        viewSave = view;
        // A debouncing listener suppresses rapid repeat clicks, so a double tap does not start two
        // saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_dialog_share_image, "field 'mIvImage'", ImageView.class);
        // The close icon has no field and is bound only for its click.
        view = Utils.findRequiredView(source, R.id.iv_dialog_share_close, "method 'onClick'");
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvDesc = null;
        target.mTvSave = null;
        target.mIvImage = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the dialog.
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewShareClose.setOnClickListener(null);
        viewShareClose = null;

        this.target = null;
    }
}
