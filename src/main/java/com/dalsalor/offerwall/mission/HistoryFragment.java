/*
 * Shows the user's mission history as a paged list with pull-to-refresh and load-more. A refresh
 * sets the page to 1 and a load-more advances it; both send that page to the history endpoint.
 * handleResponse() then replaces the list on page 1 or appends to it on later pages, and shows the
 * empty view, a toast or the error layout as needed. Tapping a row opens the screen for its
 * mission type, and reselecting the tab scrolls to the top and refreshes.
 */
package com.dalsalor.offerwall.mission;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends SafeFragment implements MainActivity.TabReselectListener {

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_empty)
    View mViewEmpty;
    @BindView(R.id.layout_error)
    FrameLayout mLayoutError;
    /**
     * Passed to the adapter; handleResponse() changes this list and then notifies the adapter.
     */
    private List<MissionItem> missions;
    private MissionHistoryAdapter adapter;
    /**
     * One-based page of the current request. handleResponse() also reads it to choose between the
     * refresh and load-more finish calls and between replacing and appending.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "历史任务";
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starting a refresh runs onRefresh, which resets to page 1 and hides the error layout
            // through requestMissions().
            mRefreshLayout.startRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before the view is inflated so onViewCreated can attach the adapter; each new view
        // starts with an empty list.
        missions = new ArrayList<>();
        adapter = new MissionHistoryAdapter(missions, itemClickListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private MissionHistoryAdapter.OnItemClickListener itemClickListener = new MissionHistoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Mission types 1, 2 and 3 open the details, questionnaire and newbie screens, and any
            // other value does nothing.
            String missionId = missions.get(position).getMissionId();
            String userMissionId = missions.get(position).getUserMissionId();
            int missionType = missions.get(position).getMissionType();
            Bundle bundle = new Bundle();
            bundle.putString("MISSION_ID", missionId);
            bundle.putString("USER_MISSION_ID", userMissionId);
            if (missionType == 1) {
                DeviceUtils.startActivity(context, DetailsActivity.class, bundle);
            } else if (missionType == 2) {
                DeviceUtils.startActivity(context, QuestionnaireActivity.class, bundle);
            } else if (missionType == 3) {
                DeviceUtils.startActivity(context, NewbieActivity.class, bundle);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(5));
        mRecyclerView.setAdapter(adapter);
        ProgressLayout header = new ProgressLayout(context);
        mRefreshLayout.setHeaderView(header);
        header.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        mRefreshLayout.setOverScrollRefreshShow(false);
        mRefreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Skips the request when isViewActive() reports false.
                if (!isViewActive()) {
                    return;
                }
                currentPage = 1;
                requestMissions();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (!isViewActive()) {
                    return;
                }
                // The page number advances before the request is sent, and goes back when the
                // request fails or the page is empty, so the next load-more asks for it again.
                ++currentPage;
                requestMissions();
            }
        });
        // Triggers onRefresh right away, which loads the first page.
        mRefreshLayout.startRefresh();

        view.findViewById(R.id.tv_retry).setOnClickListener(retryClickListener);
    }

    private void requestMissions() {
        // Both overlays are hidden before each request so an earlier empty or error state does not
        // cover the list while it loads.
        if (mLayoutError.getVisibility() != View.GONE) {
            mLayoutError.setVisibility(View.GONE);
        }
        if (mViewEmpty.getVisibility() != View.GONE) {
            mViewEmpty.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.addParam("page", currentPage + "");
        request("/app/task/history.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                handleResponse(success, result);
            }
        });
    }

    private void handleResponse(boolean success, JSONObject result) {
        // A reply that arrives after the view is gone is dropped, and currentPage is not rolled
        // back.
        if (isViewActive()) {
            // The finish call is chosen by page: page 1 ends the refresh animation, and any other
            // page ends the load-more one.
            if (currentPage == 1) {
                mRefreshLayout.finishRefreshing();
            } else {
                mRefreshLayout.finishLoadmore();
            }
            if (success) {
                if (result.optInt("code") == 0) {
                    JSONObject data = result.optJSONObject("data");
                    // When result is not 1 or the array is missing, neither the list nor
                    // currentPage changes.
                    if (data != null && data.optInt("result") == 1) {
                        JSONArray array = data.optJSONArray("data");
                        if (array != null) {
                            int length = array.length();
                            if (currentPage == 1) {
                                // The list is cleared only once a reply arrives, so the old rows
                                // stay visible while a refresh is loading.
                                missions.clear();
                            }
                            // An empty first page shows the empty view. An empty later page steps
                            // back, so currentPage names the last page that had rows.
                            if (length == 0) {
                                if (currentPage == 1) {
                                    adapter.notifyDataSetChanged();
                                    mViewEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    --currentPage;
                                    DeviceUtils.showToast(context, "没有更多数据了");
                                }
                            } else {
                                for (int i = 0; i < length; i++) {
                                    JSONObject json = array.optJSONObject(i);
                                    // Null entries are skipped.
                                    if (json != null) {
                                        MissionItem item = new MissionItem();
                                        item.setMissionId(json.optString("mission_id"));
                                        item.setUserMissionId(json.optString("um_id", ""));
                                        item.setImageUrl(json.optString("app_image"));
                                        item.setName(json.optString("app_name"));
                                        item.setPrice(json.optString("step_price"));
                                        item.setStatus(json.optInt("step_status"));
                                        item.setFinishTime(json.optString("finish_time"));
                                        item.setFinishText(json.optString("finish_date"));
                                        // A missing type defaults to 1, which opens the details
                                        // screen; a missing um_id becomes an empty string.
                                        item.setMissionType(json.optInt("type", 1));
                                        item.setStepName(json.optString("step_title"));
                                        missions.add(item);
                                    }
                                }
                                if (currentPage == 1) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // New rows sit at the end: with 20 rows before and 10 new
                                    // ones, the count is 30 and the range starts at 20.
                                    int start = adapter.getItemCount() - length;
                                    adapter.notifyItemRangeInserted(start, length);
                                }
                            }
                        }
                    }
                } else {
                    // On an error code from the server, the page rolls back but never below 1, and
                    // the server's desc text is shown.
                    if (currentPage > 1) {
                        --currentPage;
                    }
                    DeviceUtils.showToast(context, result.optString("desc"));
                }
            } else {
                if (currentPage > 1) {
                    --currentPage;
                }
                // With rows already on screen, a network failure only shows a toast; with none,
                // the error layout is shown instead.
                if (adapter.getItemCount() > 0) {
                    DeviceUtils.showToast(context, context.getString(R.string.toast_txt_net_error));
                } else {
                    if (mLayoutError.getVisibility() != View.VISIBLE) {
                        mLayoutError.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    @Override
    public void onTabReselected() {
        // Runs only when the views are bound and no refresh or load-more is in progress, so a tap
        // never starts a second overlapping request.
        if (mRefreshLayout != null && mRecyclerView != null && !mRefreshLayout.isRefreshing() && !mRefreshLayout.isLoadingMore()) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_mission;
    }
}
