/*
 * Shows the user's ongoing missions grouped into day sections with headers, and reloads them on
 * pull-to-refresh, on retry and when the tab is reselected. Every load goes through startRefresh,
 * whose callback calls loadMissions; the response is parsed into items, which the adapter and the
 * section decoration both read by position. Parsing also pushes the size of the 今天 group to
 * MainActivity's hot count, and a usable response clears its mission-changed flag. A failed load
 * keeps the current list and shows the error layout only when the list is empty.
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

import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.SectionHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkingFragment extends SafeFragment implements MainActivity.TabReselectListener {
  @BindView(R.id.recycler) RecyclerView mRecyclerView;
  @BindView(R.id.refresh) TwinklingRefreshLayout mRefreshLayout;
  @BindView(R.id.layout_error) FrameLayout mLayoutError;

  /**
   * Created anew with the adapter in onCreateView and refilled in place on each load, so the
   * adapter and the decoration keep reading the same list.
   */
  private List<WorkingMission> items;
  private WorkingMissionAdapter adapter;

  private View.OnClickListener retryClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only starts the refresh; the refresh callback then hides the error layout and loads.
      mRefreshLayout.startRefresh();
    }
  };

  /**
   * missionType selects the screen: 1 Details, 2 Questionnaire, 3 Newbie. Any other value does
   * nothing.
   */
  private WorkingMissionAdapter.WorkingMissionListener adapterListener = new WorkingMissionAdapter.WorkingMissionListener() {
    @Override
    public void onMissionClick(String missionId, String userMissionId, int missionType) {
      Bundle bundle = new Bundle();
      bundle.putString("MISSION_ID", missionId);
      bundle.putString("USER_MISSION_ID", userMissionId);
      if (missionType == 1) {
        DeviceUtils.startActivity(context, DetailsActivity.class, bundle);
      } else if (missionType == 2) {
        DeviceUtils.startActivity(context, QuestionnaireActivity.class, bundle);
        // 新手任务
      } else if (missionType == 3) {
        DeviceUtils.startActivity(context, NewbieActivity.class, bundle);
      }
    }

    @Override
    public void onTakeClick() {
      // getActivity is null once the fragment is detached; the cast expects the host to be
      // MainActivity.
      if (getActivity() != null) {
        ((MainActivity) getActivity()).selectMoneyTab();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pageName = "正在进行的任务";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Built before super.onCreateView so that both exist when onViewCreated sets the adapter.
    items = new ArrayList<>();
    adapter = new WorkingMissionAdapter(items, adapterListener);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_working_mission;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    // The section key is the day-group index that parseMissions sets. Rows with equal keys share
    // one header showing the date and total_price.
    mRecyclerView.addItemDecoration(new SectionHeaderDecoration(context, new SectionHeaderDecoration.SectionDataProvider() {
      @Override
      public int getSectionKey(int position) {
        // e.g. day groups at array indexes 0 and 1 give keys 0 and 1, so the first row of the
        // second group starts a new header.
        return items.get(position).getDayIndex();
      }

      @Override
      public String getSectionTitle(int position) {
        return items.get(position).getDayLabel();
      }

      @Override
      public String getSectionAmount(int position) {
        return items.get(position).getDayAmount();
      }
    }));
    mRecyclerView.setAdapter(adapter);
    ProgressLayout header = new ProgressLayout(context);
    mRefreshLayout.setHeaderView(header);
    header.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
    mRefreshLayout.setOverScrollRefreshShow(false);
    mRefreshLayout.setEnableLoadMore(false);
    mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        // Skips the load if the view went away between the start of the refresh and this callback.
        if (!isViewActive()) {
          return;
        }

        loadMissions();
      }
    });
    // Starts the first load, with the refresh header showing while it runs.
    mRefreshLayout.startRefresh();
    view.findViewById(R.id.tv_retry).setOnClickListener(retryClickListener);
  }

  private void loadMissions() {
    // Each retry or refresh hides the error layout before the request, so the layout comes back
    // only if this load also fails while the list is empty.
    if (mLayoutError.getVisibility() != View.GONE) {
      mLayoutError.setVisibility(View.GONE);
    }

    request("/app/task/process.php", null, new ResultCallback<JSONObject>() {
      @Override
      public void onResult(boolean success, JSONObject response) {
        handleMissionsResponse(success, response);
      }
    });
  }

  private void handleMissionsResponse(boolean success, JSONObject response) {
    // The response can arrive after the view is destroyed, when the bound views are gone.
    if (!isViewActive()) {
      return;
    }

    // Stops the refresh spinner for every outcome while the view is active.
    mRefreshLayout.finishRefreshing();
    if (success) {
      if (response.optInt("code") == 0) {
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
          // The list is cleared only once a usable data object has arrived: result 1 refills it
          // from data, result 2 adds a single placeholder, and any other result leaves it empty.
          items.clear();
          int result = data.optInt("result");
          if (result == 1) { // success
            parseMissions(data.optJSONArray("data"));
          } else if (result == 2) { // empty
            addTodayPlaceholder();
          }
          setMissionChanged(false);
          adapter.notifyDataSetChanged();
          return;
        }
      }
      // A non-zero code or missing data keeps the old list and shows the server's desc text.
      DeviceUtils.showToast(context, response.optString("desc"));
    } else if (adapter.getItemCount() > 0) {
      DeviceUtils.showToast(context, context.getString(R.string.toast_txt_net_error));
    } else if (mLayoutError.getVisibility() != View.VISIBLE) {
      mLayoutError.setVisibility(View.VISIBLE);
    }
  }

  private void setMissionChanged(boolean changed) {
    AndroidApplication application = AndroidApplication.getInstance();
    MainActivity activity = application.getMainActivity();
    if (activity != null) {
      activity.setMissionChanged(changed);
    }
  }

  private void parseMissions(JSONArray array) {
    // A result of 1 with no groups is treated like result 2, giving the placeholder alone.
    if (array == null || array.length() == 0) {
      addTodayPlaceholder();
      return;
    }

    int sum = array.length();
    // index is the group's position in the array, skipped null groups included, so section keys
    // can jump; e.g. groups [null, A] give A's rows key 1.
    for (int index = 0; index < sum; index++) {
      JSONObject item = array.optJSONObject(index);
      if (item == null) {
        continue;
      }

      String date = item.optString("date");
      String amount = item.optString("total_price");
      JSONArray children = item.optJSONArray("data");
      // An empty group adds no rows; only an empty 今天 group gets the placeholder, and other empty
      // days disappear.
      if (children == null || children.length() == 0) {
        if ("今天".equals(date)) {
          addTodayPlaceholder();
        }
      } else {
        int len = children.length();
        for (int i = 0; i < len; i++) {
          JSONObject child = children.optJSONObject(i);
          if (child == null) {
            continue;
          }

          WorkingMission mission = new WorkingMission();
          mission.setDayIndex(index);
          mission.setDayLabel(date);
          mission.setDayAmount(amount);
          mission.setMissionId(child.optString("mission_id"));
          mission.setUserMissionId(child.optString("um_id", ""));
          mission.setImageUrl(child.optString("app_image"));
          mission.setName(child.optString("app_name"));
          mission.setCount(child.optInt("degree"));
          mission.setPrice(child.optString("step_price"));
          mission.setDescription(child.optString("step_type_name"));
          // A mission without a type defaults to 1 and so opens the details screen.
          mission.setMissionType(child.optInt("type", 1));
          items.add(mission);
        }
      }
      // The count is the length of the 今天 group, null entries included; for an empty 今天 group it
      // is set to 0 twice, once by the placeholder and once here.
      if ("今天".equals(date) && children != null) {
        updateMainBadge(children.length());
      }
    }
  }

  private void updateMainBadge(int count) {
    AndroidApplication application = AndroidApplication.getInstance();
    MainActivity activity = application.getMainActivity();
    if (activity != null) {
      activity.setHotCount(count);
    }
  }

  // 没有今天任务时的占位符
  private void addTodayPlaceholder() {
    // Uses section key 0 and an empty amount, and resets the hot count to 0.
    WorkingMission mission = new WorkingMission();
    mission.setDayIndex(0);
    mission.setDayLabel("今天");
    mission.setDayAmount("");
    mission.setToday(true);
    items.add(mission);
    updateMainBadge(0);
  }

  @Override
  public void onTabReselected() {
    // Ignored while views are unbound or while isRefreshing() or isLoadingMore() returns true.
    if (mRefreshLayout == null || mRecyclerView == null
        || mRefreshLayout.isRefreshing() || mRefreshLayout.isLoadingMore()) {
      return;
    }

    // Jumps to the first row, then reloads through the same refresh path as a pull.
    mRecyclerView.scrollToPosition(0);
    mRefreshLayout.startRefresh();
  }
}
