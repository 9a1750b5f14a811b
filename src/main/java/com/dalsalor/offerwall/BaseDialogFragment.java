/*
 * Gives the dialog fragments one view setup: onCreateView inflates the subclass's layout and binds
 * its annotated fields, and onDestroyView releases that binding, so a subclass only supplies its
 * layout id.
 */
package com.dalsalor.offerwall;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the dialog fragments: their content is getLayoutId(), bound with ButterKnife.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the view is gone; unbinder is set only in
        // onCreateView, so that must have run first.
        unbinder.unbind();
    }
}
