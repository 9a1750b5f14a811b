/*
 * Fills BillboardActivity's annotated fields with views looked up by id, and sends clicks on both
 * tab labels and the back arrow to the activity's onClick. unbind clears the fields and all three
 * listeners, then marks the binding as spent so that a second call throws.
 */
package com.dalsalor.offerwall.money;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class BillboardActivity_ViewBinding<T extends BillboardActivity> implements Unbinder
{
	protected T target;

	/**
	 * The clickable views are kept so that unbind can remove their listeners.
	 */
	private View weekView;
	private View dayView;
	private View backView;

	public BillboardActivity_ViewBinding(final T target, View source)
	{
		this.target = target;

		View view;
		// Each tab label fills a field and also gets a click listener, so it is looked up as a
		// plain view first and then cast.
		view = Utils.findRequiredView(source, R.id.tv_week, "field 'mTvWeek' and method 'onClick'");
		target.mTvWeek = Utils.castView(view, R.id.tv_week, "field 'mTvWeek'", TextView.class);
		weekView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_day, "field 'mTvDay' and method 'onClick'");
		target.mTvDay = Utils.castView(view, R.id.tv_day, "field 'mTvDay'", TextView.class);
		dayView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
		target.mIndicator = Utils.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
		// The back arrow has no field in the activity; only its click is bound.
		view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
		backView = view;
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

		target.mTvWeek = null;
		target.mTvDay = null;
		target.mIndicator = null;
		target.mViewPager = null;

		// Removing the listeners stops the views from holding the activity.
		weekView.setOnClickListener(null);
		weekView = null;
		dayView.setOnClickListener(null);
		dayView = null;
		backView.setOnClickListener(null);
		backView = null;

		this.target = null;
	}
}
