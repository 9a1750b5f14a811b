/*
 * Looks up the refresh layout and banner image in the source view and assigns them to the
 * fragment's fields; unbind nulls them again. It may run only once, and a second call throws
 * IllegalStateException.
 */
package com.dalsalor.offerwall.money;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class BillboardFragment_ViewBinding<T extends BillboardFragment> implements Unbinder {
  protected T target;

  public BillboardFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mIvBanner = Utils.findRequiredViewAsType(source, R.id.iv_billboard_banner, "field 'mIvBanner'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;
    target.mIvBanner = null;

    this.target = null;
  }
}
