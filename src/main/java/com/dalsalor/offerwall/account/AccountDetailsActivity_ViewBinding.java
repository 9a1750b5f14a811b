/*
 * Connects AccountDetailsActivity's fields to views in the inflated layout and sends taps on the
 * title view to its onClick. The constructor looks up each required view by id and keeps the title
 * view so that unbind can detach its listener. unbind nulls every field and the listener, and it
 * can run only once.
 */
package com.dalsalor.offerwall.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class AccountDetailsActivity_ViewBinding<T extends AccountDetailsActivity> implements Unbinder {
  protected T target;

  private View viewActTitle;

  public AccountDetailsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mTvIncome = Utils.findRequiredViewAsType(source, R.id.tv_income, "field 'mTvIncome'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mLayoutStatus = Utils.findRequiredViewAsType(source, R.id.layout_status, "field 'mLayoutStatus'", FrameLayout.class);
    target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'mTvRetry'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_act_title, "method 'onClick'");
    viewActTitle = view;
    // The debouncing listener ignores extra taps that arrive before the previous one has been
    // handled, then calls the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBalance = null;
    target.mTvIncome = null;
    target.mRecycler = null;
    target.mRefreshLayout = null;
    target.mLayoutStatus = null;
    target.mTvRetry = null;

    // Detaches the listener so the title view no longer refers to the activity.
    viewActTitle.setOnClickListener(null);
    viewActTitle = null;

    this.target = null;
  }
}
