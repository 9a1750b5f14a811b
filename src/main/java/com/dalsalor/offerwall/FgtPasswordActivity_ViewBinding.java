/*
 * Connects a FgtPasswordActivity to its layout. The constructor fills the activity's eight view
 * fields. Four of those views, captcha image, submit, send and back, also get a debouncing
 * listener that forwards to target.onClick. Each clickable view is looked up only once and serves
 * both its field and its listener. It is also kept privately so unbind can remove that listener
 * later. unbind nulls every field, detaches the four listeners and clears target, after which a
 * further unbind throws.
 */
package com.dalsalor.offerwall;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.widget.TimerButton;

public class FgtPasswordActivity_ViewBinding<T extends FgtPasswordActivity> implements Unbinder {
	/**
	 * Null after unbind. unbind relies on this to reject a second call.
	 */
	protected T target;

	private View viewTabCode;

	private View viewSubmit;

	private View viewSend;

	private View viewBack;

	public FgtPasswordActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_fgt_password_phone, "field 'mEtPhone'", EditText.class);
		target.mEtVerificationCode = Utils.findRequiredViewAsType(source, R.id.ed_tab_verification_code, "field 'mEtVerificationCode'", EditText.class);
		target.mEtMsgCode = Utils.findRequiredViewAsType(source, R.id.et_fgt_password_msg_verification, "field 'mEtMsgCode'", EditText.class);
		View view;
		// The single lookup's description names both the field and the method, so a missing id
		// reports both uses. castView then checks the found view is an ImageView before it is
		// stored.
		view = Utils.findRequiredView(source, R.id.imgv_tab_code, "field 'mImgvVerificationCode' and method 'onClick'");
		target.mImgvVerificationCode = Utils.castView(view, R.id.imgv_tab_code, "field 'mImgvVerificationCode'", ImageView.class);
		viewTabCode = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_fgt_password_submit, "field 'mTvSubmit' and method 'onClick'");
		target.mTvSubmit = Utils.castView(view, R.id.tv_fgt_password_submit, "field 'mTvSubmit'", TextView.class);
		viewSubmit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tb_tab_send, "field 'mTbSend' and method 'onClick'");
		// The field is typed as TimerButton, so the view with this id must be a TimerButton or
		// castView throws.
		target.mTbSend = Utils.castView(view, R.id.tb_tab_send, "field 'mTbSend'", TimerButton.class);
		viewSend = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// This field is not clickable, so unlike its neighbours it needs no listener or private
		// reference.
		target.mEtNewPassword = Utils.findRequiredViewAsType(source, R.id.et_fgt_password_new_password, "field 'mEtNewPassword'", EditText.class);
		view = Utils.findRequiredView(source, R.id.imgv_fgt_password_back, "field 'mImgvBack' and method 'onClick'");
		target.mImgvBack = Utils.castView(view, R.id.imgv_fgt_password_back, "field 'mImgvBack'", ImageView.class);
		viewBack = view;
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
		// Guards against a second unbind, which would otherwise hit the already-nulled view
		// references below.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mEtPhone = null;
		target.mEtVerificationCode = null;
		target.mEtMsgCode = null;
		target.mImgvVerificationCode = null;
		target.mTvSubmit = null;
		target.mTbSend = null;
		target.mEtNewPassword = null;
		target.mImgvBack = null;

		// Each listener is removed before its reference is dropped, so no click can reach the
		// activity after unbind.
		viewTabCode.setOnClickListener(null);
		viewTabCode = null;
		viewSubmit.setOnClickListener(null);
		viewSubmit = null;
		viewSend.setOnClickListener(null);
		viewSend = null;
		viewBack.setOnClickListener(null);
		viewBack = null;

		this.target = null;
	}
}
