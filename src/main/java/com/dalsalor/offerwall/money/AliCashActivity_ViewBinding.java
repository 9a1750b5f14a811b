/*
 * Fills AliCashActivity's annotated fields with views looked up by id under the source view, and
 * sends clicks on both submit buttons to the activity's onClick. The constructor does all the
 * wiring and unbind undoes it, clearing every field and both click listeners. After unbind the
 * binding is spent, and calling unbind again throws.
 */
package com.dalsalor.offerwall.money;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class AliCashActivity_ViewBinding<T extends AliCashActivity> implements Unbinder
{
	/**
	 * Becomes null in unbind, which is how a second unbind is detected.
	 */
	protected T target;

	/**
	 * Both button views are kept so that unbind can remove their listeners.
	 */
	private View submit1View;
	private View submit2View;

	public AliCashActivity_ViewBinding(final T target, View source)
	{
		this.target = target;

		target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
		target.mTvAliAccount = Utils.findRequiredViewAsType(source, R.id.tv_ali_account, "field 'mTvAliAccount'", TextView.class);
		target.mLayoutUnbind = Utils.findRequiredViewAsType(source, R.id.layout_ali_unbind, "field 'mLayoutUnbind'", LinearLayout.class);
		target.mEtCash1 = Utils.findRequiredViewAsType(source, R.id.et_cash1, "field 'mEtCash1'", EditText.class);
		target.mEtAccount1 = Utils.findRequiredViewAsType(source, R.id.et_account1, "field 'mEtAccount1'", EditText.class);
		target.mEtAccount2 = Utils.findRequiredViewAsType(source, R.id.et_account2, "field 'mEtAccount2'", EditText.class);
		target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
		View view;
		// The submit button fills a field and also gets a click listener, so it is looked up as a
		// plain view first and then cast.
		view = Utils.findRequiredView(source, R.id.tv_submit1, "field 'mTvSubmit1' and method 'onClick'");
		target.mTvSubmit1 = Utils.castView(view, R.id.tv_submit1, "field 'mTvSubmit1'", TextView.class);
		submit1View = view;
		// The debouncing listener filters out rapid repeat clicks before they reach the activity's
		// onClick.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
		target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_ali_cash_desc, "field 'mTvDesc'", TextView.class);
		target.mTvDesc2 = Utils.findRequiredViewAsType(source, R.id.tv_ali_cash_desc2, "field 'mTvDesc2'", TextView.class);
		target.mLayoutBind = Utils.findRequiredViewAsType(source, R.id.layout_ali_bind, "field 'mLayoutBind'", LinearLayout.class);
		target.mEtCash2 = Utils.findRequiredViewAsType(source, R.id.et_cash2, "field 'mEtCash2'", EditText.class);
		view = Utils.findRequiredView(source, R.id.tv_submit2, "field 'mTvSubmit2' and method 'onClick'");
		target.mTvSubmit2 = Utils.castView(view, R.id.tv_submit2, "field 'mTvSubmit2'", TextView.class);
		submit2View = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind()
	{
		T target = this.target;
		// Throws if the bindings were already cleared.
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.mTvBalance = null;
		target.mTvAliAccount = null;
		target.mLayoutUnbind = null;
		target.mEtCash1 = null;
		target.mEtAccount1 = null;
		target.mEtAccount2 = null;
		target.mEtName = null;
		target.mTvSubmit1 = null;
		target.mTvDesc = null;
		target.mTvDesc2 = null;
		target.mLayoutBind = null;
		target.mEtCash2 = null;
		target.mTvSubmit2 = null;

		// Removing the listeners stops the views from holding the activity through these anonymous
		// classes.
		submit1View.setOnClickListener(null);
		submit1View = null;
		submit2View.setOnClickListener(null);
		submit2View = null;

		this.target = null;
	}
}
