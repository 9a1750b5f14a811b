/*
 * Butter Knife binding for SetNicknameActivity. The constructor looks up the nickname field and
 * the submit view in source and routes submit clicks to target.onClick through a debouncing
 * listener. unbind reverses this and may run only once.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class SetNicknameActivity_ViewBinding<T extends SetNicknameActivity> implements Unbinder {
  protected T target;

  private View viewSubmit;

  public SetNicknameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEdNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mEdNickname'", EditText.class);
    View view;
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
    // A second unbind fails here, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdNickname = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    this.target = null;
  }
}
