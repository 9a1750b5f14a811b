/*
 * Binds the three text fields of CashActivity and attaches debouncing click listeners to the
 * details, Ali and Wx rows; all three forward to the activity's onClick, which switches on the
 * view id. The row views are kept in fields so unbind can remove their listeners as well as null
 * the text fields. A second unbind throws IllegalStateException.
 */
package com.dalsalor.offerwall.money;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class CashActivity_ViewBinding<T extends CashActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listeners set in the constructor.
   */
  private View viewLayoutDetails,
      viewLayoutAli,
      viewLayoutWx;

  public CashActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mTvCashinDescAli = Utils.findRequiredViewAsType(source, R.id.tv_cashin_desc_ali, "field 'mTvCashinDescAli'", TextView.class);
    target.mTvCashinDescWx = Utils.findRequiredViewAsType(source, R.id.tv_cashin_desc_wx, "field 'mTvCashinDescWx'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_details, "method 'onClick'");
    viewLayoutDetails = view;
    // DebouncingOnClickListener swallows rapid repeat taps, so a quick double tap is less likely
    // to open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ali, "method 'onClick'");
    viewLayoutAli = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_wx, "method 'onClick'");
    viewLayoutWx = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBalance = null;
    target.mTvCashinDescAli = null;
    target.mTvCashinDescWx = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // holds the target.
    viewLayoutDetails.setOnClickListener(null);
    viewLayoutDetails = null;
    viewLayoutAli.setOnClickListener(null);
    viewLayoutAli = null;
    viewLayoutWx.setOnClickListener(null);
    viewLayoutWx = null;

    this.target = null;
  }
}
