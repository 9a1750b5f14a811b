/*
 * Wires RegisterActivity's views and click handling when it is constructed and undoes all of it in
 * unbind(), which may run only once.
 */
package com.dalsalor.offerwall;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.widget.TimerButton;

/**
 * Binds eight view fields of RegisterActivity and sends clicks on the captcha image, submit text
 * and send button to target.onClick, which switches on the view id. The three clickable views are
 * kept so unbind() can detach their listeners.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
    protected T target;

    private View captchaView;

    private View submitView;

    private View sendView;

    /**
     * Each Utils lookup throws IllegalStateException, naming the quoted field, when the id is
     * missing or the view has another type. A layout that lacks any of these ids therefore fails
     * at bind time.
     */
    public RegisterActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'mEtPhone'", EditText.class);
        target.mEtVerificationCode = Utils.findRequiredViewAsType(source, R.id.ed_tab_verification_code, "field 'mEtVerificationCode'", EditText.class);
        target.mEtMsgCode = Utils.findRequiredViewAsType(source, R.id.et_register_verification, "field 'mEtMsgCode'", EditText.class);
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_register_password, "field 'mEtPassword'", EditText.class);
        // One local is reused for the three clickable views. Each is first found untyped so it can
        // both be cast into its field and receive the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.imgv_tab_code, "field 'mImgvVerificationCode' and method 'onClick'");
        target.mImgvVerificationCode = Utils.castView(view, R.id.imgv_tab_code, "field 'mImgvVerificationCode'", ImageView.class);
        // The exact view that gets the listener is stored here, so unbind() removes the listener from
        // that same object.
        captchaView = view;
        // Butterknife's DebouncingOnClickListener ignores further clicks until its re-enable post
        // runs on the main thread, so a fast double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_register_submit, "field 'mTvSubmit' and method 'onClick'");
        target.mTvSubmit = Utils.castView(view, R.id.tv_register_submit, "field 'mTvSubmit'", TextView.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tb_tab_send, "field 'mTbSend' and method 'onClick'");
        target.mTbSend = Utils.castView(view, R.id.tb_tab_send, "field 'mTbSend'", TimerButton.class);
        sendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mLlContent = Utils.findRequiredViewAsType(source, R.id.ll_register, "field 'mLlContent'", LinearLayout.class);
    }


    @Override
    public void unbind() {
        // The target is read into a local and checked first, so a second unbind fails at once
        // instead of working on fields that are already cleared.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Fields are nulled so the activity no longer refers to the views after unbinding.
        target.mEtPhone = null;
        target.mEtVerificationCode = null;
        target.mEtMsgCode = null;
        target.mEtPassword = null;
        target.mImgvVerificationCode = null;
        target.mTvSubmit = null;
        target.mTbSend = null;
        target.mLlContent = null;

        // Listeners are removed from the stored views, which were kept only for this step.
        captchaView.setOnClickListener(null);
        captchaView = null;

        submitView.setOnClickListener(null);
        submitView = null;

        sendView.setOnClickListener(null);
        sendView = null;

        // Clearing target last makes any later unbind() hit the check above.
        this.target = null;
    }
}
