/*
 * Connects a MobileSecurityActivity to its layout. The constructor finds the four text fields and
 * the countdown button by id and stores them in the activity. It then routes clicks on the code
 * button and on the confirm view to the activity's onClick. unbind clears those fields, removes
 * both listeners, and throws if called again.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.TimerButton;

public class MobileSecurityActivity_ViewBinding<T extends MobileSecurityActivity> implements Unbinder {
  protected T target;

  private View codeButtonView;

  private View confirmView;

  public MobileSecurityActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd1, "field 'mEtPwd'", EditText.class);
    target.mEtPwdAgain = Utils.findRequiredViewAsType(source, R.id.et_pwd2, "field 'mEtPwdAgain'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_validate, "field 'mEtCode'", EditText.class);
    View view;
    // The code button is both a field and a click target, so one lookup feeds the cast field and
    // the saved view used in unbind.
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'mTimerButton' and method 'onClick'");
    target.mTimerButton = Utils.castView(view, R.id.btn_get_code, "field 'mTimerButton'", TimerButton.class);
    codeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The confirm view has no field in the activity; it is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    confirmView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtPhone = null;
    target.mEtPwd = null;
    target.mEtPwdAgain = null;
    target.mEtCode = null;
    target.mTimerButton = null;

    // Removing the listeners means the views no longer hold the anonymous classes that capture the
    // activity.
    codeButtonView.setOnClickListener(null);
    codeButtonView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
