/*
 * Binds WorkingFragment's recycler view, refresh layout and error layout from its inflated view,
 * and nulls them again in unbind. There are no click bindings. unbind may run only once; a second
 * call throws because target has been cleared.
 */
package com.dalsalor.offerwall.mission;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class WorkingFragment_ViewBinding<T extends WorkingFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required, so the layout must contain all three ids with matching view types.
   */
  public WorkingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mLayoutError = Utils.findRequiredViewAsType(source, R.id.layout_error, "field 'mLayoutError'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields is what lets the fragment's null checks, such as in onTabReselected,
    // detect an unbound view.
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mLayoutError = null;

    this.target = null;
  }
}
