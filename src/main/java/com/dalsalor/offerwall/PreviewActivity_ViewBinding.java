/*
 * Fills PreviewActivity's pager field from the source view and fails if the vp id is absent or is
 * not a PhotoViewPager. unbind clears the field, and a second call throws IllegalStateException.
 */
package com.dalsalor.offerwall;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.widget.PhotoViewPager;

public class PreviewActivity_ViewBinding<T extends PreviewActivity> implements Unbinder {
  protected T target;

  public PreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", PhotoViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;

    this.target = null;
  }
}
