/*
 * Binds NewGuideActivity's six views by id into its fields with ButterKnife. The guide layout and
 * got views are also stored here and given debouncing click listeners that call the activity's
 * onClick. unbind nulls the fields, removes both listeners and clears target. A second unbind call
 * throws IllegalStateException.
 */
package com.dalsalor.offerwall.money;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class NewGuideActivity_ViewBinding<T extends NewGuideActivity> implements Unbinder {
  protected T target;

  private View guideLayoutView;

  private View gotView;

  public NewGuideActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // This view serves both as the mGuideLayout field and as a click source, so one lookup fills
    // both roles.
    view = Utils.findRequiredView(source, R.id.rl_guide_layout, "field 'mGuideLayout' and method 'onClick'");
    target.mGuideLayout = view;
    guideLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNewFocusView = Utils.findRequiredView(source, R.id.iv_focus_new, "field 'mNewFocusView'");
    target.mGuideNew = Utils.findRequiredView(source, R.id.iv_guide_new, "field 'mGuideNew'");
    target.mInviteFocusView = Utils.findRequiredView(source, R.id.iv_focus_invite, "field 'mInviteFocusView'");
    target.mGuideInvite = Utils.findRequiredView(source, R.id.iv_guide_invite, "field 'mGuideInvite'");
    // Got is bound the same way; its click is what closes the overlay.
    view = Utils.findRequiredView(source, R.id.tv_got, "field 'mGot' and method 'onClick'");
    target.mGot = view;
    gotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGuideLayout = null;
    target.mNewFocusView = null;
    target.mGuideNew = null;
    target.mInviteFocusView = null;
    target.mGuideInvite = null;
    target.mGot = null;

    // Both listeners are removed so the views stop holding the activity after unbinding.
    guideLayoutView.setOnClickListener(null);
    guideLayoutView = null;
    gotView.setOnClickListener(null);
    gotView = null;

    this.target = null;
  }
}
