/*
 * Shows a paged list of invite records, with the invitee count and the total earned above it,
 * loaded from the server by page number. Pull-to-refresh and load-more both go through
 * loadRecords, whose callback handleRecords updates the header texts, fills the list shared with
 * ShareHistoryAdapter and restores the page counter on failure. A status overlay covers the list
 * when the first page is empty, or when a request fails with nothing shown; in the failure case
 * the overlay offers a retry.
 */
package com.dalsalor.offerwall.share;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.InviteRecord;
import com.dalsalor.offerwall.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareHistoryActivity extends BaseBackActivity {

	@BindView(R.id.refresh_share_history)
	TwinklingRefreshLayout mRefreshLayout;
	@BindView(R.id.rv_share_history)
	RecyclerView mRvContent;
	@BindView(R.id.tv_share_history_balance)
	TextView mTvBalance;
	@BindView(R.id.tv_share_history_num)
	TextView mTvNum;
	@BindView(R.id.fl_share_history_status)
	FrameLayout mFlStatus;
	@BindView(R.id.tv_share_history_retry)
	TextView mTvRetry;

	/**
	 * This is the same list instance the adapter reads. Rows are added here and the adapter is
	 * then notified.
	 */
	private List<InviteRecord> records;
	private ShareHistoryAdapter adapter;
	/**
	 * Starts at 1. onRefresh resets it to 1 and onLoadMore increments it, each before loading. A
	 * later page that fails or comes back empty puts it back.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackTitle("邀请记录");
		pageName = "邀请记录";

		records = new ArrayList<>();
		adapter = new ShareHistoryAdapter(this, records);
		ProgressLayout header = new ProgressLayout(this);
		header.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
		mRvContent.setLayoutManager(new LinearLayoutManager(this));
		mRvContent.addItemDecoration(new DividerDecoration());
		mRvContent.setAdapter(adapter);
		mRefreshLayout.setHeaderView(header);
		mRefreshLayout.setOverScrollRefreshShow(false);
		// Both handlers set page before calling loadRecords, because handleRecords reads page to
		// decide between replacing and appending rows.
		mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
				if (isFinishing()) return;
				page = 1;
				loadRecords();
			}

			@Override
			public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
				if (isFinishing()) return;
				page++;
				loadRecords();
			}
		});
		mRefreshLayout.startRefresh();
	}

	private void loadRecords() {
		// Hides any empty or retry overlay so the list is visible while the request runs.
		if (mFlStatus.getVisibility() != View.GONE) {
			mFlStatus.setVisibility(View.GONE);
		}
		final RequestParams params = new RequestParams();
		params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
		params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
		params.addParam("page", "" + page);

		requestPost("/app/user/invite_record.php", params, new ResultCallback<JSONObject>() {
			@Override
			public void onResult(final boolean success, final JSONObject response) {
				handleRecords(success, response);
			}
		});
	}

	private void handleRecords(final boolean success, final JSONObject response) {
		if (isFinishing()) return;
		// Stops whichever indicator the request came from, chosen by page before any branch below
		// changes it.
		if (page == 1) {
			mRefreshLayout.finishRefreshing();
		} else {
			mRefreshLayout.finishLoadmore();
		}
		if (success) {
			final int code = response.optInt("code");
			if (code == 0) {
				final JSONObject body = response.optJSONObject("data");
				if (null != body) {
					final String totalBalance = body.optString("sum_money");
					final int totalCount = body.optInt("num");
					mTvNum.setText(getString(R.string.txt_share_num, totalCount));
					mTvBalance.setText(getString(R.string.txt_balance, totalBalance));

					final JSONArray dataList = body.optJSONArray("list");
					if (dataList == null || dataList.length() == 0) {
						// An empty first page shows the overlay with no click action. An empty
						// later page undoes the increment, so the next load-more asks for the same
						// page again, and a toast says there is no more data.
						if (page == 1) {
							mFlStatus.setVisibility(View.VISIBLE);
							mTvRetry.setText("暂无邀请记录");
							mTvRetry.setOnClickListener(null);
						} else {
							page--;
							DeviceUtils.showToast(this, "没有更多数据了");
						}
						return;
					}

					// A first page replaces earlier rows; later pages append.
					if (page == 1) {
						this.records.clear();
					}
					final int dataSize = dataList.length();
					for (int i = 0; i < dataSize; i++) {
						final JSONObject item = dataList.optJSONObject(i);
						if (null != item) {
							final InviteRecord record = new InviteRecord();
							// Each JSON field lands in an InviteRecord field that
							// ShareHistoryAdapter reads back: user_id in uid, money in mobile,
							// ctime in sessionId, title in avatar and app_name in nickname.
							record.setUid(item.optString("user_id"));
							record.setMobile(item.optString("money"));
							record.setSessionId(item.optString("ctime"));
							record.setAvatar(item.optString("title"));
							record.setNickname(item.optString("app_name"));
							records.add(record);
						}
					}
					if (page == 1) {
						adapter.notifyDataSetChanged();
					} else {
						// Items were appended at the end, so the range starts at the old size.
						// With 20 rows shown and 10 added, getItemCount is 30 and the range covers
						// positions 20 to 29.
						adapter.notifyItemRangeInserted(adapter.getItemCount() - dataSize, dataSize);
					}
				}
			} else {
				// A server error on a later page rolls page back so the same page is requested
				// next time; page 1 never goes below 1.
				if (page > 1) page--;
				DeviceUtils.showToast(this, response.optString("desc"));
			}
		} else {
			if (page > 1) page--;
			// With rows on screen a toast is enough. With none, the overlay offers a retry that
			// restarts a full refresh from page 1.
			if (adapter.getItemCount() > 0) {
				DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
			} else {
				mFlStatus.setVisibility(View.VISIBLE);
				mTvRetry.setText("网络错误，点击重试");
				mTvRetry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						mRefreshLayout.startRefresh();
					}
				});
			}
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_share_history;
	}

	/**
	 * Reserves a strip under each row and paints it as a gray line indented from the left, with
	 * white filling the indent. The last row gets the space but no line.
	 */
	class DividerDecoration extends RecyclerView.ItemDecoration {
		private final ColorDrawable dividerDrawable;
		private final ColorDrawable backgroundDrawable;
		private final int dividerHeight;
		private final int leftPadding;

		{
			dividerDrawable = new ColorDrawable(Color.parseColor("#e0e0e0"));
			backgroundDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
			dividerHeight = DeviceUtils.dp2px(0.5f);
			leftPadding = DeviceUtils.dp2px(10);
		}

		@Override
		public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
				final RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.bottom = dividerHeight;
		}

		@Override
		public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
			super.onDraw(c, parent, state);
			drawDividers(c, parent);
		}

		private void drawDividers(final Canvas canvas, final RecyclerView parent) {
			canvas.save();
			final int childrenCount = parent.getChildCount();
			for (int i = 0; i < childrenCount; i++) {
				final View child = parent.getChildAt(i);
				if (child == null) {
					continue;
				}
				final int position = parent.getChildAdapterPosition(child);
				if (isLastItem(parent, position)) {
					continue;
				}

				// The line starts leftPadding past the list's own left padding and runs to the
				// full width. Its top is the child's bottom edge, inside the offset reserved by
				// getItemOffsets.
				final int parentLeft = parent.getPaddingLeft() + leftPadding;
				final int parentRight = parent.getWidth();
				final int top = child.getBottom();
				final int bottom = top + dividerHeight;
				dividerDrawable.setBounds(parentLeft, top, parentRight, bottom);
				dividerDrawable.draw(canvas);

				// white strip under the indented part of the divider
				backgroundDrawable.setBounds(0, top, parentLeft, bottom);
				backgroundDrawable.draw(canvas);
			}
			canvas.restore();
		}

		/**
		 * Compares the adapter position with the adapter's count, so the check finds the last data
		 * row wherever it sits on screen.
		 */
		boolean isLastItem(final RecyclerView parent, final int position) {
			return position >= parent.getAdapter().getItemCount() - 1;
		}
	}
}
