/*
 * Connects the account fragment's inflated layout to the fragment's view fields and sends taps on
 * fifteen views to its one onClick method. The constructor looks up each view by id in source. It
 * casts and stores the views the fragment keeps in fields, keeps a private reference to each
 * tappable view, and attaches a debouncing listener. unbind undoes all of this: it clears the
 * fragment's fields, removes each listener and drops the references. It then sets target to null,
 * so a second unbind throws instead of running twice.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

/**
 * T is bounded by AccountFragment, so the binding also works for a subclass of it. The target
 * stays held from construction until unbind.
 */
public class AccountFragment_ViewBinding<T extends AccountFragment> implements Unbinder {
  /**
   * A null target marks the bindings as already cleared, and unbind checks for that first.
   */
  protected T target;

  /**
   * This and each private View field below exist only so unbind can remove the listener it
   * attached. For the first four, the same object is also stored in a fragment field.
   */
  private View viewSecurityOff;

  private View viewSecurityOn;

  private View viewName;

  private View viewId;

  private View viewAccountDetails;

  private View viewMessageCenter;

  private View viewFeedBack;

  private View viewHelp;

  private View viewSettings;

  private View viewQuit;

  private View viewCashInDetails;

  private View viewAboutUs;

  private View viewAvatar;

  private View viewAccountHelp;

  private View viewAccountLevel;

  /**
   * source is the root view the ids are looked up in. Each required lookup fails at once if its id
   * is missing, so a layout lacking any of these views breaks binding here rather than later in
   * the fragment.
   */
  public AccountFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field and method that need this view. It only appears in the error
    // raised when the id is not found.
    view = Utils.findRequiredView(source, R.id.rl_mobile_security_off, "field 'mLayoutSecurityOff' and method 'onClick'");
    // castView checks that the found view is a RelativeLayout before it is assigned to the field.
    target.mLayoutSecurityOff = Utils.castView(view, R.id.rl_mobile_security_off, "field 'mLayoutSecurityOff'", RelativeLayout.class);
    viewSecurityOff = view;
    // The debouncing listener drops a tap that arrives while an earlier tap on any debounced view
    // is still being handled. This keeps a double tap from firing onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every tappable view calls the same onClick, which has to tell them apart by v.getId().
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_mobile_security_on, "field 'mLayoutSecurityOn' and method 'onClick'");
    target.mLayoutSecurityOn = Utils.castView(view, R.id.rl_mobile_security_on, "field 'mLayoutSecurityOn'", RelativeLayout.class);
    viewSecurityOn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'mTvNick' and method 'onClick'");
    target.mTvNick = Utils.castView(view, R.id.tv_name, "field 'mTvNick'", TextView.class);
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_id, "field 'mTvId' and method 'onClick'");
    target.mTvId = Utils.castView(view, R.id.tv_id, "field 'mTvId'", TextView.class);
    viewId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views are only stored in fields and get no tap handling, so unbind needs no private
    // reference for them.
    target.mTvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'mTvRank'", TextView.class);
    target.mTvNextRank = Utils.findRequiredViewAsType(source, R.id.tv_next_rank, "field 'mTvNextRank'", TextView.class);
    target.mTvExperience = Utils.findRequiredViewAsType(source, R.id.tv_experience, "field 'mTvExperience'", TextView.class);
    target.mTvHistoryIncome = Utils.findRequiredViewAsType(source, R.id.tv_history_income, "field 'mTvHistoryIncome'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mTvTodayIncome = Utils.findRequiredViewAsType(source, R.id.tv_today_income, "field 'mTvTodayIncome'", TextView.class);
    // mNoticeView is stored as a plain View with no cast, so any view type with this id is
    // accepted.
    target.mNoticeView = Utils.findRequiredView(source, R.id.view_notice, "field 'mNoticeView'");
    target.mTvLogin = Utils.findRequiredViewAsType(source, R.id.tv_account_login, "field 'mTvLogin'", TextView.class);
    target.mRlHeader = Utils.findRequiredViewAsType(source, R.id.rl_account_header, "field 'mRlHeader'", RelativeLayout.class);
    // From here on the views only receive taps. The fragment has no field for them, and the
    // private reference is the only handle unbind has.
    view = Utils.findRequiredView(source, R.id.rl_account_details, "method 'onClick'");
    viewAccountDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_message_center, "method 'onClick'");
    viewMessageCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feed_back, "method 'onClick'");
    viewFeedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_help, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_settings, "method 'onClick'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_quit, "method 'onClick'");
    viewQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_chashin_details, "method 'onClick'");
    viewCashInDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about_us, "method 'onClick'");
    viewAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_avatar, "method 'onClick'");
    viewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_account_help, "method 'onClick'");
    viewAccountHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_account_level, "method 'onClick'");
    viewAccountLevel = view;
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
    // A second unbind, or an unbind after target was cleared, throws rather than dereferencing the
    // null fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's fields stops it from holding views whose layout is gone.
    target.mLayoutSecurityOff = null;
    target.mLayoutSecurityOn = null;
    target.mTvNick = null;
    target.mTvId = null;
    target.mTvRank = null;
    target.mTvNextRank = null;
    target.mTvExperience = null;
    target.mTvHistoryIncome = null;
    target.mTvBalance = null;
    target.mTvTodayIncome = null;
    target.mNoticeView = null;
    target.mTvLogin = null;
    target.mRlHeader = null;

    // Removing each listener cuts the path from the view back through the anonymous listener to
    // target. A click after unbind then does nothing.
    viewSecurityOff.setOnClickListener(null);
    viewSecurityOff = null;
    viewSecurityOn.setOnClickListener(null);
    viewSecurityOn = null;
    viewName.setOnClickListener(null);
    viewName = null;
    viewId.setOnClickListener(null);
    viewId = null;
    viewAccountDetails.setOnClickListener(null);
    viewAccountDetails = null;
    viewMessageCenter.setOnClickListener(null);
    viewMessageCenter = null;
    viewFeedBack.setOnClickListener(null);
    viewFeedBack = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewQuit.setOnClickListener(null);
    viewQuit = null;
    viewCashInDetails.setOnClickListener(null);
    viewCashInDetails = null;
    viewAboutUs.setOnClickListener(null);
    viewAboutUs = null;
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewAccountHelp.setOnClickListener(null);
    viewAccountHelp = null;
    viewAccountLevel.setOnClickListener(null);
    viewAccountLevel = null;

    // Setting target to null last is what makes a later unbind fail the guard above.
    this.target = null;
  }
}
