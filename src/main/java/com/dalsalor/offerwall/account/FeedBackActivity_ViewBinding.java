/*
 * Connects the feedback text box and counter to the activity's fields and sends confirm taps to
 * its onClick through a debouncing listener. unbind clears the fields, removes the listener and
 * sets target to null.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class FeedBackActivity_ViewBinding<T extends FeedBackActivity> implements Unbinder {
  protected T target;

  private View viewConfirm;

  public FeedBackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtAdvice = Utils.findRequiredViewAsType(source, R.id.et_advice, "field 'mEtAdvice'", EditText.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    // The confirm view has no activity field. viewConfirm is kept only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    viewConfirm = view;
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
    // A second unbind throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtAdvice = null;
    target.mTvCount = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;

    this.target = null;
  }
}
