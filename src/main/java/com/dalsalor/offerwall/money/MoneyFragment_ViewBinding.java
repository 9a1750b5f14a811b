/*
 * Wires MoneyFragment to its layout with ButterKnife. The constructor looks up six views by id in
 * the source view and stores them in the fragment's fields. It also sends clicks on the billboard
 * and cash-in views to the fragment's onClick. unbind clears those fields and listeners and makes
 * this binder unusable.
 */
package com.dalsalor.offerwall.money;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.UpMarqueeView;

public class MoneyFragment_ViewBinding<T extends MoneyFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener it set.
   */
  private View billboardView;

  private View cashInView;

  public MoneyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description if the layout lacks the id or
    // the view has the wrong type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mUmv = Utils.findRequiredViewAsType(source, R.id.umv_money_scroll, "field 'mUmv'", UpMarqueeView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_money_marquee_icon, "field 'mIvIcon'", ImageView.class);
    target.mRlScrollContent = Utils.findRequiredViewAsType(source, R.id.rl_money_scroll_content, "field 'mRlScrollContent'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_billboard, "method 'onClick'");
    billboardView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before doClick forwards the view
    // to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cashin, "method 'onClick'");
    cashInView = view;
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
    // target is nulled at the end of unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mTvBalance = null;
    target.mUmv = null;
    target.mIvIcon = null;
    target.mRlScrollContent = null;

    // Listeners are removed so the views no longer hold the fragment through these anonymous
    // classes.
    billboardView.setOnClickListener(null);
    billboardView = null;
    cashInView.setOnClickListener(null);
    cashInView = null;

    this.target = null;
  }
}
