/*
 * Paged list of withdrawal records, with the balance and update time above it. Pull-to-refresh
 * sets page to 1 and load-more increments it; both call loadDetails. When a reply arrives,
 * handleResponse reads the same page value to choose which indicator to stop, whether to replace
 * or append rows, and whether a failure rolls the page back. A page 1 reply with no records, or a
 * failed request with no rows shown, displays the status overlay. A successful reply with records
 * also stores the returned balance in AppUser and its preferences.
 */
package com.dalsalor.offerwall.money;

import android.content.SharedPreferences;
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
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.DetailsBean;
import com.dalsalor.offerwall.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashDetailsActivity extends BaseBackActivity {

    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.tv_time)
    TextView mTvUpdateTime;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_status)
    FrameLayout mLayoutStatus;
    @BindView(R.id.tv_retry)
    TextView mTvRetry;

    /**
     * Backing list shared with the adapter; rows are added here and then the adapter is notified.
     */
    private List<DetailsBean> details;
    private DetailsAdapter adapter;

    /**
     * Page number sent with the next request and read again when its reply arrives, to choose
     * between refresh and append handling.
     */
    private int page = 1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_cash_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("提现明细");
        setRightAction("联系客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FAQActivity.class, null);
            }
        });
        // Shows the cached balance from AppUser until the first reply replaces it with the server
        // value.
        mTvBalance.setText(getString(R.string.txt_balance, AppUser.getInstance().getUser().getBalance()));

        details = new ArrayList<>();
        adapter = new DetailsAdapter(details);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerDecoration());
        mRecyclerView.setAdapter(adapter);

        ProgressLayout headerView = new ProgressLayout(this);
        mRefreshLayout.setHeaderView(headerView);
        headerView.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // 越界时不显示刷新头部
        mRefreshLayout.setOverScrollRefreshShow(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (isFinishing()) {
                    return;
                }
                // A refresh always restarts from page 1, and its reply clears the list before
                // adding rows.
                page = 1;
                loadDetails();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (isFinishing()) {
                    return;
                }
                // Load more asks for the next page after the last one loaded; a later page that fails
                // or comes back empty puts the count back.
                page++;
                loadDetails();
            }
        });
        // Starts a refresh at once, which calls onRefresh and loads page 1 without a pull.
        mRefreshLayout.startRefresh();
    }

    private void loadDetails() {
        // Hides any status message left by an earlier empty or failed reply before the new
        // request.
        if (mLayoutStatus.getVisibility() != View.GONE) {
            mLayoutStatus.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.addParam("page", page + "");
        requestPost("/app/cash/detail.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean bRet, JSONObject result) {
                handleResponse(bRet, result);
            }
        });
    }

    private void handleResponse(boolean bRet, JSONObject result) {
        if (isFinishing()) {
            return;
        }
        // A page value of 1 means this reply answers a refresh; a higher value means a load-more.
        if (page == 1) {
            mRefreshLayout.finishRefreshing();
        } else {
            mRefreshLayout.finishLoadmore();
        }
        if (bRet) {
            int code = result.optInt("code");
            if (code == 0) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    String balance = data.optString("account");
                    String updateTime = data.optString("update_time");
                    mTvUpdateTime.setText(getString(R.string.txt_update_time, updateTime));
                    mTvBalance.setText(getString(R.string.txt_balance, balance));

                    JSONArray list = data.optJSONArray("item");
                    // On page 1 the overlay says there are no records and has no retry action. On
                    // a later page the increment from onLoadMore is undone: page 3 returning
                    // nothing goes back to 2, so the next load-more asks for 3 again. Returning
                    // here skips the balance write below.
                    if (list == null || list.length() == 0) {
                        if (page == 1) {
                            mLayoutStatus.setVisibility(View.VISIBLE);
                            mTvRetry.setText("暂无提现明细记录");
                            mTvRetry.setOnClickListener(null);
                        } else {
                            page--;
                            DeviceUtils.showToast(this, "没有更多数据了");
                        }
                        return;
                    }
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        details.clear();
                    }
                    int n = list.length();
                    for (int i=0; i<n; i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        DetailsBean info = new DetailsBean();
                        // The server fields date, time, app_name, title, app_type and money go
                        // into the bean's setters as mapped here; the adapter decides how they are
                        // shown.
                        info.setName(item.optString("date"));
                        info.setDescription(item.optString("time"));
                        info.setPrice(item.optString("app_name"));
                        info.setStatus(item.optString("title"));
                        info.setCount(item.optInt("app_type"));
                        info.setExtra(item.optString("money"));
                        details.add(info);
                    }
                    if (page == 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Appended rows sit at the end, so they start at the new count minus n.
                        // For example, 20 rows before plus 10 added gives a count of 30 and a
                        // range inserted from 20.
                        int pos = adapter.getItemCount() - n;
                        adapter.notifyItemRangeInserted(pos, n);
                    }
                    // 更新账户余额
                    AppUser.getInstance().getUser().setBalance(balance);
                    // apply writes in the background. AppUser's in-memory copy was set first, so
                    // CashActivity's onResume shows the new balance at once.
                    SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
                    editor.putString("mBalance", balance);
                    editor.apply();
                }
            } else {
                // The server rejected the request: a failed load-more rolls the page back, while
                // page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                DeviceUtils.showToast(this, result.optString("desc"));
            }
        } else {
            if (page > 1) {
                page--;
            }
            // On a network failure with rows already shown, only a toast appears. With no rows,
            // the overlay offers a retry that starts a refresh, which resets page to 1.
            if (adapter.getItemCount() > 0) {
                DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            } else {
                mLayoutStatus.setVisibility(View.VISIBLE);
                mTvRetry.setText("网络错误，点击重试");
                mTvRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRefreshLayout.startRefresh();
                    }
                });
            }
        }
    }

    /**
     * Draws a thin divider under every row except the last. The divider is inset from the left,
     * and the inset strip is painted white.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {

        private final ColorDrawable dividerDrawable = new ColorDrawable(Color.parseColor("#e0e0e0"));
        private final ColorDrawable backgroundDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
        private final int dividerHeight = DeviceUtils.dp2px(0.5f);
        private final int edgeInset = DeviceUtils.dp2px(10.0f);

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row, the last included, reserves dividerHeight below it; drawDividers fills
            // that gap under all rows but the last.
            outRect.bottom = dividerHeight;  // 设置每个 item 底部的偏移量，作为间距
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // onDraw paints beneath the rows, so the divider shows only in the gap that
            // getItemOffsets reserved.
            drawDividers(c, parent);
        }

        private void drawDividers(Canvas c, RecyclerView parent) {
            c.save();
            int childCount = parent.getChildCount();
            // The divider runs from the left padding plus 10dp to the full width; the strip from 0
            // to that edge gets the white background instead of the list's own.
            int left = parent.getPaddingLeft() + edgeInset;
            int right = parent.getWidth();

            for (int i=0; i<childCount; i++) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    continue;
                }
                // The adapter position is used, not the child index, so the last-row test still
                // holds while the list is scrolled.
                boolean isLast = isLastItem(parent, parent.getChildAdapterPosition(child));
                if (!isLast) {
                    int top = child.getBottom();
                    int bottom = top + dividerHeight;
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                    backgroundDrawable.setBounds(0, top, left, bottom);
                    backgroundDrawable.draw(c);
                }
            }
            c.restore();
        }

        boolean isLastItem(RecyclerView parent, int position) {
            // True for the final adapter position or any position beyond it.
            return position >= parent.getAdapter().getItemCount() - 1;
        }
    }
}
