/*
 * Fills MainActivity's @BindView fields: the constructor looks up each id in the source view and
 * casts it to the field's type, and unbind sets them all back to null. The lookups are required,
 * so an absent id or a wrong view type fails during construction, and the error message carries
 * the field name. unbind works once only, because it also clears target.
 */
package com.dalsalor.offerwall;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * source must be the root that contains the activity layout; the fields are assigned directly,
   * which needs them to be visible from this package.
   */
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTabMoneyTv = Utils.findRequiredViewAsType(source, R.id.tv_tab_money, "field 'mTabMoneyTv'", TextView.class);
    target.mTabMissionTv = Utils.findRequiredViewAsType(source, R.id.tv_tab_mission, "field 'mTabMissionTv'", TextView.class);
    target.mTabShareTv = Utils.findRequiredViewAsType(source, R.id.tv_tab_share, "field 'mTabShareTv'", TextView.class);
    target.mTabLiveTv = Utils.findRequiredViewAsType(source, R.id.tv_tab_live, "field 'mTabLiveTv'", TextView.class);
    target.mTabAccountTv = Utils.findRequiredViewAsType(source, R.id.tv_tab_account, "field 'mTabAccountTv'", TextView.class);
    target.mBottomNavigationView = Utils.findRequiredView(source, R.id.bottom_navigation, "field 'mBottomNavigationView'");
    target.mNoticeView = Utils.findRequiredView(source, R.id.view_notice, "field 'mNoticeView'");
    target.mRlTabAccount = Utils.findRequiredViewAsType(source, R.id.rl_tab_account, "field 'mRlTabAccount'", RelativeLayout.class);
    target.mTabMissionLayout = Utils.findRequiredViewAsType(source, R.id.rl_tab_mission, "field 'mTabMissionLayout'", RelativeLayout.class);
    target.mTabMissionHotTv = Utils.findRequiredViewAsType(source, R.id.tv_tab_mission_hot, "field 'mTabMissionHotTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabMoneyTv = null;
    target.mTabMissionTv = null;
    target.mTabShareTv = null;
    target.mTabLiveTv = null;
    target.mTabAccountTv = null;
    target.mBottomNavigationView = null;
    target.mNoticeView = null;
    target.mRlTabAccount = null;
    target.mTabMissionLayout = null;
    target.mTabMissionHotTv = null;

    // Clearing target is what makes a second unbind throw.
    this.target = null;
  }
}
