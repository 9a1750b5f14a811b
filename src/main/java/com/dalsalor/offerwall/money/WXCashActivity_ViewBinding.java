/*
 * Implements ButterKnife's Unbinder for WXCashActivity. The constructor looks up each annotated
 * view in source by id, assigns it to the activity's fields, and wires tv_submit, tv_gzh and
 * tv_confirm to the activity's onClick through debouncing listeners. unbind undoes this by nulling
 * those fields and detaching the listeners, and it can succeed only once.
 */
package com.dalsalor.offerwall.money;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class WXCashActivity_ViewBinding<T extends WXCashActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here so unbind can clear their listeners; tv_gzh and
   * tv_confirm have no field on the activity.
   */
  private View submitView;

  private View gzhView;

  private View confirmView;

  public WXCashActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type;
    // the quoted text names the field in that error.
    target.mLayoutUnbind = Utils.findRequiredViewAsType(source, R.id.layout_wx_unbind, "field 'mLayoutUnbind'", LinearLayout.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    target.mLayoutBind = Utils.findRequiredViewAsType(source, R.id.layout_wx_bind, "field 'mLayoutBind'", LinearLayout.class);
    target.mTvWXNick = Utils.findRequiredViewAsType(source, R.id.tv_wx_nick, "field 'mTvWXNick'", TextView.class);
    target.mEtCash = Utils.findRequiredViewAsType(source, R.id.et_cash, "field 'mEtCash'", EditText.class);
    View view;
    // tv_submit is both a field and a click target, so it is found once as a plain View, cast for
    // the field, and then given a listener.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mTvSubmit' and method 'onClick'");
    target.mTvSubmit = Utils.castView(view, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
    submitView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the next
    // main-thread post, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_wx_cash_desc, "field 'mTvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_gzh, "method 'onClick'");
    gzhView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    confirmView = view;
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
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutUnbind = null;
    target.mTvBalance = null;
    target.mEtCode = null;
    target.mLayoutBind = null;
    target.mTvWXNick = null;
    target.mEtCash = null;
    target.mTvSubmit = null;
    target.mTvDesc = null;

    submitView.setOnClickListener(null);
    submitView = null;
    gzhView.setOnClickListener(null);
    gzhView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    // Cleared last, since it is the marker the check above reads.
    this.target = null;
  }
}
