/*
 * Connects NewbieActivity to its layout: nine views are found by id in the source view and stored
 * in the activity's fields. Submit, back and help get debouncing click listeners that call the
 * activity's onClick. Back and help are bound only for clicks and have no field. unbind clears
 * every field and listener, and a second call throws.
 */
package com.dalsalor.offerwall.mission;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.NewbieLinearLayout;

public class NewbieActivity_ViewBinding<T extends NewbieActivity> implements Unbinder {

    protected T target;

    /**
     * These three are kept only so unbind can remove the click listeners it set here.
     */
    private View viewBack;
    private View viewSubmit;
    private View viewHelp;

    public NewbieActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so a layout
        // mismatch fails at bind time.
        target.mLayoutBar = Utils.findRequiredViewAsType(source, R.id.layout_bar, "field 'mLayoutBar'", FrameLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nsv, "field 'mNestedScrollView'", NestedScrollView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        target.mViewLine = Utils.findRequiredView(source, R.id.line, "field 'mViewLine'");
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.nll, "field 'mLayout'", NewbieLinearLayout.class);

        View view;
        // Submit is the only clickable view that is also stored in a field, so it is cast before
        // its listener is set.
        view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mTvSubmit' and method 'onClick'");

        target.mTvSubmit = Utils.castView(view, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Back and help are looked up only to receive clicks; the activity keeps no field for
        // them.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClick'");
        viewHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mLayoutBar = null;
            target.mTvTitle = null;
            target.mNestedScrollView = null;
            target.mTvName = null;
            target.mIvLogo = null;
            target.mTvPrice = null;
            target.mViewLine = null;
            target.mLayout = null;
            target.mTvSubmit = null;

            // Removing the listeners stops a late tap from calling onClick on an activity whose
            // view fields are already null.
            this.viewSubmit.setOnClickListener(null);
            this.viewSubmit = null;
            this.viewBack.setOnClickListener(null);
            this.viewBack = null;
            this.viewHelp.setOnClickListener(null);
            this.viewHelp = null;

            this.target = null;
        }
    }
}
