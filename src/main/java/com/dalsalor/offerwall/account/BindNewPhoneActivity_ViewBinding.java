/*
 * Connects four views of the bind-phone layout to the activity's fields and sends taps on the code
 * button and the submit text to its onClick through debouncing listeners. unbind clears the
 * fields, removes both listeners and sets target to null, so calling it twice throws.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.TimerButton;

public class BindNewPhoneActivity_ViewBinding<T extends BindNewPhoneActivity> implements Unbinder {
  protected T target;

  private View viewGetCode;

  private View viewSubmit;

  public BindNewPhoneActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'mBtGetCode' and method 'onClick'");
    // castView makes sure this view is a TimerButton, which the activity needs in order to call
    // start.
    target.mBtGetCode = Utils.castView(view, R.id.btn_get_code, "field 'mBtGetCode'", TimerButton.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two input boxes are only read by the activity, so they get fields but no listeners.
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.ed_bind_new_phone_num, "field 'mEtPhone'", EditText.class);
    target.mEtValidateCode = Utils.findRequiredViewAsType(source, R.id.et_validate_code, "field 'mEtValidateCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mTvSubmit' and method 'onClick'");
    target.mTvSubmit = Utils.castView(view, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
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
    // A cleared target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtGetCode = null;
    target.mEtPhone = null;
    target.mEtValidateCode = null;
    target.mTvSubmit = null;

    // Removing the listeners stops the views from reaching target after unbind.
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    this.target = null;
  }
}
