/*
 * Shows one offerwall mission and takes the user through it. fetchMissionInfo posts the task and
 * user-task ids. onMissionInfo fills the views and the step layout. updateButtonState then picks
 * the main button state from the server's user_task_info, the local download record and the
 * DownloadManager row. Each button's Integer tag holds its state, and the click listeners act on
 * that tag. Starting or retrying a mission stores a token, and starting also downloads the APK,
 * which a content observer tracks until it can be installed and launched. For steps with client
 * verification, launching the app starts a CheckTask, and a later resume that finds it succeeded
 * submits a signed step and reloads.
 */
package com.dalsalor.offerwall.mission;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.app.util.EventReporter;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseCompatActivity;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.PreviewActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.RomBean;
import com.dalsalor.offerwall.money.FAQActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;
import com.dalsalor.offerwall.util.MessageCallback;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.dalsalor.offerwall.util.a.ApkDownloader;
import com.dalsalor.offerwall.util.a.DownloadObserver;
import com.dalsalor.offerwall.util.topcheck.CheckTask;
import com.dalsalor.offerwall.util.topcheck.TopActivityChecker;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.ProgressTextView;
import com.dalsalor.offerwall.widget.RightSpacingDecoration;
import com.dalsalor.offerwall.widget.VerticalLineLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsActivity extends BaseCompatActivity {

    @BindView(R.id.tv_title) TextView mTvTitle;
    @BindView(R.id.nest_scroll) NestedScrollView mNestedScrollView;
    @BindView(R.id.line) View mViewLine;
    /**
     * Main action button. Its Integer tag is one of the BTN_SHOW_WHAT values and tells
     * progressClickListener what a click does. onResume also reads the tag back to decide whether
     * to ask DownloadManager about an unfinished download.
     */
    @BindView(R.id.ptv) ProgressTextView mPTv;
    @BindView(R.id.iv_logo) ImageView mIvLogo;
    @BindView(R.id.tv_name) TextView mTvName;
    @BindView(R.id.tv_size) TextView mTvSize;
    @BindView(R.id.layout_bar) FrameLayout mLayoutBar;
    @BindView(R.id.tv_tags) TextView mTvTags;
    @BindView(R.id.tv_price) TextView mTvPrice;
    @BindView(R.id.layout_step_intro) VerticalLineLinearLayout mLayoutStep;
    @BindView(R.id.tv_intro) TextView mTvIntro;

    @BindView(R.id.rv) RecyclerView mRecyclerView;

    /**
     * Row that holds the open and upload buttons. It replaces mPTv once the app is installed and
     * the mission has a started step, and it is hidden together with mPTv when the mission fails
     * or completes.
     */
    @BindView(R.id.layout_btn) LinearLayout mLayoutBtn;
    /**
     * Final-state label for a failed or fully completed mission. Its tag is
     * MISSION_DISABLE_WHAT_FAIL or MISSION_DISABLE_WHAT_DONE and only chooses the toast shown on
     * click.
     */
    @BindView(R.id.tv_disable) TextView mTvDisable;
    @BindView(R.id.tv_open) TextView mTvOpen;
    /**
     * Besides its main Integer tag, this view carries keyed tags: the step start time in seconds,
     * the upload help URL, and the upload help images as a JSON array string. isTimeReached and
     * onUploadClick read them back.
     */
    @BindView(R.id.tv_upload) TextView mTvUpload;

    /**
     * Both ids start empty. Each fetch reads them from the launching intent, then the id and um_id
     * in the details response replace them. Start and retry responses replace userMissionId again.
     * hasUserMission treats an empty or "0" userMissionId as no user mission.
     */
    private String missionId = "";
    private String userMissionId = "";

    private MiniPictureAdapter pictureAdapter;
    private List<String> pictureUrls;
    private LoadingDialog2 loadingDialog;

    // 下载状态相关
    private long downloadId = -1;
    /**
     * Package of the mission app, taken from the details response. It keys the package listener
     * registration and the local download record lookups, and it stays empty until the first
     * successful load.
     */
    private String packageName = "";
    /**
     * Filesystem path of the downloaded APK. It is set whenever a download is found complete, and
     * installApp reads it.
     */
    private String installPath = "";
    private DownloadObserver downloadObserver;
    private MissionDetail missionInfo;

    /**
     * Client-side verification data keyed by step number, filled by parseStepInfo. resetState
     * clears it before a reload, because parseStepInfo only adds and overwrites entries, so steps
     * from the earlier response would otherwise remain.
     */
    private Map<Integer, MissionState> stepInfoMap = new HashMap<>();
    /**
     * Extra packages allowed during verification, taken from verify_white_list. parseWhiteList
     * appends to it on every load and nothing in this class clears it. Duplicates collapse when
     * buildWhiteSet copies the list into a HashSet.
     */
    private List<String> verifyWhiteList = new ArrayList<>();
    /**
     * Verification task for the current step. createCheckTask builds it lazily from openApp or
     * checkVerifyProgress, and resetState drops it after a step is submitted so the next step gets
     * its own task.
     */
    private CheckTask checkTask;
    /**
     * Set only when user_task_info reports mission_status 1. checkVerifyProgress then stops before
     * building or submitting anything.
     */
    private boolean missionFinished;

    /**
     * Token from the start, retry and refresh responses. It is the last field of the submit
     * signature, and checkVerifyProgress submits only while it is non-empty.
     */
    private String token = "";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_mission_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName = "任务详情";

        // The picture list and adapter must exist before fetchMissionInfo, because loadPictures in
        // the response handler clears and refills pictureUrls and notifies pictureAdapter.
        setupScrollListener();
        setupRecycler();

        fetchMissionInfo();
    }

    /**
     * Loads the mission details. While the full-screen layout_loading view is still visible, as on
     * the first load, the dialog is not shown, so two loading indicators never overlap.
     * onMissionInfo hides that layout on success, so later reloads after a step submission show
     * the dialog and the callback dismisses it.
     */
    private void fetchMissionInfo() {
        boolean alreadyShow = false;
        View loadingView = findViewById(R.id.layout_loading);
        if(loadingView.getVisibility() == View.VISIBLE) {
            alreadyShow = true;
        }
        if (!alreadyShow) {
            showLoading();
        }
        // The ids come from the launching intent on every call, so a reload sends the intent's ids
        // rather than those taken from earlier responses.
        missionId = getIntent().getStringExtra("MISSION_ID");
        userMissionId = getIntent().getStringExtra("USER_MISSION_ID");

        RequestParams requestParams = new RequestParams();
        requestParams.addParam("task_id", missionId);
        requestParams.addParam("um_id", userMissionId);

        final boolean finalAlreadyShow = alreadyShow;
        requestPost("/app/task/info.php", requestParams, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject object) {
                if (!finalAlreadyShow) {
                    hideLoading();
                }
                onMissionInfo(success, object);
                // Runs after every response, success or not. This lets a check that already
                // finished be submitted as soon as the details are known.
                checkVerifyProgress();
            }
        });
    }

    /**
     * Renders the details response. A network failure hides the progress bar and shows
     * layout_error. A non-zero code or missing data returns with the views untouched. On success,
     * the steps, white list and MissionDetail are set up before updateButtonState, which depends
     * on them.
     */
    private void onMissionInfo(boolean success, JSONObject object) {
        if (isFinishing()) return;

        if (!success) {
            ContentLoadingProgressBar p = findViewById(R.id.progressbar);
            p.hide();
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            return;
        }

        int statusCode = object.optInt("code");
        if (statusCode != 0) {
            return;
        }

        JSONObject dataObject = object.optJSONObject("data");
        if (dataObject == null) {
            return;
        }

        // From here until the next fetch, the ids in the details response are the ones sent with
        // start, retry, upload and submit requests.
        missionId = dataObject.optString("id");
        userMissionId = dataObject.optString("um_id");
        //app信息
        packageName = dataObject.optString("package_name");

        //图片展示
        loadPictures(dataObject.optJSONArray("picture"));
        //app名
        String appName = dataObject.optString("app_name");
        //app logo
        String appLogoUrl = dataObject.optString("app_image");
        //app下载地址
        String appDownloadUrl = dataObject.optString("app_url");
        //app大小
        String appSize = dataObject.optString("size");
        //标签，Base64 编码的 html 字符串
        String appTags = dataObject.optString("task_tags_html");
        //app收益
        String appPrice = dataObject.optString("price");
        //app简介，详情
        String appDesc = dataObject.optString("detail");

        mIvLogo.setTag(null);
        ImageLoader.loadImageWithPlaceholder(this, appLogoUrl, mIvLogo);
        mIvLogo.setTag(appDownloadUrl);
        mTvName.setText(appName);
        mTvSize.setText(appSize);
        // task_tags_html holds Base64 text. It decodes to HTML, which Html.fromHtml renders.
        mTvTags.setText(Html.fromHtml(decodeBase64(appTags)));
        mTvPrice.setText(appPrice);
        mTvIntro.setText(appDesc);

        // The steps go into mLayoutStep before updateButtonState runs. That method reads the step
        // count, and updateUploadButton reads the current step info from this layout.
        mLayoutStep.setSteps(
                dataObject.optJSONObject("user_task_info"),
                dataObject.optJSONArray("step_info")
        );
        parseWhiteList(dataObject.optJSONArray("verify_white_list"));
        parseStepInfo(dataObject.optJSONArray("step_info"));

        // missionInfo must exist before updateButtonState, because isAppInstalled and openApp read
        // its package name. startDownload returns at once while missionInfo is null.
        missionInfo = new MissionDetail();
        missionInfo.setTitle(appName);
        missionInfo.setPackageName(packageName);
        missionInfo.setSize(appSize);
        missionInfo.setUrl(appDownloadUrl);

        missionInfo.setLevel(dataObject.optInt("level"));
        missionInfo.setCount(dataObject.optInt("count"));
        missionInfo.setTotalCount(dataObject.optInt("total_count"));
        missionInfo.setIndex(dataObject.optInt("del"));

        // The click listeners are attached only after a successful load, so until then the action
        // buttons ignore clicks.
        mPTv.setOnClickListener(progressClickListener);
        mTvOpen.setOnClickListener(openClickListener);
        mTvUpload.setOnClickListener(uploadClickListener);
        mTvDisable.setOnClickListener(disableClickListener);

        // 注册包名状态监听
        AndroidApplication.getInstance().registerPackageListener(packageName, packageListener);

        // 更新按钮状态
        updateButtonState(dataObject.optJSONObject("user_task_info"));

        // Hiding layout_loading here is what makes later fetchMissionInfo calls use the dialog
        // instead.
        View loadingView = findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds one MissionState per step. step is the step number, upload is is_upload > 0,
     * clientVerify is is_client_verify > 0, and verifyPoints maps activity name to keep time.
     */
    private void parseStepInfo(JSONArray jsonArray) {
        if (jsonArray == null) return;

        try {
            final int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject stepObject = jsonArray.getJSONObject(i);
                // step
                int step = stepObject.optInt("step");

                // 校验点
                LinkedHashMap<String, Integer> verifyPoint = new LinkedHashMap<>();
                // Verify points are read only when is_client_verify is non-zero and
                // verify_point.keep_verify is present; otherwise the step gets an empty map. Each
                // keep_verify entry maps an activity name to its keep time, and the server order
                // is kept.
                if (stepObject.optInt("is_client_verify") != 0
                        && !stepObject.isNull("verify_point")
                        && !stepObject.optJSONObject("verify_point").isNull("keep_verify")) {

                    JSONArray jsonKeepVerify = stepObject.optJSONObject("verify_point").optJSONArray("keep_verify");

                    final int subCount = jsonKeepVerify.length();
                    for (int j = 0; j < subCount; j++) {
                        JSONObject o = jsonKeepVerify.optJSONObject(j);
                        if(o == null) continue;

                        String activity = o.optString("activity");
                        int keepTime = o.optInt("keep");
                        // An empty activity name marks the ignored-activity entry, which is
                        // allowed once per step. A second one throws, and the catch below ends the
                        // whole parse. Steps after this one then get no MissionState, so
                        // isVerifyReady returns false for them.
                        if(activity.equals("") && verifyPoint.containsKey("")) {
                            throw new RuntimeException("only one ignoredActivity");
                        }
                        verifyPoint.put(activity, keepTime);
                    }
                }

                // 当前步骤的状态信息
                MissionState state = new MissionState();
                state.setStep(step);
                state.setUpload(stepObject.optInt("is_upload") > 0);
                state.setClientVerify(stepObject.optInt("is_client_verify") > 0);
                state.setVerifyPoints(verifyPoint);

                // A repeated step number overwrites the earlier state.
                stepInfoMap.put(step, state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array leaves the list unchanged. If getString throws, the remaining entries are
     * skipped and the exception is only printed.
     */
    private void parseWhiteList(JSONArray jsonArray) {
        if(jsonArray == null) return;
        try {
            final int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                verifyWhiteList.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as requestRetry and refreshToken. Only the response handling
     * differs: this one goes on to startDownload.
     */
    private void requestStart() {
        showLoading();

        RequestParams requestParams = new RequestParams();
        requestParams.addParam("task_id", missionId);
        requestParams.addParam("um_id", userMissionId);

        requestPut("/app/task/task.php", requestParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject object) {
                        onStartResult(success, object);
                    }
                });
    }

    /**
     * Handles the start response. A network failure, a non-zero code or missing data each end in a
     * toast. On result 1 with a nested data object, um_id and token are stored, markStepSubmitted
     * is called on the step layout, the home badge goes up by one and the APK download begins.
     */
    private void onStartResult(boolean success, JSONObject object) {
        if(isFinishing()) return;

        hideLoading();
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }
        int statusCode = object.optInt("code");
        if (statusCode != 0) {
            DeviceUtils.showToast(this, object.optString("desc"));
            return;
        }

        JSONObject dataObject = object.optJSONObject("data");
        if (dataObject == null) {
            DeviceUtils.showToast(this, object.optString("desc"));
            return;
        }

        int result = dataObject.optInt("result");

        if (result == 1) {
            JSONObject stepObject = dataObject.optJSONObject("data");
            if(stepObject != null) {
                userMissionId = stepObject.optString("um_id");
                token = stepObject.optString("token");

                mLayoutStep.markStepSubmitted();

                incrementMainBadge();

                startDownload();
                return;
            }
        }

        // Reached when result is not 1 or the nested data object is missing. An empty info string
        // shows nothing.
        String info = dataObject.optString("info");
        if (!TextUtils.isEmpty(info)) {
            DeviceUtils.showToast(this, info);
        }
    }

    private void requestRetry() {
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("task_id", missionId);
        requestParams.addParam("um_id", userMissionId);

        requestPut("/app/task/task.php", requestParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject object) {
                        onRetryResult(success, object);
                    }
                });
    }

    /**
     * Makes the same checks as onStartResult. On success it stores um_id and token and increments
     * the badge, but then redraws the buttons through updateUploadButton and starts no download.
     */
    private void onRetryResult(boolean success, JSONObject object) {
        if(isFinishing()) return;
        hideLoading();
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }

        int statusCode = object.optInt("code");
        if (statusCode != 0) {
            DeviceUtils.showToast(this, object.optString("desc"));
            return;
        }

        JSONObject dataObject = object.optJSONObject("data");
        if (dataObject == null) {
            DeviceUtils.showToast(this, object.optString("desc"));
            return;
        }

        int result = dataObject.optInt("result");

        if (result == 1) {
            JSONObject stepObject = dataObject.optJSONObject("data");
            if(stepObject != null) {
                userMissionId = stepObject.optString("um_id");
                token = stepObject.optString("token");

                mLayoutStep.markStepSubmitted();

                // 重刷按钮状态
                updateUploadButton();

                incrementMainBadge();
                return;
            }
        }

        String info = dataObject.optString("info");
        if (!TextUtils.isEmpty(info)) {
            DeviceUtils.showToast(this, info);
        }
    }

    /**
     * If the home screen activity is absent, the badge change is skipped. incrementMainBadge adds
     * one after a start or retry, while updateMainBadge sets an absolute count from the process
     * response.
     */
    private void incrementMainBadge() {
        MainActivity activity = AndroidApplication.getInstance().getMainActivity();
        if(activity != null) {
            activity.incrementHotCount();
        }
    }

    private void updateMainBadge(int count) {
        MainActivity activity = AndroidApplication.getInstance().getMainActivity();
        if(activity != null) {
            activity.setHotCount(count);
        }
    }

    /**
     * Repeats the start request without a loading dialog. From the response only token is kept,
     * and userMissionId is left alone. A result other than 1 keeps the old token, and a non-empty
     * info string is still shown as a toast.
     */
    private void refreshToken() {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("task_id", missionId);
        requestParams.addParam("um_id", userMissionId);

        requestPut("/app/task/task.php", requestParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject object) {
                        if (isFinishing()) return;

                        int statusCode = object.optInt("code");
                        if (statusCode != 0) {
                            return;
                        }

                        JSONObject dataObject = object.optJSONObject("data");
                        if (dataObject == null) return;

                        int result = dataObject.optInt("result");
                        if (result == 1) {
                            JSONObject stepObject = dataObject.optJSONObject("data");
                            if(stepObject != null) {
                                token = stepObject.optString("token");
                            }
                        }
                        String info = dataObject.optString("info");
                        if (!TextUtils.isEmpty(info)) {
                            DeviceUtils.showToast(DetailsActivity.this, info);
                        }
                    }
                });
    }

    private View.OnClickListener progressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof ProgressTextView)) {
                return;
            }
            // If the current step needs client verification and TopActivityChecker reports its
            // permission as not checked, the tips are shown and the tag is not acted on.
            if (isVerifyReady() && !TopActivityChecker.isPermissionChecked(DetailsActivity.this)) {
                TopActivityChecker.showPermissionTips(DetailsActivity.this);
                return;
            }

            //当前按钮状态
            int what = (int) v.getTag();
            // Acts on the tag set by the render code. START sends the start request, DOWNLOADING
            // only shows a toast, INSTALL installs from installPath, and RETRY sends the retry
            // request. Any other tag value does nothing.
            if (what == BTN_SHOW_WHAT_START) {
                EventReporter.reportEvent(getBaseContext(), "u_task_detail_start");
                requestStart();
            } else if (what == BTN_SHOW_WHAT_DOWNLOADING) {
                DeviceUtils.showToast(v.getContext(), "任务正在下载...");
            } else if (what == BTN_SHOW_WHAT_INSTALL) {
                installApp();
                Logger.d("*-*-", "updateProgress: INSTALL_PACKAGE_PATH=" + installPath);
            } else if (what == BTN_SHOW_WHAT_RETRY) {
                requestRetry();
            }
        }
    };

    private View.OnClickListener disableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only shows a toast; the tag set along with the label picks the failed or completed
            // message.
            int what = (int) v.getTag();
            if (what == MISSION_DISABLE_WHAT_FAIL) {
                DeviceUtils.showToast(DetailsActivity.this, "任务已失败，请接其他任务");
            } else if (what == MISSION_DISABLE_WHAT_DONE) {
                DeviceUtils.showToast(DetailsActivity.this, "任务已全部完成");
            }
        }
    };

    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Applies the same permission gate as the progress button, then launches the mission
            // app.
            if (isVerifyReady() && !TopActivityChecker.isPermissionChecked(DetailsActivity.this)) {
                TopActivityChecker.showPermissionTips(DetailsActivity.this);
                return;
            }

            EventReporter.reportEvent(getBaseContext(), "u_task_detail_open");
            openApp();
        }
    };

    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // There is no permission gate here. onUploadClick decides from the upload tag whether
            // anything happens.
            EventReporter.reportEvent(getBaseContext(), "u_task_detail_upload");
            onUploadClick();
        }
    };

    /**
     * Called when the package listener reports this package. The upload button is refreshed first,
     * because isTimeReached reads the start-time tag that it sets. The app then opens
     * automatically only when the step has started, needs verification and the device matches no
     * special ROM.
     */
    private void onTaskReady() {
        updateUploadButton();
        if (isTimeReached() && isVerifyReady() && !isBlacklistedDevice()) {
            openApp();
        }
    }

    /**
     * Matches the device against AppConfig's special ROM list by substring, and skips entries with
     * an empty name or version. For example, an entry with name "X1" and version "8" matches the
     * model "X1 Pro" on release "8.1.0".
     */
    private boolean isBlacklistedDevice() {
        List<RomBean> specialRoms = AppConfig.getInstance().getSpecialRoms();
        for (RomBean rom : specialRoms) {
            final String name = rom.getRomName();
            final String version = rom.getRomVersion();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version))
                continue;
            if (Build.MODEL.contains(name)
                    && Build.VERSION.RELEASE.contains(version)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps one CheckTask per mission id in a static map. A task and its progress therefore
     * outlive this activity and are found again when the screen is opened anew for the same
     * mission.
     */
    private static class CheckTaskCache {
        private static Map<String, CheckTask> tasks = new HashMap<>();

        public static CheckTask getTask(String key) {
            return tasks.get(key);
        }

        public static void putTask(String key, CheckTask value) {
            tasks.put(key, value);
        }
    }

    private MessageCallback packageListener = new MessageCallback() {
        @Override
        public void onSuccess(final String data) {
            if(isFinishing()) return;
            // Both callbacks carry a package name, and events for other packages are ignored.
            // Success leads to onTaskReady and error leads to refreshButtonState.
            if(packageName.equals(data)) {
                onTaskReady();
            }
        }

        @Override
        public void onError(String error) {
            if(isFinishing()) return;
            if(packageName.equals(error)) {
                refreshButtonState();
            }
        }
    };

    /**
     * 根据本地下载记录刷新按钮状态
     */
    private void refreshButtonState() {
        // Unlike updateButtonState, this keeps only a completed download whose APK still parses,
        // and shows it as install. A pending, running, paused or failed download, a missing row,
        // or a missing or unreadable file all delete the local record and reset the button to
        // start. With no record at all, the start state is shown without a delete.
        if(mLayoutBtn.getVisibility() == View.VISIBLE) {
            mLayoutBtn.setVisibility(View.GONE);
        }
        final int userId = AppUser.getInstance().getUser().getUid();
        MissionLinks dbTask = OfferwallDbHelper.getInstance().getDownloadTask(userId, packageName);
        if(dbTask == null) {
            mPTv.setVisibility(View.VISIBLE);
            mPTv.reset();
            mPTv.setText("开始赚钱");
            mPTv.setTag(BTN_SHOW_WHAT_START);
            return;
        }

        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        // The record holds the DownloadManager id as a decimal string. Long.parseLong throws if it
        // is anything else.
        query.setFilterById(Long.parseLong(dbTask.getDownloadId()));
        Cursor c = dm.query(query);

        if (c != null && c.moveToNext()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    File file = new File(dbTask.getPath());
                    if (file.exists()) {
                        PackageInfo packageArchiveInfo = getPackageManager().getPackageArchiveInfo(
                                file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        // getPackageArchiveInfo returns null for a file that is not a readable
                        // APK. Such a file is deleted, and the record is dropped after the switch.
                        if(packageArchiveInfo != null) {
                            installPath = dbTask.getPath();
                            mPTv.setVisibility(View.VISIBLE);
                            mPTv.setText("立即安装");
                            mPTv.setProgress(1);
                            mPTv.setTag(BTN_SHOW_WHAT_INSTALL);
                            c.close();
                            return;
                        } else {
                            file.delete();
                        }
                    }
                    break;
                // The failed download is also removed from DownloadManager before the record is
                // deleted.
                case DownloadManager.STATUS_FAILED:
                    dm.remove(id);
                    break;
                default:
                    break;
            }
            c.close();
        }
        OfferwallDbHelper.getInstance().deleteDownloadTask(userId, dbTask.getPackageName());
        mPTv.setVisibility(View.VISIBLE);
        mPTv.reset();
        mPTv.setText("开始赚钱");
        mPTv.setTag(BTN_SHOW_WHAT_START);
    }

    /**
     * Tag values for mTvDisable. The BTN_SHOW_WHAT values below are the tags for mPTv and
     * mTvUpload. All of them are distinct and the listeners compare tags against them, so a new
     * state needs its own value.
     */
    static final int MISSION_DISABLE_WHAT_FAIL = 24;
    static final int MISSION_DISABLE_WHAT_DONE = 25;
    /**下载进度跟进 start*/
    private static final int BTN_SHOW_WHAT_START = 0x21;
    private static final int BTN_SHOW_WHAT_DOWNLOADING = 0x22;
    private static final int BTN_SHOW_WHAT_INSTALL = 0x23;
    static final int BTN_SHOW_WHAT_RETRY = 0x20;
    static final int BTN_SHOW_WHAT_RETRY_REVIEWING = 0x28;
    static final int BTN_SHOW_WHAT_RETRY_REVIEW = 0x27;
    static final int BTN_SHOW_WHAT_UPLOAD = 0x26;

    static final int BTN_SHOW_WHAT_DISABLE = 0x29;

    /**
     * 此状态未判断任务是否进行，仅根据本地状态及网络状态确认按钮显示状态
     */
    private void updateButtonState(JSONObject userTaskInfo) {
        // Without user_task_info, the mission status checks are skipped and the button follows the
        // local download state only. mission_status 3 ends in the failed label and 1 in the
        // completed label, and both hide every action button.
        if (userTaskInfo != null) {
            // 获取步骤数
            int totalSteps = mLayoutStep.getStepCount();
            int curStep = userTaskInfo.optInt("step");
            int missionStatus = userTaskInfo.optInt("mission_status");
            if (missionStatus == 3) {
                // 失败
                if(mLayoutBtn.getVisibility() != View.GONE) {
                    mLayoutBtn.setVisibility(View.GONE);
                }
                if(mPTv.getVisibility() != View.GONE) {
                    mPTv.setVisibility(View.GONE);
                }
                mTvDisable.setText("任务失败");
                mTvDisable.setTextColor(Color.parseColor("#f25151"));
                mTvDisable.setTag(MISSION_DISABLE_WHAT_FAIL);
                mTvDisable.setVisibility(View.VISIBLE);
                return;
            } else if (missionStatus == 1) {
                // 完成
                Logger.log("***", "initWhatButtonShow curStep == stepCount: " + (curStep == totalSteps));
                if(mLayoutBtn.getVisibility() != View.GONE) {
                    mLayoutBtn.setVisibility(View.GONE);
                }
                if(mPTv.getVisibility() != View.GONE) {
                    mPTv.setVisibility(View.GONE);
                }
                mTvDisable.setText("已完成");
                mTvDisable.setTextColor(Color.parseColor("#16db93"));
                mTvDisable.setTag(MISSION_DISABLE_WHAT_DONE);
                mTvDisable.setVisibility(View.VISIBLE);

                missionFinished = true;
                return;
            }
        }

        // When the system download provider is disabled, the method returns after the toast and
        // leaves the buttons as they were.
        if(!isDownloadEnabled()) {
            DeviceUtils.showToast(this, "手机的下载服务被禁用，请尝试打开下载服务并重新操作");
            return;
        }

        // For an installed app, the step layout decides between start, open and upload. Otherwise,
        // the local record and DownloadManager decide between start, downloading and install.
        if(isAppInstalled()) {
            // APP已安装
            updateUploadButton();
        } else {
            //检测本地
            final int userId = AppUser.getInstance().getUser().getUid();
            MissionLinks dbTask = OfferwallDbHelper.getInstance().getDownloadTask(userId, packageName);

            // 本地无下载服务，需要开始下载
            if(dbTask == null) {
                mPTv.setVisibility(View.VISIBLE);
                mPTv.setText("开始赚钱");
                mPTv.setTag(BTN_SHOW_WHAT_START);
                return;
            }

            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (dm == null) {
                return;
            }

            // The stored id is looked up in DownloadManager. If the row is gone, the code falls
            // through to the record delete at the end.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(Long.parseLong(dbTask.getDownloadId()));
            Cursor c = dm.query(query);

            if (c != null && c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                switch (status) {
                    // A completed download shows install only if the file still parses as an APK.
                    // A corrupt file is deleted, and when the deletion succeeds the record is
                    // dropped so the next start downloads again. If the deletion fails, the button
                    // is left unchanged.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        File file = new File(dbTask.getPath());
                        if (file.exists()) {
                            PackageInfo packageArchiveInfo = getPackageManager().getPackageArchiveInfo(
                                    file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            if(packageArchiveInfo != null) {
                                installPath = dbTask.getPath();
                                mPTv.setVisibility(View.VISIBLE);
                                mPTv.setText("立即安装");
                                mPTv.setProgress(1);
                                mPTv.setTag(BTN_SHOW_WHAT_INSTALL);
                                c.close();
                                return;
                            } else {
                                boolean del = file.delete();
                                if (del) {
                                    // 重新下载
                                    OfferwallDbHelper.getInstance().deleteDownloadTask(userId, dbTask.getPackageName());
                                    mPTv.setVisibility(View.VISIBLE);
                                    mPTv.setText("开始赚钱");
                                    mPTv.setTag(BTN_SHOW_WHAT_START);
                                }
                            }
                        } else { // 不存在
                            OfferwallDbHelper.getInstance().deleteDownloadTask(userId, dbTask.getPackageName());
                            mPTv.setVisibility(View.VISIBLE);
                            mPTv.setText("开始赚钱");
                            mPTv.setTag(BTN_SHOW_WHAT_START);
                        }
                        break;
                    // Paused, pending and running downloads keep their id in downloadId, so
                    // updateDownloadProgress and onResume query the same row.
                    case DownloadManager.STATUS_PAUSED:
                        // keep going on and go the same logic as pending and running
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        // 更新进度
                        downloadId = id;
                        long total_bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long download_bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        mPTv.setVisibility(View.VISIBLE);
                        mPTv.setText("下载中...");
                        // Progress is a fraction: 3,000,000 of 12,000,000 bytes gives 0.25.
                        mPTv.setProgress(download_bytes * 1.0f / total_bytes);
                        mPTv.setTag(BTN_SHOW_WHAT_DOWNLOADING);
                        break;
                    // A failed download is cleared from both the local record and DownloadManager,
                    // so the user starts over.
                    case DownloadManager.STATUS_FAILED:
                        // 下载失败，清除所有，重新下载
                        OfferwallDbHelper.getInstance().deleteDownloadTask(userId, dbTask.getPackageName());
                        dm.remove(id);
                        // 从头开始
                        mPTv.setVisibility(View.VISIBLE);
                        mPTv.setText("开始赚钱");
                        mPTv.setTag(BTN_SHOW_WHAT_START);
                        break;
                    default:
                        break;
                }
                c.close();
                return;
            }
            // When no row matches, the cursor is closed and the record is removed.
            if (c != null) {
                c.close();
            }
            // 不存在
            OfferwallDbHelper.getInstance().deleteDownloadTask(userId, dbTask.getPackageName());
            mPTv.setVisibility(View.VISIBLE);
            mPTv.setText("开始赚钱");
            mPTv.setTag(BTN_SHOW_WHAT_START);
        }
    }

    /**
     * Chooses the buttons from the current step of mLayoutStep, reading step, is_upload, the
     * upload help URL and images, and user_task_step_info. Nothing changes when the current step
     * info is null.
     */
    private void updateUploadButton() {
        JSONObject stepObject = mLayoutStep.getCurrentStepInfo();
        if (stepObject != null) {
            int step = stepObject.optInt("step");
            int is_upload = stepObject.optInt("is_upload");
            String uploadDescUrl = stepObject.optString("upload_desc_url", "");
            String uploadDescImg = "";
            JSONArray array = stepObject.optJSONArray("upload_desc_img");
            if (array != null) {
                uploadDescImg = array.toString();
            }

            // isNull is true both when the key is missing and when it holds JSON null.
            boolean userStepInfoIsNull = stepObject.isNull("user_task_step_info");

            // Step 1 with no user step info means the mission was never started. The tag is RETRY,
            // so a click goes through requestRetry and onRetryResult, which do not start a
            // download.
            if (step == 1 && userStepInfoIsNull) {
                // 未开始任务
                if (mLayoutBtn.getVisibility() != View.GONE) {
                    mLayoutBtn.setVisibility(View.GONE);
                }
                if(mPTv.getVisibility() != View.VISIBLE) {
                    mPTv.setVisibility(View.VISIBLE);
                }
                mPTv.reset();
                mPTv.setText("开始赚钱");
                mPTv.setTag(BTN_SHOW_WHAT_RETRY);
                return;
            }

            // 部分显示隐藏存在一些特殊逻辑
            if(mPTv.getVisibility() != View.GONE) {
                // From here on, the open/upload row replaces mPTv.
                mPTv.setVisibility(View.GONE);
            }
            if (mLayoutBtn.getVisibility() != View.VISIBLE) {
                mLayoutBtn.setVisibility(View.VISIBLE);
            }

            // Uploads apply only when is_upload is 1 and the step has user info. With step_status
            // 2, the first upload_info entry decides: status 2 shows reviewing, 3 allows a
            // re-upload, and other values leave the button as it was; no upload_info means a first
            // upload. step_status 3 shows the failed label. Each visible upload state stores the
            // start-time and help tags that onUploadClick reads.
            if (is_upload == 1 && !userStepInfoIsNull) {
                JSONObject userStepInfo = stepObject.optJSONObject("user_task_step_info");
                // 当前步骤的开始时间
                long startTime = userStepInfo.optLong("start_time");
                int current_step_status = userStepInfo.optInt("step_status");
                if (current_step_status == 2) {
                    // 可能在 提交审核  失败 正在审核 中切换
                    JSONArray upload_info = userStepInfo.optJSONArray("upload_info");
                    if (upload_info != null
                            && upload_info.length() > 0) {

                        int rev_step_status = upload_info.optJSONObject(0).optInt("status");
                        if (rev_step_status == 2) {
                            // 审核中不允许上传并在按钮显示审核状态
                            if(mTvUpload.getVisibility() != View.VISIBLE) {
                                mTvUpload.setVisibility(View.VISIBLE);
                            }
                            SpannableString spanStr = new SpannableString("上传截图\n(正在审核)");
                            // Index 4 is the newline after the four-character first line, so only
                            // the bracketed second line is drawn at 0.8 size.
                            spanStr.setSpan(new RelativeSizeSpan(0.8f), 4, spanStr.length(),
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            mTvUpload.setText(spanStr);
                            mTvUpload.setTag(BTN_SHOW_WHAT_RETRY_REVIEWING);
                            mTvUpload.setTag(R.id.STEP_START_TIME_TAG, startTime);
                            mTvUpload.setTag(R.id.UPLOAD_DESC_URL_TAG, uploadDescUrl);
                            mTvUpload.setTag(R.id.UPLOAD_DESC_IMG_TAG, uploadDescImg);
                        } else if (rev_step_status == 3) {
                            // 允许重新上传
                            if(mTvUpload.getVisibility() != View.VISIBLE) {
                                mTvUpload.setVisibility(View.VISIBLE);
                            }
                            mTvUpload.setText("重新上传");
                            mTvUpload.setTag(BTN_SHOW_WHAT_RETRY_REVIEW);
                            mTvUpload.setTag(R.id.STEP_START_TIME_TAG, startTime);
                            mTvUpload.setTag(R.id.UPLOAD_DESC_URL_TAG, uploadDescUrl);
                            mTvUpload.setTag(R.id.UPLOAD_DESC_IMG_TAG, uploadDescImg);
                        }
                    } else {
                        // user_task_step_info 不为空时状态为 2 时需要检测 upload_info 信息
                        // 可能发生在步骤中的切换
                        // 提交审核
                        if(mTvUpload.getVisibility() != View.VISIBLE) {
                            mTvUpload.setVisibility(View.VISIBLE);
                        }
                        mTvUpload.setText("上传截图");
                        mTvUpload.setTag(BTN_SHOW_WHAT_UPLOAD);
                        mTvUpload.setTag(R.id.STEP_START_TIME_TAG, startTime);
                        mTvUpload.setTag(R.id.UPLOAD_DESC_URL_TAG, uploadDescUrl);
                        mTvUpload.setTag(R.id.UPLOAD_DESC_IMG_TAG, uploadDescImg);
                    }
                } else if (current_step_status == 3) {
                    mLayoutBtn.setVisibility(View.GONE);
                    mTvDisable.setText("任务失败");
                    mTvDisable.setTextColor(Color.parseColor("#f25151"));
                    mTvDisable.setTag(MISSION_DISABLE_WHAT_FAIL);
                    mTvDisable.setVisibility(View.VISIBLE);
                }
            } else {
                // 不允许提交截图

                if(!userStepInfoIsNull) {
                    // Even when uploads are off, the step start time is stored so that
                    // isTimeReached works for verification-only steps. The DISABLE tag makes
                    // upload clicks do nothing.
                    JSONObject userStepInfo = stepObject.optJSONObject("user_task_step_info");
                    // 当前步骤的开始时间
                    long startTime = userStepInfo.optLong("start_time");
                    mTvUpload.setTag(R.id.STEP_START_TIME_TAG, startTime);
                }

                // 隐藏按钮并且赋值为隐藏
                if (mTvUpload.getVisibility() == View.VISIBLE) {
                    mTvUpload.setVisibility(View.GONE);
                }
                mTvUpload.setTag(BTN_SHOW_WHAT_DISABLE);
            }
        }
    }

    private void onUploadClick() {
        // Reviewing only shows a toast. Retry-review and upload open UploadActivity once the start
        // time is reached. DISABLE and any other tag do nothing.
        int tag = (int) mTvUpload.getTag();
        if(tag == BTN_SHOW_WHAT_RETRY_REVIEWING) {
            DeviceUtils.showToast(this, "图片已上传过，请耐心等待审核");
            return;
        }

        if (tag == BTN_SHOW_WHAT_RETRY_REVIEW || tag == BTN_SHOW_WHAT_UPLOAD) {
            //还没到开始任务时间需要提示
            long startTime = (Long) mTvUpload.getTag(R.id.STEP_START_TIME_TAG);
            long curr = System.currentTimeMillis();
            // start_time is in seconds and is scaled to milliseconds before the comparison with
            // the clock.
            long start = startTime * 1000;

            if (curr < start) {
                // 未到开始时间判断
                DeviceUtils.showToast(this,
                        "该阶段的任务还没到开始时间，请"
                                + formatRemainingTime(start, curr)
                                + "再来");
                return;
            }

            // PARAMS carries the mission id, the user-mission id and the current step number as
            // strings. The result comes back through onActivityResult with request code 8848.
            Intent intent = new Intent(this, UploadActivity.class);

            String[] params = new String[3];
            params[0] = missionId;
            params[1] = userMissionId;
            params[2] = mLayoutStep.getCurrentButtonStatus()[0] + "";

            String uploadUrl = (String) mTvUpload.getTag(R.id.UPLOAD_DESC_URL_TAG);

            String uploadImg = (String) mTvUpload.getTag(R.id.UPLOAD_DESC_IMG_TAG);

            intent.putExtra("PARAMS", params);
            intent.putExtra("URL", uploadUrl);
            intent.putExtra("IMG", uploadImg);

            startActivityForResult(intent, 8848);
        }
    }

    private String formatRemainingTime(long start, long curr) {
        // Counts whole hours left, truncated. 30 hours gives 30 and the tomorrow text, and 40
        // gives the day-after-tomorrow text. 50 gives ceil(50 / 24.0) = 3, shown as three days
        // later. Anything up to 24 hours, even one minute, counts as tomorrow.
        long interval = (start - curr) / DateUtils.HOUR_IN_MILLIS;
        if (interval <= 24) {
            return "明天";
        } else if (interval <= 48) {
            return "后天";
        } else {
            int ceil = (int) Math.ceil(interval / 24d);
            return ceil + "天后";
        }
    }


    private void openApp() {
        // A null launch intent (app not installed or no launcher activity) leaves the method before
        // the token refresh and the check.
        Intent intent = getPackageManager().getLaunchIntentForPackage(missionInfo.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // The token is refreshed on every launch. submitStep later signs with whatever token is
        // stored when the check succeeds.
        refreshToken();

        // The check starts only once the step's start time has passed and the step needs client
        // verification. The same checkTask is reused across launches until resetState clears it.
        // This listener only logs; the result is acted on in checkVerifyProgress on the next
        // resume.
        if(isTimeReached() && isVerifyReady()) {
            DeviceUtils.showCenterToast(this,
                    "开始体验" + missionInfo.getTitle() + "\"体验任务");
            if (checkTask == null) {
                checkTask = createCheckTask();
            }

            TopActivityChecker.getInstance().start(this, checkTask, new CheckTask.CheckTaskListener() {
                @Override
                public void onSuccess(ComponentName component, CheckTask task) {
                    Logger.log("***", "TopChecker onSuccess: " + task);
                }

                @Override
                public void onFailure(ComponentName component, CheckTask task) {
                    Logger.log("***", "TopChecker onFailed: " + task);
                }
            });
        }
    }

    /**
     * The current step number is the first element of getCurrentButtonStatus(). A step with no
     * MissionState, such as before the first load or just after resetState, counts as not needing
     * verification.
     */
    private boolean isVerifyReady() {
        int step = mLayoutStep.getCurrentButtonStatus()[0];
        MissionState state = stepInfoMap.get(step);
        if (state == null) return false;
        return state.isClientVerify();
    }

    /**
     * 跟上传里的逻辑相关
     */
    private boolean isTimeReached() {
        // With no stored start time, as before updateUploadButton has seen user step info, the
        // time counts as not reached. For example, a start_time of 1,700 seconds is compared as
        // 1,700,000 ms.
        if(mTvUpload.getTag(R.id.STEP_START_TIME_TAG) == null) return false;
        long startTime = (Long) mTvUpload.getTag(R.id.STEP_START_TIME_TAG);
        long curr = System.currentTimeMillis();
        long stamp = startTime * 1000;
        return curr >= stamp;
    }

    /**
     * Builds the verification task for the current step from its MissionState, or returns null
     * when the step has none. The new task is also stored in CheckTaskCache under missionId and
     * replaces any earlier one.
     */
    private CheckTask createCheckTask() {
        int step = mLayoutStep.getCurrentButtonStatus()[0];

        CheckTask task = CheckTaskCache.getTask(missionId);
        if (task != null && task.getTimeout() == step) {
            return task;
        }

        MissionState state = stepInfoMap.get(step);
        if (state == null) return null;

        List<CheckTask.CheckPoint> list = new LinkedList<>();
        Map.Entry<String, Integer> ignoredClass = null;
        // Named activities become checkpoints in the server order that the LinkedHashMap keeps,
        // and the empty-name entry is held back.
        for (Map.Entry<String, Integer> entry : state.getVerifyPoints().entrySet()) {
            Logger.log("***", "verifyPoint entry, k: " + entry.getKey() + ", v: " + entry.getValue());

            if (entry.getKey().equals("")) {
                ignoredClass = entry;
                continue;
            }

            CheckTask.CheckPoint point = new CheckTask.CheckPoint(
                    missionInfo.getPackageName(),
                    entry.getKey(),
                    entry.getValue());
            list.add(point);
        }
        // The ignored-activity entry, with its keep time, always goes first in the list.
        if(ignoredClass != null) {
            list.add(0,
                    new CheckTask.CheckPoint(missionInfo.getPackageName(), "",
                            ignoredClass.getValue())
            );
        }

        Set<String> whiteSet = buildWhiteSet();

        task = CheckTask.create(
                missionInfo.getPackageName(),
                list,
                whiteSet,
                missionInfo.getTitle() + "app体验任务",
                step
        );

        CheckTaskCache.putTask(missionId, task);
        return task;
    }

    /**
     * Packages added to the check's white set, alongside the installer package reported by
     * TopActivityChecker and the task's verify_white_list from the server.
     */
    private Set<String> buildWhiteSet() {
        String installerPackage = TopActivityChecker.getInstallerPackage(this);
        Set<String> whiteSet = new HashSet<>();
        whiteSet.add(installerPackage);
        whiteSet.add("com.eg.android.AlipayGphone");// alipay
        whiteSet.add("com.tencent.mm"); // wechat
        whiteSet.add("com.lbe.security.miui");
        whiteSet.addAll(verifyWhiteList);
        return whiteSet;
    }

    /**
     * 安装APP
     */
    private void installApp() {
        // Installs from installPath when the file parses as an APK. A corrupt file is deleted, and
        // if that succeeds the record is cleared and a fresh download starts. A missing file
        // clears the record and downloads again directly.
        int uid = AppUser.getInstance().getUser().getUid();
        File file = new File(installPath);
        if (file.exists()) {
            PackageInfo packageArchiveInfo = getPackageManager().getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if(packageArchiveInfo != null) {
                Logger.d("*-*-", "installApp: 安装APP");
                DeviceUtils.installApk(this, file);
            } else {
                // 重新下载
                boolean del = file.delete();
                if (del) {
                    Logger.d("*-*-", "installApp: 安装包已损坏，正在重新下载");
                    DeviceUtils.showToast(this, "安装包已损坏，正在重新下载");
                    OfferwallDbHelper.getInstance().deleteDownloadTask(uid, packageName);
                    startDownload();
                }
            }
        } else { // 文件不存在
            Logger.d("*-*-", "installApp: 安装包不存在，正在重新下载");
            DeviceUtils.showToast(this, "安装包不存在，正在重新下载");
            OfferwallDbHelper.getInstance().deleteDownloadTask(uid, packageName);
            startDownload();
        }
    }

    /**
     * 开始下载APP
     * 每次下载都要刷新前端按钮
     */
    private void startDownload() {
        // Before the first successful load there is no MissionDetail, so nothing happens.
        if (missionInfo == null) {
            return;
        }
        int userId = AppUser.getInstance().getUser().getUid();
        // The button switches to downloading before the request, so the observer and onResume see
        // the DOWNLOADING tag. downloadId keeps the returned id for their queries.
        mPTv.setText("下载中...");
        mPTv.setProgress(0f);
        mPTv.setTag(BTN_SHOW_WHAT_DOWNLOADING);
        downloadId = ApkDownloader.startDownload(this, missionInfo, userId);
        registerDownloadObserver();
    }

    private void registerDownloadObserver() {
        if(downloadObserver == null) {
            downloadObserver = new DownloadObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    // 下载的状态改变，更新进度
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress();
                        }
                    });
                }
            };
            Uri mUri = Uri.parse("content://downloads/my_downloads");
            getContentResolver().registerContentObserver(mUri, true, downloadObserver);
        }
    }

    private void unregisterDownloadObserver() {
        if(downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    /**
     * 更新下载进度
     */
    private void updateDownloadProgress() {
        // Reads the row for downloadId. Zero downloaded bytes skips the update whatever the
        // status. A completed download records its local path in installPath and switches to
        // install. Paused, pending and running only move the progress; for example, 1,024 of 4,096
        // bytes gives 0.25. The cursor is closed in every case.
        if(isFinishing()) return;

        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if(dm == null) return;

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = dm.query(query);
            if (c != null && c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long total_bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long download_bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 更新进度
                Logger.d("*-*-", "updateProgress: download_bytes = " + download_bytes + " ,total_bytes = " + total_bytes + ",status=" + status);
                if (download_bytes == 0) {
                    Logger.d("*-*-", "updateProgress: download_bytes equals 0 and no need to refresh UI");
                    return;
                }
                // Unregistering first stops later change notifications from querying again and
                // redrawing after the install state is set.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // 必须先注销
                    unregisterDownloadObserver();

                    // 下载完成
                    installPath = Uri.parse(c.getString(c.getColumnIndex(
                            DownloadManager.COLUMN_LOCAL_URI))).getPath();
                    // 下载完成，立即安装
                    mPTv.setText("立即安装");
                    mPTv.setProgress(1);
                    mPTv.setTag(BTN_SHOW_WHAT_INSTALL);
                } else if(status == DownloadManager.STATUS_PAUSED
                        || status == DownloadManager.STATUS_PENDING
                        || status == DownloadManager.STATUS_RUNNING) {
                    //总大小total_bytes downloaded 大小download_bytes
                    mPTv.setProgress(download_bytes * 1.0f / total_bytes);
                }
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Checks whether the system download provider package is enabled. The three disabled states
     * return false, while default, enabled and any other value return true.
     */
    private boolean isDownloadEnabled() {
        boolean enabled;
        int enableCode = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        switch (enableCode) {
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                enabled = false;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
            default:
                enabled = true;
                break;
        }

        return enabled;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; it is
     * logged and the result is false. missionInfo must be set before this is called.
     */
    private boolean isAppInstalled() {
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo(missionInfo.getPackageName(), PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("*-*-", "appInstallInDevices: can not find the package = " + missionInfo.getPackageName());
        }
        return installed;
    }

    @Override
    protected void onPause() {
        // The observer is removed on every pause and registered again in onResume, so progress is
        // only redrawn while the screen is visible.
        super.onPause();
        unregisterDownloadObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the package listener and clears the cached task's listener, because
        // CheckTaskCache is static and outlives this activity.
        AndroidApplication.getInstance().unregisterPackageListener(packageName);
        if(CheckTaskCache.getTask(missionId) != null) {
            CheckTaskCache.getTask(missionId).setListener(null);
        }
    }

    /**
     * The back arrow closes the screen, and the help link opens FAQActivity.
     */
    @OnClick({R.id.iv_back, R.id.tv_help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_help:
                openActivity(FAQActivity.class, null);
                break;
        }
    }

    private String decodeBase64(String s) {
        // Decodes with Base64.DEFAULT and builds the String with the platform default charset.
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    private void loadPictures(JSONArray array) {
        // A null or empty array keeps the pictures already shown. pictureUrls is the list the
        // adapter was built with, so it is refilled in place and the adapter is then notified.
        if (array != null && array.length() > 0) {
            pictureUrls.clear();

            final int count = array.length();
            for (int i = 0; i < count; i++) {
                String url = array.optString(i);
                pictureUrls.add(url);
            }

            pictureAdapter.notifyDataSetChanged();
        }
    }

    private void setupScrollListener() {
        // Switches the toolbar title to the app name once the name's bottom edge has scrolled to
        // within 4 px below the divider line, or above it. Otherwise the generic title is shown.
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                int[] location1 = new int[2];
                mViewLine.getLocationOnScreen(location);
                mTvName.getLocationOnScreen(location1);

                // Example: a line top of 200, a name top of 150 and a height of 60 give 204 - 210
                // = -6, so the generic title shows. After scrolling 10 px up, 204 - 200 = 4, so
                // the app name shows.
                int tvNameHeight = mTvName.getMeasuredHeight();
                // distance between view line and tvName
                int distance = location[1] + 4 - (location1[1] + tvNameHeight);

                if (distance >= 0) {
                    mTvTitle.setText(mTvName.getText());
                } else {
                    mTvTitle.setText(getString(R.string.txt_mission_detail));
                }
            }
        });
    }

    private void setupRecycler() {
        // pictureUrls is handed to the adapter as its data, so loadPictures changes what the
        // adapter shows.
        pictureUrls = new ArrayList<>();
        pictureAdapter = new MiniPictureAdapter(pictureUrls);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RightSpacingDecoration(6));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(pictureAdapter);
        pictureAdapter.setListener(new MiniPictureAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(int position) {
                // The preview gets a copy, so a later reload does not change the list it was
                // started with.
                ArrayList<String> copy = new ArrayList<>(pictureUrls);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("URL", copy);
                bundle.putInt("POSITION", position);
                Intent intent = new Intent(DetailsActivity.this, PreviewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void showLoading() {
        // One dialog is created lazily and reused. hideLoading dismisses it only while it is
        // showing, so extra hide calls have no effect.
        if(loadingDialog == null) {
            loadingDialog = LoadingDialog2.create(this, "初始化任务");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is handled, and only for the upload request code. An UPLOAD
        // extra of true switches the upload button to reviewing and calls showReviewing on the
        // step layout.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 8848) {
            if (data.getBooleanExtra("UPLOAD", false)) {
                EventReporter.reportEvent(getBaseContext(), "u_task_detail_upload_success");
                if(mTvUpload.getVisibility() != View.VISIBLE) {
                    mTvUpload.setVisibility(View.VISIBLE);
                }
                SpannableString spanStr = new SpannableString("上传截图\n(正在审核)");
                spanStr.setSpan(new RelativeSizeSpan(0.8f), 4, spanStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mTvUpload.setText(spanStr);
                mTvUpload.setTag(BTN_SHOW_WHAT_RETRY_REVIEWING);
                mLayoutStep.showReviewing();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While mPTv shows downloading, the download may have finished while the screen was
        // hidden, so DownloadManager is asked directly. A completed row sets install from its
        // local path, and anything else registers the observer again. When no row is found, the
        // observer stays off. In every other button state, the observer is simply registered
        // again.
        if(mPTv != null && mPTv.getVisibility() == View.VISIBLE
                && (int) mPTv.getTag() == BTN_SHOW_WHAT_DOWNLOADING) {
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (dm != null) {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                Cursor c = null;
                try {
                    c = dm.query(query);
                    if (c != null && c.moveToNext()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // 防止app被kill
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            // 下载完成
                            installPath = Uri.parse(c.getString(c.getColumnIndex(
                                    DownloadManager.COLUMN_LOCAL_URI))).getPath();
                            // 下载完成，立即安装
                            mPTv.setText("立即安装");
                            mPTv.setProgress(1);
                            mPTv.setTag(BTN_SHOW_WHAT_INSTALL);
                        } else { // progress
                            registerDownloadObserver();
                        }
                    }
                } finally {
                    if(c != null) {
                        c.close();
                    }
                }
            }
        } else {
            registerDownloadObserver(); // resume
        }

        // Each resume, including a return from the mission app, checks whether the verification
        // can be submitted.
        checkVerifyProgress();
    }

    /**
     * Runs its guards in order: start time reached, step needs verification, a user mission
     * exists, and the mission is not finished. It then builds or reuses checkTask. A succeeded
     * check with a token submits the step; otherwise the remaining time is shown as a toast.
     */
    private void checkVerifyProgress() {
        if (!isTimeReached()) return;

        if (!isVerifyReady()) return;

        if (!hasUserMission()) return;  // user task 没有请求

        if (isStepDone()) return; // 任务已完成

        if (checkTask == null) {
            checkTask = createCheckTask();
        }
        if(checkTask == null) {
            Logger.log("***", "checkVerifyProgress mCheckTask == null");
            return;
        }

        if(!TextUtils.isEmpty(token) && checkTask.getState() == CheckTask.CheckState.CS_SUCCESS) {
            submitStep();
            return;
        }

        // getRemainingTime() is used as seconds. 125 gives 2 minutes and 5 seconds, 120 shows only
        // the minutes, and 0 shows neither part.
        int remainingMinutes = checkTask.getRemainingTime() / 60;
        int remainingSeconds = checkTask.getRemainingTime() % 60;
        DeviceUtils.showToast(this, "继续体验"
                + (remainingMinutes > 0 ? (remainingMinutes+"分") : "")
                + (remainingSeconds > 0 ? (remainingSeconds+"秒") : "")
                + "就能完成\""
                + missionInfo.getTitle()
                + "\"此阶段任务了",
                Toast.LENGTH_LONG);
    }

    private boolean hasUserMission() {
         // An empty id or "0" means there is no user mission yet.
         return !TextUtils.isEmpty(userMissionId)
                 && !userMissionId.equals("0");
    }

    private boolean isStepDone() {
        // 任务已完成时不需要再次检测
        return missionFinished;
    }

    private void submitStep() {
        showLoading();

        long time = System.currentTimeMillis();
        // The order and separators must match what the server signs. The fields are uid, user key,
        // 1, mission id, step, time in ms and 1, each followed by "&", and the token last. The
        // same time and step are sent as plain parameters.
        String preSign = AppUser.getInstance().getUser().getUid()
                + "&" + AppUser.getInstance().getUser().getSessionId()
                + "&" + 1
                + "&" + missionId
                + "&" + mLayoutStep.getCurrentButtonStatus()[0]
                + "&" + time
                + "&" + 1
                + "&" + token;
        Logger.log("***", "preSign: " + preSign);
        // The MD5 hex of preSign is sent as sign, together with the same time and step it was
        // built from. Changing any of these fields on one side only makes the sign differ from
        // what the server computes.
        String sign = AppUtil.md5Hex(preSign);
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("task_id", missionId);
        requestParams.addParam("um_id", userMissionId);
        requestParams.addParam("step", mLayoutStep.getCurrentButtonStatus()[0] + "");
        requestParams.addParam("status", "1");
        requestParams.addParam("sign", sign);
        requestParams.addParam("time", time + "");

        requestPut("/app/task/submit.php", requestParams,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject object) {
                        hideLoading();
                        onSubmitResult(success, object);
                    }
                });
    }

    /**
     * A network failure, a non-zero code or missing data each end in a toast. Result 1 clears the
     * local step state, fetches the details and the process list again, and shows a completion
     * toast. Other results show the server's info text if there is one.
     */
    private void onSubmitResult(boolean success, JSONObject object) {
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }


        int statusCode = object.optInt("code");
        if (statusCode == 0) {

            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                int result = dataObject.optInt("result");
                // resetState must run before reloadDetails. parseStepInfo only adds to
                // stepInfoMap, and the next check must be built for the new step instead of
                // reusing the old checkTask.
                if (result == 1) {
                    //重置信息
                    resetState();
                    //重新获取数据
                    reloadDetails();
                    // 重新进行状态
                    requestProcess();

                    DeviceUtils.showCenterToast(this,
                            "\"" + missionInfo.getTitle() + "\"此阶段体验任务完成");
                    return;
                }
                String info = dataObject.optString("info");
                if (!TextUtils.isEmpty(info)) {
                    DeviceUtils.showToast(this, info);
                }
                return;
            }
        }
        DeviceUtils.showToast(this, object.optString("desc"));
    }

    private void resetState() {
        stepInfoMap.clear();
        checkTask = null;
    }

    private void reloadDetails() {
        fetchMissionInfo();
    }

    /**
     * Posts without parameters; the response only updates the home badge.
     */
    private void requestProcess() {
        requestPost("/app/task/process.php", null,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject object) {
                        onProcessResult(success, object);
                    }
                });
    }

    /**
     * Sets the home badge from today's entries. Result 2 or an empty list sets it to 0. Otherwise,
     * the first item whose date equals the today literal sets the badge to the length of its data
     * array, or 0 when that array is missing or empty, and the loop stops there. If there is no
     * today item, the badge is left unchanged.
     */
    private void onProcessResult(boolean success, JSONObject object) {

        if (!success) return;

        int statusCode = object.optInt("code");
        if (statusCode != 0) return;

        JSONObject data = object.optJSONObject("data");
        if (data == null) return;

        int result = data.optInt("result");

        if(result == 2) {
            updateMainBadge(0);
            return;
        }

        if (result != 1) return;

        JSONArray stepArray = data.optJSONArray("data");
        if (stepArray == null || stepArray.length() == 0) {
            // 当天没有任务
            updateMainBadge(0);
        }
        if (stepArray == null) return;

        final int stepCount = stepArray.length();
        for(int i = 0; i < stepCount; i++) {
            JSONObject item = stepArray.optJSONObject(i);
            if(item == null) continue;

            String date = item.optString("date");
            if(!"今天".equals(date)) continue;

            JSONArray jsonArray = item.optJSONArray("data");
            if(jsonArray == null || jsonArray.length() == 0) {
                // 任务完成
                updateMainBadge(0);
            }
            if("今天".equals(date) && jsonArray != null) {
                // 重新赋值
                updateMainBadge(jsonArray.length());
            }
            return;
        }
    }
}
