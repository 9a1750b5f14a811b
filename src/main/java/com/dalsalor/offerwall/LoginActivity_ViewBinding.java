/*
 * Connects a LoginActivity to its layout. The constructor fills six view fields on the activity,
 * and three of them are also clickable. Each clickable view is looked up once, cast into its field
 * and given a debouncing listener that forwards to target.onClick. It is also kept privately so
 * unbind can detach that listener. unbind nulls the fields, removes the listeners and clears
 * target, so a second call throws.
 */
package com.dalsalor.offerwall;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
	/**
	 * Becomes null after unbind, which is how a repeated unbind is detected.
	 */
	protected T target;

	private View viewLogin;

	private View viewFgtPassword;

	private View viewRegister;

	public LoginActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_login_account, "field 'mEtAccount'", EditText.class);
		target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'mEtPassword'", EditText.class);
		View view;
		// One lookup serves both the field and the click handler. The description names both, so a
		// missing id reports both uses in the thrown message.
		view = Utils.findRequiredView(source, R.id.tv_login_login, "field 'mTvLogin' and method 'onClick'");
		target.mTvLogin = Utils.castView(view, R.id.tv_login_login, "field 'mTvLogin'", TextView.class);
		viewLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_login_fgt_password, "field 'mTvFgtPassword' and method 'onClick'");
		target.mTvFgtPassword = Utils.castView(view, R.id.tv_login_fgt_password, "field 'mTvFgtPassword'", TextView.class);
		viewFgtPassword = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_login_register, "field 'mTvRegister' and method 'onClick'");
		target.mTvRegister = Utils.castView(view, R.id.tv_login_register, "field 'mTvRegister'", TextView.class);
		viewRegister = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.mImgvIcon = Utils.findRequiredViewAsType(source, R.id.imgv_login_ic, "field 'mImgvIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mEtAccount = null;
		target.mEtPassword = null;
		target.mTvLogin = null;
		target.mTvFgtPassword = null;
		target.mTvRegister = null;
		target.mImgvIcon = null;

		// Listeners are detached before the references are dropped, so a late click cannot reach
		// an unbound activity.
		viewLogin.setOnClickListener(null);
		viewLogin = null;
		viewFgtPassword.setOnClickListener(null);
		viewFgtPassword = null;
		viewRegister.setOnClickListener(null);
		viewRegister = null;

		this.target = null;
	}
}
