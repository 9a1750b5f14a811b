/*
 * Connects a ModifyPwdActivity to its layout. The constructor finds the title, both password
 * fields, the code field, the number label and the countdown button by id and stores them in the
 * activity. It routes clicks on the code button, the back image and the confirm view to the
 * activity's single onClick, which tells them apart by id. unbind nulls those fields, removes all
 * three listeners, and throws if called a second time.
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

public class ModifyPwdActivity_ViewBinding<T extends ModifyPwdActivity> implements Unbinder {
  protected T target;

  private View codeButtonView;

  private View backView;

  private View confirmView;

  public ModifyPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_act_title, "field 'mTvTitle'", TextView.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd1, "field 'mEtPwd'", EditText.class);
    target.mEtPwdAgain = Utils.findRequiredViewAsType(source, R.id.et_pwd2, "field 'mEtPwdAgain'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_validate, "field 'mEtCode'", EditText.class);
    target.mTvMobileNum = Utils.findRequiredViewAsType(source, R.id.tv_mobile_num, "field 'mTvMobileNum'", TextView.class);
    View view;
    // One lookup serves both the mTimerButton field and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'mTimerButton' and method 'onClick'");
    target.mTimerButton = Utils.castView(view, R.id.btn_get_code, "field 'mTimerButton'", TimerButton.class);
    codeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The back and confirm views have no fields; they are kept only so unbind can detach their
    // listeners.
    view = Utils.findRequiredView(source, R.id.img_act_back, "method 'onClick'");
    backView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    confirmView = view;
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

    target.mTvTitle = null;
    target.mEtPwd = null;
    target.mEtPwdAgain = null;
    target.mEtCode = null;
    target.mTvMobileNum = null;
    target.mTimerButton = null;

    // Detaching the listeners drops the anonymous classes that capture the activity, so the views
    // stop referring to it.
    codeButtonView.setOnClickListener(null);
    codeButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
