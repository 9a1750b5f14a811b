/*
 * Wires Money2Fragment's views after inflation. Eleven views are found by id and cast into the
 * fragment's fields, failing at bind time if any id is missing. Three buttons get click listeners
 * that forward to the fragment's onClick. unbind reverses this: it clears the fields, detaches the
 * listeners and drops the target, so a second call throws.
 */
package com.dalsalor.offerwall.money;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.UpMarqueeView;

public class Money2Fragment_ViewBinding<T extends Money2Fragment> implements Unbinder {
  protected T target;

  /**
   * Button views kept so that unbind can detach their listeners; they are not fields of the
   * fragment.
   */
  private View viewBillboard;

  private View viewCashin;

  private View viewSimpleCashin;

  /**
   * target is final because the anonymous listeners below capture it.
   */
  public Money2Fragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mUmv = Utils.findRequiredViewAsType(source, R.id.umv_money_scroll, "field 'mUmv'", UpMarqueeView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_money_marquee_icon, "field 'mIvIcon'", ImageView.class);
    target.mRlScrollContent = Utils.findRequiredViewAsType(source, R.id.rl_money_scroll_content, "field 'mRlScrollContent'", RelativeLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mLayoutContent'", RelativeLayout.class);
    target.mLayoutSimpleContent = Utils.findRequiredViewAsType(source, R.id.layout_simple_content, "field 'mLayoutSimpleContent'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvSimpleBalance = Utils.findRequiredViewAsType(source, R.id.tv_simple_balance, "field 'mTvSimpleBalance'", TextView.class);
    // One local is reused for each button lookup; the error text names the onClick method that
    // needs the view.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_billboard, "method 'onClick'");
    viewBillboard = view;
    // DebouncingOnClickListener filters out clicks that repeat immediately, and doClick passes the
    // rest to the fragment's onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cashin, "method 'onClick'");
    viewCashin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_simple_cashin, "method 'onClick'");
    viewSimpleCashin = view;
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
    // A null target means unbind has already run, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mTvBalance = null;
    target.mUmv = null;
    target.mIvIcon = null;
    target.mRlScrollContent = null;
    target.mAppBarLayout = null;
    target.mLayoutContent = null;
    target.mLayoutSimpleContent = null;
    target.mToolbar = null;
    target.mTvSimpleBalance = null;

    // Listeners are removed before the references are dropped, so the buttons no longer reach the
    // fragment after unbind.
    viewBillboard.setOnClickListener(null);
    viewBillboard = null;
    viewCashin.setOnClickListener(null);
    viewCashin = null;
    viewSimpleCashin.setOnClickListener(null);
    viewSimpleCashin = null;

    this.target = null;
  }
}
