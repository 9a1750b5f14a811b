/*
 * Butter Knife binding for UserInfoActivity. For each of the five clickable rows, the constructor
 * finds the view in source, casts it into its RelativeLayout field on target, keeps it in a field
 * of its own and attaches a debouncing listener that forwards the click to target.onClick. The
 * three status TextViews are only looked up and assigned. unbind clears every target field,
 * detaches each listener and drops the target, and may run only once.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  /**
   * These five fields keep the row views so that unbind can remove their listeners after target's
   * fields are nulled.
   */
  private View viewNickname;

  private View viewSecurity;

  private View viewBindWechat;

  private View viewChangePassword;

  private View viewQuit;

  public UserInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the quoted text names the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.rl_user_info_nickname, "field 'mRlNickname' and method 'onClick'");
    target.mRlNickname = Utils.castView(view, R.id.rl_user_info_nickname, "field 'mRlNickname'", RelativeLayout.class);
    viewNickname = view;
    // The debouncing listener ignores further clicks until a posted reset runs on the main thread,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_info_security, "field 'mRlSecurity' and method 'onClick'");
    target.mRlSecurity = Utils.castView(view, R.id.rl_user_info_security, "field 'mRlSecurity'", RelativeLayout.class);
    viewSecurity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_info_bind_wechat, "field 'mRlBindWechat' and method 'onClick'");
    target.mRlBindWechat = Utils.castView(view, R.id.rl_user_info_bind_wechat, "field 'mRlBindWechat'", RelativeLayout.class);
    viewBindWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_info_change_password, "field 'mRlChangePassword' and method 'onClick'");
    target.mRlChangePassword = Utils.castView(view, R.id.rl_user_info_change_password, "field 'mRlChangePassword'", RelativeLayout.class);
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_info_quit, "field 'mRlQuit' and method 'onClick'");
    target.mRlQuit = Utils.castView(view, R.id.rl_user_info_quit, "field 'mRlQuit'", RelativeLayout.class);
    viewQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The status texts are only written by the activity, so they get no listener and no extra
    // field here.
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_user_info_nickname, "field 'mTvNickname'", TextView.class);
    target.mTvSecurityStatus = Utils.findRequiredViewAsType(source, R.id.tv_user_info_security_status, "field 'mTvSecurityStatus'", TextView.class);
    target.mTvWechatStatus = Utils.findRequiredViewAsType(source, R.id.tv_user_info_wechat_status, "field 'mTvWechatStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the last step of the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRlNickname = null;
    target.mRlSecurity = null;
    target.mRlBindWechat = null;
    target.mRlChangePassword = null;
    target.mRlQuit = null;
    target.mTvNickname = null;
    target.mTvSecurityStatus = null;
    target.mTvWechatStatus = null;

    // Listeners are removed before the views are dropped; each one captured target, so this
    // releases the rows' hold on the activity.
    viewNickname.setOnClickListener(null);
    viewNickname = null;
    viewSecurity.setOnClickListener(null);
    viewSecurity = null;
    viewBindWechat.setOnClickListener(null);
    viewBindWechat = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewQuit.setOnClickListener(null);
    viewQuit = null;

    this.target = null;
  }
}
