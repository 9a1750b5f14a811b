/*
 * Connects ShareHistoryActivity's six view fields to views in a layout root and releases them on
 * unbind. The constructor looks up each id in source and casts it. ButterKnife's
 * findRequiredViewAsType throws when a view is missing or of another type, naming the field from
 * the description string.
 */
package com.dalsalor.offerwall.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

public class ShareHistoryActivity_ViewBinding<T extends ShareHistoryActivity> implements Unbinder {
	protected T target;

	public ShareHistoryActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_share_history, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
		target.mRvContent = Utils.findRequiredViewAsType(source, R.id.rv_share_history, "field 'mRvContent'", RecyclerView.class);
		target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_share_history_balance, "field 'mTvBalance'", TextView.class);
		target.mTvNum = Utils.findRequiredViewAsType(source, R.id.tv_share_history_num, "field 'mTvNum'", TextView.class);
		target.mFlStatus = Utils.findRequiredViewAsType(source, R.id.fl_share_history_status, "field 'mFlStatus'", FrameLayout.class);
		target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_share_history_retry, "field 'mTvRetry'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// target is cleared at the end of unbind, so a second call fails here instead of clearing
		// twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRefreshLayout = null;
		target.mRvContent = null;
		target.mTvBalance = null;
		target.mTvNum = null;
		target.mFlStatus = null;
		target.mTvRetry = null;

		this.target = null;
	}
}
