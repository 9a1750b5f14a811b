/*
 * Shows one category's paged task list in a pull-to-refresh RecyclerView. A refresh sets page to 1
 * and a load-more raises it; both call loadTasks, which hides the empty and error views and posts
 * page and cate_id. onTasksLoaded parses the returned list into EarnItems and appends them to
 * tasks, which the adapter shares; the list is cleared for page 1. Tapping an item reports an
 * event and opens an activity chosen by item type. A return from the type 3 activity after more
 * than 30 seconds restarts the list through onTabReselected.
 */
package com.dalsalor.offerwall.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.mission.DetailsActivity;
import com.dalsalor.offerwall.mission.NewbieActivity;
import com.dalsalor.offerwall.mission.QuestionnaireActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每一个排序的Fragment
 */
public class SortedFragment extends SafeFragment implements MainActivity.TabReselectListener {
    @BindView(R.id.refresh)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_empty)
    View mViewEmpty;
    @BindView(R.id.layout_error)
    FrameLayout mLayoutError;
    /**
     * 记录最后一个新手任务开启的时间。
     */
    private long lastMissionStartTime = 0;
    /**
     * 任务列表
     */
    private List<EarnItem> tasks;
    /**
     * 任务列表适配器
     */
    private EarnAdapter taskAdapter;

    /**
     * 当前正在获取的页面
     */
    private int page = 1;
    /**
     * 当前分类的ID
     */
    private String categoryId = "1";

    private EarnAdapter.OnItemClickListener itemListener = new EarnAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(String id, String userMissionId, int type) {
            // The event name depends on whether userMissionId is empty. Types other than 1, 2 and
            // 3 report the event but open nothing.
            EventReporter.reportEvent(getContext(), TextUtils.isEmpty(userMissionId) ? "u_zhuan_select_task" : "u_zhuan_doing_task");
            Bundle bundle = new Bundle();
            bundle.putString("MISSION_ID", id);
            bundle.putString("USER_MISSION_ID", userMissionId);
            if (type == 1) {
                DeviceUtils.startActivity(context, DetailsActivity.class, bundle);
            } else if (type == 2) {
                // Questionnaire mission
                DeviceUtils.startActivity(context, QuestionnaireActivity.class, bundle);
            } else if (type == 3) {
                lastMissionStartTime = System.currentTimeMillis();
                Intent intent = new Intent(context, NewbieActivity.class);
                intent.putExtras(bundle);
                // Request code 8848 is matched in onActivityResult to decide on a refresh.
                startActivityForResult(intent, 8848);
            }
        }
    };

    /**
     * The value is stored under "CID" and read back in onViewCreated.
     */
    public static SortedFragment newInstance(String categoryId) {
        SortedFragment fragment = new SortedFragment();
        Bundle args = new Bundle();
        args.putString("CID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 常规实例化
        tasks = new ArrayList<>();
        taskAdapter = new EarnAdapter(tasks, itemListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (null != getArguments()) {
            categoryId = getArguments().getString("CID", "1");
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(5));
        mRecyclerView.setAdapter(taskAdapter);
        ProgressLayout headerView = new ProgressLayout(context);
        mRefreshLayout.setHeaderView(headerView);
        headerView.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        // The header shows for a pull-down refresh but not for an overscroll.
        mRefreshLayout.setOverScrollRefreshShow(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (!isViewActive()) return;
                // A refresh always restarts from page 1. Load-more advances the page before
                // requesting it; a later page that fails or comes back empty puts it back.
                page = 1;
                loadTasks();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (!isViewActive()) return;
                page++;
                loadTasks();
            }
        });
        // Starts a refresh at once, which loads page 1 through the listener above.
        mRefreshLayout.startRefresh();
    }

    /**
     * 加载任务列表
     */
    private void loadTasks() {
        // Both status views are hidden before every request, so only the new result decides which
        // one appears.
        if (mLayoutError.getVisibility() != View.GONE) {
            mLayoutError.setVisibility(View.GONE);
        }
        if (mViewEmpty.getVisibility() != View.GONE) {
            mViewEmpty.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.addParam("page", "" + page);
        params.addParam("cate_id", categoryId);
        request("/app/task/list.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject response) {
                onTasksLoaded(success, response);
            }
        });
    }

    private void onTasksLoaded(boolean success, JSONObject response) {
        if (!isViewActive()) return;
        // Whether this is the first page is judged from page at response time, which picks the
        // spinner to stop and whether to clear the list.
        boolean init = page == 1; // 第一页
        if (init) {
            mRefreshLayout.finishRefreshing();
        } else {
            mRefreshLayout.finishLoadmore();
        }
        // A failed load-more steps page back; for example, if page 3 fails, page returns to 2 and
        // the next load-more asks for 3 again.
        if (!init && (!success || response.optInt("code") != 0)) page--;
        if (!success) {
            // A network failure with items already shown only raises a toast; with an empty list
            // the error layout is shown instead.
            if (taskAdapter.getItemCount() > 0) {
                DeviceUtils.showToast(context, context.getString(R.string.toast_txt_net_error));
            } else {
                if (mLayoutError.getVisibility() != View.VISIBLE) {
                    mLayoutError.setVisibility(View.VISIBLE);
                }
            }
        } else if (response.optInt("code") != 0) {
            DeviceUtils.showToast(context, response.optString("desc"));
        } else {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // A successful page 1 clears the old items before appending; with no "data" object
                // nothing changes.
                if (page == 1) {
                    tasks.clear();
                }
                JSONArray array = data.optJSONArray("list");
                if (array != null) {
                    final int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            EarnItem task = new EarnItem();
                            task.setId(item.optString("id"));
                            task.setLogoUrl(item.optString("app_image"));
                            task.setTitle(item.optString("app_name"));
                            task.setDiscount(item.optInt("degree"));
                            task.setRatio(item.optInt("count"));
                            task.setStatus(item.optInt("total_count"));
                            task.setPrice(item.optString("price"));
                            // A missing type defaults to 1, which opens DetailsActivity when
                            // clicked.
                            task.setType(item.optInt("type", 1));
                            task.parseLabels(item.optJSONArray("tag_list"));
                            tasks.add(task);
                        }
                    }
                    // The first page redraws the whole list and shows the empty view if no items
                    // were added.
                    if (init) {
                        taskAdapter.notifyDataSetChanged();
                        if (taskAdapter.getItemCount() == 0) {
                            // 空页面
                            mViewEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty later page steps page back, so the next load-more asks for the
                        // same page again.
                        if (length == 0) {
                            page--;
                            DeviceUtils.showToast(context, "没有更多数据了");
                        } else {
                            // For example, with 10 items shown and 10 appended, itemCount is 20,
                            // so the insert starts at position 10.
                            int start = taskAdapter.getItemCount() - length;
                            taskAdapter.notifyItemRangeInserted(start, length);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果为新手任务的返回，并且等待大于30秒，则刷新
        if (requestCode == 8848) {
            // The 30 s limit is written as 30 * 1000 milliseconds.
            if (System.currentTimeMillis() - lastMissionStartTime > 30 * 1000) {
                onTabReselected();
            }
        }
    }

    @Override
    public void onTabReselected() {
        if (null != mRefreshLayout && null != mRecyclerView) {
            // Does nothing while a refresh or load-more is running; otherwise it scrolls to the
            // top and reloads page 1.
            if (!mRefreshLayout.isRefreshing() && !mRefreshLayout.isLoadingMore()) {
                mRecyclerView.scrollToPosition(0);
                mRefreshLayout.startRefresh();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sorted;
    }

}
