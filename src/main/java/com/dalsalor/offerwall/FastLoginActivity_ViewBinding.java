/*
 * Connects a FastLoginActivity to its inflated layout. The constructor looks up three views and
 * stores them in the activity's fields. It then attaches a debouncing click listener to four other
 * views, and each listener forwards the clicked view to target.onClick. Those four views are held
 * only in this object's private fields so that unbind can later remove their listeners. unbind
 * reverses all of this, and it can succeed only once, because it clears target and throws on a
 * second call.
 */
package com.dalsalor.offerwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FastLoginActivity_ViewBinding<T extends FastLoginActivity> implements Unbinder {
	/**
	 * The activity whose fields are filled in. It is non-null from construction until unbind sets
	 * it to null, and unbind uses that null as its already-cleared marker.
	 */
	protected T target;

	/**
	 * This view and the three below are not stored on the activity. They are kept here only so
	 * unbind can detach the listeners set in the constructor.
	 */
	private View viewFastLoginLogin;

	private View viewFastLoginFastLogin;

	private View viewFastLoginWhat;

	private View viewLoginWhat;

	/**
	 * findRequiredView and findRequiredViewAsType throw if an id is missing from source, so a
	 * layout lacking any of these ids fails here rather than on a later click.
	 */
	public FastLoginActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.mImgvIcon = Utils.findRequiredViewAsType(source, R.id.imgv_icon, "field 'mImgvIcon'", ImageView.class);
		target.mTvFastLoginQuestion = Utils.findRequiredViewAsType(source, R.id.tv_fast_login_question, "field 'mTvFastLoginQuestion'", TextView.class);
		target.mTvLoginQuestion = Utils.findRequiredViewAsType(source, R.id.tv_login_question, "field 'mTvLoginQuestion'", TextView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.tv_fast_login_login, "method 'onClick'");
		viewFastLoginLogin = view;
		// All four listeners call the same target.onClick, so the activity must tell the views
		// apart by their ids. DebouncingOnClickListener drops a repeat click that arrives before
		// the previous click has been handled.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_fast_login_fast_login, "method 'onClick'");
		viewFastLoginFastLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.imgv_fast_login_what, "method 'onClick'");
		viewFastLoginWhat = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.imgv_login_what, "method 'onClick'");
		viewLoginWhat = view;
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
		// A second unbind, or unbind after a failed clear, finds target already null and throws
		// instead of clearing twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mImgvIcon = null;
		target.mTvFastLoginQuestion = null;
		target.mTvLoginQuestion = null;

		// The listener is removed before the reference is dropped, so a click that reaches the
		// view after unbind no longer calls into the activity.
		viewFastLoginLogin.setOnClickListener(null);
		viewFastLoginLogin = null;
		viewFastLoginFastLogin.setOnClickListener(null);
		viewFastLoginFastLogin = null;
		viewFastLoginWhat.setOnClickListener(null);
		viewFastLoginWhat = null;
		viewLoginWhat.setOnClickListener(null);
		viewLoginWhat = null;

		this.target = null;
	}
}
