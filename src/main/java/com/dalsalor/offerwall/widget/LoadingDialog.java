/*
 * Plain dialog that shows a spinner with a message and can switch in place to a check-mark success
 * state or a cross error state. newInstance stores the first message, and show refuses to open
 * without one. onCreate inflates the layout, binds the views and starts in the spinner state,
 * where the dialog cannot be cancelled. showSuccess and showError swap the icon and text and make
 * it cancellable. Views are unbound when the window detaches and are bound again by
 * setViewVisibility on the next state change.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsalor.offerwall.R;

public class LoadingDialog extends Dialog {

    @BindView(R.id.pb)
    ProgressBar mProgressBar;
    @BindView(R.id.img_check)
    ImageView mImageViewCheck;
    @BindView(R.id.img_cross)
    ImageView mImageViewCross;
    @BindView(R.id.tv_msg)
    TextView mTextViewMsg;
    private Unbinder unbinder;
    private String message;

    private void setMessage(String message) {
        this.message = message;
    }

    /**
     * The constructor is private, so every instance comes through newInstance with its message
     * set.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog newInstance(Context context, String message) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Binding comes after setContentView so that the ids exist in the window.
        unbinder = ButterKnife.bind(this);
        setCancelable(false);
        // A bitmap-less BitmapDrawable makes the window background transparent.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        mTextViewMsg.setText(message);
        setViewVisibility(View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * The arguments are visibility constants for the spinner, the check and the cross, in that
     * order. For example, (GONE, VISIBLE, GONE) is the success state.
     */
    private void setViewVisibility(int progress, int check, int cross) {
        // A dismiss unbinds the views, but the dialog keeps its content, so they are bound again.
        if (unbinder == null) unbinder = ButterKnife.bind(this);
        mProgressBar.setVisibility(progress);
        mImageViewCheck.setVisibility(check);
        mImageViewCross.setVisibility(cross);
    }

    /**
     * This relies on the layout that onCreate set. An empty or null message throws before anything
     * changes.
     */
    public void showSuccess(String message) {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("param must not be empty or null");
        }
        setViewVisibility(View.GONE, View.VISIBLE, View.GONE);
        mTextViewMsg.setText(message);
        setCancelable(true);
    }

    public void showError(String message) {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("param must not be empty or null");
        }
        setViewVisibility(View.GONE, View.GONE, View.VISIBLE);
        mTextViewMsg.setText(message);
        // The cross becomes a close button only in the error state. The listener is set again on
        // each call.
        mImageViewCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(true);
    }

    @Override
    public void show() {
        // Checks only the message given to newInstance; later success or error texts do not count.
        // The exception comes before the window is shown.
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("message must not be empty or null");
        }
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check makes repeated detaches harmless. Clearing the field lets
        // setViewVisibility bind again later.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
