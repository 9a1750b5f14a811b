/*
 * Butter Knife binding for ValidatePhoneActivity. The constructor assigns the phone field, the
 * code field and the send button, cast to TimerButton, on target. It routes clicks on the send
 * button and on tv_submit to target.onClick through debouncing listeners. unbind nulls those
 * fields, removes both listeners and drops target, and may run only once.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.TimerButton;

public class ValidatePhoneActivity_ViewBinding<T extends ValidatePhoneActivity> implements Unbinder {
  protected T target;

  private View viewGetCode;

  private View viewSubmit;

  public ValidatePhoneActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_validate_phone, "field 'mEtPhone'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'mTbSend' and method 'onClick'");
    // castView throws if the view under btn_get_code is not a TimerButton, and the message names
    // mTbSend.
    target.mTbSend = Utils.castView(view, R.id.btn_get_code, "field 'mTbSend'", TimerButton.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtValidateCode = Utils.findRequiredViewAsType(source, R.id.et_validate_code, "field 'mEtValidateCode'", EditText.class);
    // tv_submit gets a listener but no field on target, so only viewSubmit keeps a reference for
    // unbind.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
    viewSubmit = view;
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
    // Guards against a second unbind, since the first one ends by nulling target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtPhone = null;
    target.mTbSend = null;
    target.mEtValidateCode = null;

    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    this.target = null;
  }
}
