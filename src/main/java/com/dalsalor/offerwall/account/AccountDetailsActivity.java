/*
 * Shows the user's balance, total income and a paged list of income records. onCreate fills the
 * header from the cached user, sets up a RecyclerView with a divider decoration and a
 * pull-to-refresh layout, then starts a refresh. Refresh resets page to 1 and load-more advances
 * it. Both call requestDetails, which posts the page number, and onDetailsLoaded stops the
 * matching spinner, replaces or appends rows, updates the header and stored balance, and shows an
 * empty or retry panel. The page field is shared by the listeners and the callback, and it must
 * match the page of the last load that succeeded.
 */
package com.dalsalor.offerwall.account;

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
import butterknife.OnClick;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.DetailsBean;
import com.dalsalor.offerwall.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountDetailsActivity extends BaseBackActivity {

    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.tv_income)
    TextView mTvIncome;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.refresh)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_status)
    FrameLayout mLayoutStatus;
    @BindView(R.id.tv_retry)
    TextView mTvRetry;
    /**
     * Page sent with the next request. A value of 1 means a refresh that replaces the list; higher
     * values append to it.
     */
    private int page = 1;
    private CashDetailsAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by notify calls,
     * never swapped for a new list.
     */
    private List<DetailsBean> details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackTitle("收入明细");

        // Cached values are shown first; a successful response overwrites them.
        mTvBalance.setText(getString(R.string.txt_balance, AppUser.getInstance().getUser().getBalance()));

        mTvIncome.setText(getString(R.string.txt_income, AppUser.getInstance().getUser().getTotalIncome()));

        details = new ArrayList<>();

        adapter = new CashDetailsAdapter(this, details);

        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        mRecycler.addItemDecoration(new DividerDecoration());

        mRecycler.setAdapter(adapter);

        ProgressLayout headerView = new ProgressLayout(this);

        mRefreshLayout.setHeaderView(headerView);

        headerView.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));

        mRefreshLayout.setOverScrollRefreshShow(false);

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Starts no request while the activity is closing.
                if (isFinishing()) {
                    return;
                }
                page = 1;
                requestDetails();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (isFinishing()) {
                    return;
                }
                // page advances before the request and is rolled back when the load fails or
                // comes back empty, so the next load-more asks for the same page again.
                page++;
                requestDetails();
            }
        });
        // Shows the header spinner, and the listener's onRefresh does the first page load.
        mRefreshLayout.startRefresh();
    }

    private void requestDetails() {
        // Hides any empty or retry panel left from an earlier result before the new request goes
        // out.
        if (mLayoutStatus.getVisibility() != View.GONE) {
            mLayoutStatus.setVisibility(View.GONE);
        }

        RequestParams requestParams = new RequestParams();
        // Sent as text, for example "2" for the first load-more page.
        requestParams.addParam("page", "" + page);
        requestPost("/app/user/all_detail.php", requestParams, new ResultCallback<JSONObject>() {

            @Override
            public void onResult(boolean success, JSONObject result) {
                onDetailsLoaded(success, result);
            }
        });
    }

    private void onDetailsLoaded(boolean success, JSONObject result) {
        // The spinner to stop is picked by page: page 1 came from a refresh and anything higher
        // from load-more. The rollbacks below run after this, so this check still sees the page
        // that was requested.
        if (page == 1) {
            mRefreshLayout.finishRefreshing();
        } else {
            mRefreshLayout.finishLoadmore();
        }
        if (success) {
            // Code 0 marks success. Any other code steps a load-more page back and shows the
            // server's desc as a toast.
            if (result.optInt("code") == 0) {
                JSONObject data = result.optJSONObject("data");
                // Without a data object, the list, header and page all stay as they are.
                if (data != null) {
                    String balance = data.optString("account");
                    String historyIncome = data.optString("history_income");
                    mTvBalance.setText(getString(R.string.txt_balance, balance));
                    mTvIncome.setText(getString(R.string.txt_income, historyIncome));

                    JSONArray item = data.optJSONArray("item");

                    // An empty first page shows the status panel with no tap action. An empty
                    // later page undoes the increment, so the next load-more asks for the same
                    // page.
                    if (item == null || item.length() == 0) {
                        if (page == 1) {
                            mLayoutStatus.setVisibility(View.VISIBLE);
                            mTvRetry.setText("暂无收入明细记录");
                            mTvRetry.setOnClickListener(null);
                        } else {
                            page--;
                            DeviceUtils.showToast(this, "没有更多数据了");
                        }
                    } else {
                        // Only a first-page load drops the old rows; later pages append.
                        if (page == 1) {
                            details.clear();
                        }

                        int length = item.length();

                        for (int i = 0; i < length; i++) {
                            JSONObject object = item.optJSONObject(i);
                            // Entries that are not objects are skipped, so fewer than length rows
                            // may be added.
                            if (object != null) {
                                // JSON keys go into differently named bean properties: money to
                                // extra, app_name to price, app_image to image, date to name, time
                                // to description, title to status, and app_type to count.
                                DetailsBean bean = new DetailsBean();
                                bean.setExtra(object.optString("money"));
                                bean.setPrice(object.optString("app_name"));
                                bean.setImage(object.optString("app_image"));
                                bean.setName(object.optString("date"));
                                bean.setDescription(object.optString("time"));
                                bean.setStatus(object.optString("title"));
                                bean.setCount(object.optInt("app_type"));
                                details.add(bean);
                            }
                        }
                        if (page == 1) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Inserted rows are taken to be the last length items. For example, 30
                            // items after appending 10 gives positionStart 20.
                            int positionStart = adapter.getItemCount() - length;
                            adapter.notifyItemRangeInserted(positionStart, length);
                        }

                        // Balance and history income are stored only when rows arrived; the header
                        // labels above were set either way.
                        AppUser.getInstance().getUser().setBalance(balance);
                        SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
                        editor.putString("mBalance", balance);
                        editor.putString("mHistoryIncome", historyIncome);
                        editor.apply();
                    }
                }
            } else {
                // The server rejected the page, so a load-more page is stepped back to be retried.
                // Page 1 never drops below 1.
                if (page > 1) {
                    page--;
                }
                DeviceUtils.showToast(this, result.optString("desc"));
            }
        } else {
            if (page > 1) {
                page--;
            }
            // With rows already on screen a toast is enough. With an empty list, the status panel
            // offers a tap that restarts the refresh.
            if (adapter.getItemCount() > 0) {
                DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            } else {
                mLayoutStatus.setVisibility(View.VISIBLE);
                mTvRetry.setText("网络错误，点击重试");
                mTvRetry.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The restarted refresh goes through onRefresh, which resets page to 1.
                        mRefreshLayout.startRefresh();
                    }
                });
            }
        }
    }

    @OnClick({R.id.tv_act_title})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_act_title:
                // Tapping the title scrolls to the top, but only when the list has rows.
                if (adapter.getItemCount() > 0) {
                    mRecycler.scrollToPosition(0);
                }
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_account_details;
    }

    /**
     * Adds a half-dp gap under each row and paints it: grey from a 10dp inset to the right edge
     * and white under the inset, so the divider looks indented. The last adapter item gets the gap
     * but no paint.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {

        private final ColorDrawable dividerDrawable = new ColorDrawable(Color.parseColor("#e0e0e0"));
        private final ColorDrawable backgroundDrawable = new ColorDrawable(Color.parseColor("#ffffff"));

        private final int dividerHeight = DeviceUtils.dp2px(0.5f);
        private final int dividerPadding = DeviceUtils.dp2px(10f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves the gap below every child, the last one included, so onDraw has room to
            // paint.
            outRect.bottom = dividerHeight;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            drawDividers(canvas, parent);
        }

        private void drawDividers(Canvas canvas, RecyclerView parent) {
            canvas.save();

            final int childCount = parent.getChildCount();

            // The divider starts 10dp to the right of the RecyclerView's left padding.
            final int paddingLeft = parent.getPaddingLeft() + dividerPadding;

            final int right = parent.getWidth();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child == null) {
                    continue;
                }
                final int adapterPosition = parent.getChildAdapterPosition(child);
                if (isLastItem(parent, adapterPosition)) {
                    continue;
                }
                final int top = child.getBottom();
                final int bottom = top + dividerHeight;
                dividerDrawable.setBounds(paddingLeft, top, right, bottom);
                dividerDrawable.draw(canvas);

                // A white strip fills the gap from x=0 to the inset, so that part matches the row
                // background.
                backgroundDrawable.setBounds(0, top, paddingLeft, bottom);
                backgroundDrawable.draw(canvas);
            }

            canvas.restore();
        }

        boolean isLastItem(RecyclerView parent, int itemPosition) {
            // True for the final adapter position and anything past it. With 5 items, positions 4
            // and above count as last.
            return itemPosition >= parent.getAdapter().getItemCount() - 1;
        }
    }
}
