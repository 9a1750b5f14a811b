/*
 * Assigns the six views of CashDetailsActivity by id from the source view. Each lookup throws an
 * exception when its view is missing or of another type. No click listeners are set, so unbind
 * only nulls the fields, and a second unbind throws IllegalStateException.
 */
package com.dalsalor.offerwall.money;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class CashDetailsActivity_ViewBinding<T extends CashDetailsActivity> implements Unbinder {
  protected T target;

  public CashDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mTvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvUpdateTime'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mLayoutStatus = Utils.findRequiredViewAsType(source, R.id.layout_status, "field 'mLayoutStatus'", FrameLayout.class);
    target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'mTvRetry'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBalance = null;
    target.mTvUpdateTime = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mLayoutStatus = null;
    target.mTvRetry = null;

    // Clearing target is what the null check at the start of unbind tests to reject a repeat call.
    this.target = null;
  }
}
