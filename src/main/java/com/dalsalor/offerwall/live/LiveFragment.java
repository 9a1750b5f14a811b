/*
 * Tab fragment that shows a web page inside a pull-to-refresh layout, along with a dialog of
 * tasks. Each refresh waits 1.2 seconds, then POSTs the live uid and session to the anchor-list
 * URL in the WebView, which exposes a JavaScript bridge named "android". Load errors show an error
 * view, and tapping it restarts the refresh. Tasks are fetched on every resume, which may reveal a
 * notice dot, and again when the mission button opens the dialog. Receiving a task posts to the
 * server and, on success, updates the stored balance and that task's status.
 */
package com.dalsalor.offerwall.live;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.cj.lib.app.util.Logger;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.mission.MissionDetail;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.JsBridge;
import com.dalsalor.offerwall.widget.MissionDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveFragment extends SafeFragment implements MainActivity.TabReselectListener {

    @BindView(R.id.wv_live_content)
    WebView mWvContent;

    @BindView(R.id.refreshLayout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.rl_header)
    RelativeLayout mRlHeader;
    @BindView(R.id.layout_net_error)
    LinearLayout mLlErrorPage;

    @BindView(R.id.view_notice)
    View mVDot;

    /**
     * Set by the error callbacks and read in onPageFinished, which also runs after an error. The
     * error view therefore stays up until a tap on it clears the flag and refreshes.
     */
    private boolean loadFailed = false;
    private MissionDetail spreadMission;

    private MissionAdapter missionAdapter;//任务适配器
    private MissionDialog loadingDialog;
    /**
     * Shared with missionAdapter. parseTasks clears and refills it in place so the adapter sees
     * new contents, and item positions from the dialog index into it.
     */
    private List<MissionItem> taskList = new ArrayList<>();
    // 任务id
    public static int signTaskId, rewardTaskId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "美女";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The WebView page is loaded only from the refresh listener installed here, so every load
        // goes through a refresh.
        initRefreshLayout(view);
        initHeaderMargin();
        initMission();
        // The dialog's action callback forwards the task id and its row position to receiveTask.
        missionAdapter = new MissionAdapter(taskList, getActivity(), new MissionAdapter.OnItemActionListener() {
            @Override
            public void onItemActionClick(int taskId, int position) {
                receiveTask(taskId, position);
            }
        });

        // Built once with missionAdapter, then re-shown on each mission tap.
        loadingDialog = new MissionDialog(context);
        loadingDialog.setAdapter(missionAdapter);
    }

    @OnClick({R.id.layout_net_error, R.id.tv_live_mission})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_net_error:
                // loadFailed is cleared while the 1200 ms load delay is pending, so the next
                // onPageFinished hides the error view unless a new error sets the flag again.
                mRefreshLayout.startRefresh();
                loadFailed = false;
                break;
            case R.id.tv_live_mission:
                EventReporter.reportEvent(getContext(), "u_live_day_task");
                // Passes showDot false, so this fetch refreshes the dialog list without turning
                // the dot on; the dot is hidden because the tasks are now being viewed.
                requestTasks(false);
                loadingDialog.show();
                if (mVDot.getVisibility() != View.GONE) {
                    mVDot.setVisibility(View.GONE);
                }
                break;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadWebPage() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvContent.getSettings().setDomStorageEnabled(true);
        // Page scripts reach JsBridge through the global name android.
        mWvContent.addJavascriptInterface(new JsBridge(getActivity()), "android");
        Logger.debug("liveFragment", getUrl());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets a secure page load some insecure
            // content instead of blocking all of it.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From M onward the request-based overload below handles errors, and its super
                // call can also invoke this one for main-frame errors, so returning here avoids
                // handling the same error twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                loadFailed = true;
                if (mLlErrorPage != null) {
                    mLlErrorPage.setVisibility(View.VISIBLE);
                }
                mRefreshLayout.finishRefreshing();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error page; failed subresources are ignored.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    if (mLlErrorPage != null) {
                        mLlErrorPage.setVisibility(View.VISIBLE);
                    }
                    mRefreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLlErrorPage != null) {
                    // Also runs after an error, so it chooses the error view's visibility from
                    // loadFailed and always ends the refresh animation.
                    mLlErrorPage.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
                }
                mRefreshLayout.finishRefreshing();
            }
        });
        // Sends the uid/session form string from buildPostData as a POST body rather than in the
        // URL.
        mWvContent.postUrl(getUrl(), EncodingUtils.getBytes(buildPostData(), "base64"));
    }

    private String buildPostData() {
        // For example, live uid 42 and session abc yield "uid=42&session_id=abc".
        StringBuilder builder = new StringBuilder();
        builder.append("uid=").append(AppUser.getInstance().getLiveUid()).append("&")
                .append("session_id=").append(AppUser.getInstance().getLiveSession());
        Logger.debug("LiveFragment", "uid---->" + AppUser.getInstance().getLiveUid());
        return builder.toString();
    }

    public String getUrl() {
        return AppConfig.getInstance().getAnchorListUrl();
    }

    /**
     * Detaches the WebView from its parent before stopping, clearing and destroying it. It returns
     * without doing anything when the view is null or already has no parent, and a failure in
     * destroy only prints the stack trace.
     */
    private void destroyWebView() {
        if (mWvContent == null) {
            return;
        }
        ViewParent viewParent = mWvContent.getParent();
        if (viewParent == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) viewParent;
        parent.removeView(mWvContent);
        mWvContent.stopLoading();
        mWvContent.getSettings().setJavaScriptEnabled(false);
        mWvContent.clearHistory();
        mWvContent.clearView();
        mWvContent.removeAllViews();
        try {
            mWvContent.destroy();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void initRefreshLayout(View view) {
        // The header uses the fragment's context field, while the color is resolved from the
        // view's context.
        ProgressLayout headerView = new ProgressLayout(context);
        mRefreshLayout.setHeaderView(headerView);
        headerView.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        mRefreshLayout.setOverScrollRefreshShow(false);
        mRefreshLayout.startRefresh();
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The page load starts 1200 ms after the refresh begins. It is skipped if the view
                // is no longer active by then, since onDestroyView may already have destroyed the
                // WebView.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewActive()) {
                            return;
                        }
                        loadWebPage();
                        Logger.debug("live", "here");
                    }
                }, 1200);

            }
        });
    }

    /**
     * 针对 < 4.4
     */
    private void initHeaderMargin() {
        // Below KitKat the header is pushed down by the status bar height. post runs this after
        // the header is attached, so its layout params are available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mRlHeader.post(new Runnable() {
                @Override
                public void run() {
                    int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
                    Logger.debug("liveMargin", statusBarHeight + "");
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlHeader.getLayoutParams();
                    lp.setMargins(0, statusBarHeight, 0, 0);
                    mRlHeader.setLayoutParams(lp);
                }
            });
        }
    }

    private void requestTasks(final boolean showDot){
        RequestParams params = new RequestParams();
        // Sends no parameters; parseTasks handles the reply.
        request("/app/girl_task/list.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isOk, JSONObject json) {
                parseTasks(isOk,json,showDot);
            }
        });
    }

    /**
     * Returns without touching the list on failure, null JSON, a nonzero code, missing data or an
     * empty list, so the previous tasks stay shown; only a non-empty list replaces them.
     */
    private void parseTasks(boolean isOk, JSONObject json , boolean showDot){
        if (!isOk) {
            return;
        }
        if (json == null) {
            return;
        }

        int code = json.optInt("code");
        if (code != 0) {
            return;
        }

        JSONObject dataJson = json.optJSONObject("data");

        if (dataJson == null) {
            return;
        }

        JSONArray arrJson = dataJson.optJSONArray("list");
        int len = arrJson.length();
        if (len <= 0) {
            return;
        }
        taskList.clear();
        for (int i = 0; i < len; i++) {
            //获取任务列表
            JSONObject obj = arrJson.optJSONObject(i);
            MissionItem task = new MissionItem();
            int taskId = obj.optInt("taskId");
            int status = obj.optInt("status");
            task.setTitle(obj.optString("title"));
            task.setId(taskId);
            task.setPrice(obj.optString("reward_price"));
            task.setStatus(status);
            taskList.add(task);

            // Type 2 stores the id in rewardTaskId and type 3 in signTaskId. When several tasks
            // share a type, the last one in the list wins.
            int type = obj.optInt("type");
            if(type == 2){
                rewardTaskId = taskId;
            } else if(type == 3){
                signTaskId = taskId;
            }

            // The dot is turned on only for resume fetches and only when a task is available;
            // nothing here turns it off. For example, a resume returning one received task and one
            // available task shows the dot.
            if(status == MissionItem.MISSION_STATUS_AVAIL && showDot && mVDot.getVisibility() == View.GONE){
                mVDot.setVisibility(View.VISIBLE);
            }
        }

        missionAdapter.notifyDataSetChanged();
    }

    private void receiveTask(int taskId, final int position){
        RequestParams params = new RequestParams();
        // uid and session come from the stored user. position is carried through so the matching
        // taskList row can be updated when the reply arrives.
        params.addParam("uid", AppUser.getInstance().getUser().getUid() + "");
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("taskId",taskId+"");

        requestSilently("/app/girl_task/receive.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isOk, JSONObject json) {
                onReceiveResult(isOk,json,position);
            }
        });
    }

    /**
     * Changes state only for code 0 with a data object: it saves the account balance from userInfo
     * and marks the row at position as received. Any other reply leaves everything as it was.
     */
    private void onReceiveResult(boolean isOk,JSONObject json,int position){
        if(!isOk){
            return;
        }
        if(json == null){
            return;
        }

        int status = json.optInt("code");
        if(status == 0){
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            JSONObject info = jsonObject.optJSONObject("userInfo");
            AppUser.getInstance().getUser().setBalance(info.optString("account"));
            AppUser.getInstance().saveUser();
            taskList.get(position).setStatus(MissionItem.MISSION_STATUS_RECEIVED);
            // Redraws all dialog rows so the received status shows.
            missionAdapter.notifyDataSetChanged();
        }
    }

    private void initMission(){
        spreadMission = new MissionDetail();
        spreadMission.setTitle(AppConfig.getInstance().getSpreadAppName());
        spreadMission.setPackageName(AppConfig.getInstance().getSpreadAppPackage());
        spreadMission.setUrl(AppConfig.getInstance().getSpreadAppUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes showDot true, so every resume re-fetches tasks and may turn on the notice dot.
        requestTasks(true);
    }

    @Override
    public void onDestroyView() {
        destroyWebView();
        super.onDestroyView();
    }

    @Override
    public void onTabReselected() {
        // The null checks cover a reselect after the view is gone. While a refresh is running,
        // reselect does nothing; otherwise it scrolls to the top and reloads through the refresh
        // listener.
        if (mRefreshLayout != null && mWvContent != null) {
            if (!mRefreshLayout.isRefreshing()) {
                mWvContent.scrollTo(0, 0);
                mRefreshLayout.startRefresh();
            }
        }
    }
}
