/*
 * Connects a DetailsActivity to its inflated views. The constructor looks up each required view in
 * source, stores it in the activity's fields, and sends clicks on the back and help views to the
 * activity's onClick. unbind() reverses this by nulling those fields, removing the two click
 * listeners and dropping the target, so a second unbind() throws IllegalStateException.
 */
package com.dalsalor.offerwall.mission;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.ProgressTextView;
import com.dalsalor.offerwall.widget.VerticalLineLinearLayout;

public class DetailsActivity_ViewBinding<T extends DetailsActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind(); null marks the bindings as cleared.
   */
  protected T target;

  /**
   * The back and help views are kept so unbind() can remove their listeners.
   */
  private View backView;

  private View helpView;

  public DetailsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error.
    target.mLayoutBar = Utils.findRequiredViewAsType(source, R.id.layout_bar, "field 'mLayoutBar'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll, "field 'mNestedScrollView'", NestedScrollView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
    target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
    target.mTvTags = Utils.findRequiredViewAsType(source, R.id.tv_tags, "field 'mTvTags'", TextView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    // mViewLine only needs to be a View, so no type check is made.
    target.mViewLine = Utils.findRequiredView(source, R.id.line, "field 'mViewLine'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutStep = Utils.findRequiredViewAsType(source, R.id.layout_step_intro, "field 'mLayoutStep'", VerticalLineLinearLayout.class);
    target.mPTv = Utils.findRequiredViewAsType(source, R.id.ptv, "field 'mPTv'", ProgressTextView.class);
    target.mLayoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'mLayoutBtn'", LinearLayout.class);
    target.mTvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'mTvOpen'", TextView.class);
    target.mTvUpload = Utils.findRequiredViewAsType(source, R.id.tv_upload, "field 'mTvUpload'", TextView.class);
    target.mTvDisable = Utils.findRequiredViewAsType(source, R.id.tv_disable, "field 'mTvDisable'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been dispatched and
    // the main thread moves on, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both views call the same target.onClick, which receives the clicked view as its
        // argument.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClick'");
    helpView = view;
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
    // Guards against a second unbind, which would otherwise reach the already-null backView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutBar = null;
    target.mTvTitle = null;
    target.mNestedScrollView = null;
    target.mTvName = null;
    target.mIvLogo = null;
    target.mTvSize = null;
    target.mTvTags = null;
    target.mTvPrice = null;
    target.mTvIntro = null;
    target.mViewLine = null;
    target.mRecyclerView = null;
    target.mLayoutStep = null;
    target.mPTv = null;
    target.mLayoutBtn = null;
    target.mTvOpen = null;
    target.mTvUpload = null;
    target.mTvDisable = null;

    // Removing the listeners stops clicks from reaching a target that has been unbound.
    backView.setOnClickListener(null);
    backView = null;
    helpView.setOnClickListener(null);
    helpView = null;

    this.target = null;
  }
}
