/*
 * Shows one questionnaire task and drives it from start to screenshot review. On create it posts
 * the task and user-task ids from the launching intent to the info endpoint. The response fills
 * the header, the picture strip and the step layout, and then decides whether a failed or done
 * label or the action buttons appear. The start and open buttons both PUT to the task endpoint
 * and, on success, open QueWebActivity with the task URL and the returned ids. The upload button
 * launches UploadActivity, and a successful result marks the step as under review. Int view tags
 * set while rendering are read back by the click listeners to choose what a click does.
 */
package com.dalsalor.offerwall.mission;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.BaseCompatActivity;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.PreviewActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.money.FAQActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.ProgressTextView;
import com.dalsalor.offerwall.widget.RightSpacingDecoration;
import com.dalsalor.offerwall.widget.VerticalLineLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireActivity extends BaseCompatActivity {

    @BindView(R.id.iv_logo) ImageView mIvLogo;
    @BindView(R.id.tv_disable) TextView mTvDisable;

    @BindView(R.id.layout_bar) FrameLayout mLayoutBar;
    @BindView(R.id.tv_name) TextView mTvName;
    @BindView(R.id.tv_title) TextView mTvTitle;
    @BindView(R.id.tv_size) TextView mTvSize;
    @BindView(R.id.tv_tags) TextView mTvTags;
    @BindView(R.id.tv_price) TextView mTvPrice;
    @BindView(R.id.tv_intro) TextView mTvIntro;
    @BindView(R.id.layout_step_intro) VerticalLineLinearLayout mLayoutStep;
    /**
     * Row holding the open and upload buttons; updateActionButtons switches between showing this
     * row and showing mPTv alone.
     */
    @BindView(R.id.layout_btn)
    LinearLayout mLayoutBtn;
    @BindView(R.id.ptv) ProgressTextView mPTv;

    @BindView(R.id.tv_upload) TextView mTvUpload;

    // IMAGES
    private List<String> imageUrls;
    @BindView(R.id.rv) RecyclerView mRecyclerView;
    /**
     * Wraps the imageUrls list itself, so updateImageList edits that list in place and only has to
     * notify the adapter.
     */
    private MiniPictureAdapter imageAdapter;

    @BindView(R.id.tv_open) TextView mTvOpen;

    @BindView(R.id.nest_scroll)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.line) View mViewLine;

    private LoadingDialog2 loadingDialog;
    /**
     * Both ids start from the intent extras and are then overwritten by the info response;
     * userMissionId is replaced again after a successful start. Every task request sends both.
     */
    private String missionId = "";
    private String userMissionId = "";

    /**
     * Created only once the info response succeeds; both web page launches read its URL.
     */
    private MissionDetail missionInfo;

    /**
     * Labels from the response's button_text object. An empty value keeps the current text: the
     * layout's own text for mPTv, and "开始" for the open button.
     */
    private String beginText = "";
    private String progressText = "";
    private String webviewTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "任务详情_问卷";

        initScrollListener();
        // The list and adapter must exist before the info response can reach updateImageList, so
        // both init calls run before the request is sent.
        initRecyclerView();

        loadMissionInfo();
    }

    private void loadMissionInfo() {
        // getStringExtra returns null for an absent extra, which replaces the empty-string
        // defaults.
        missionId = getIntent().getStringExtra("MISSION_ID");
        userMissionId = getIntent().getStringExtra("USER_MISSION_ID");

        RequestParams params = new RequestParams();
        params.addParam("task_id", missionId);
        params.addParam("um_id", userMissionId);

        // The request is asynchronous, and all view updates happen in onMissionInfoLoaded when the
        // callback fires.
        requestPost("/app/task/info.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject json) {
                onMissionInfoLoaded(success, json);
            }
        });
    }

    private void onMissionInfoLoaded(boolean success, JSONObject json) {
        // Stops the late callback from touching views of an activity that is closing.
        if (isFinishing()) return;

        // A successful response with a non-zero code or no data object changes nothing, so the
        // loading layout stays up in that case.
        if (success) {
            if (json.optInt("code") == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {

                    /// task info
                    missionId = data.optString("id");
                    // The server's ids replace the intent values and are used by every later
                    // request.
                    userMissionId = data.optString("um_id");

                    JSONObject buttonText = data.optJSONObject("button_text");
                    if (buttonText != null) {
                        beginText = buttonText.optString("begin_text");
                        progressText = buttonText.optString("progress_text");
                        webviewTitle = buttonText.optString("webview_title");
                    }

                    // Runs before the header fields are read; a null or empty picture array leaves
                    // the current list as it is.
                    updateImageList(data.optJSONArray("picture"));
                    String taskName = data.optString("app_name");
                    String logoUrl = data.optString("app_image");
                    String taskUrl = data.optString("task_url");
                    String size = data.optString("size");
                    String tags = data.optString("task_tags_html");
                    String price = data.optString("price");
                    String missionIntro = data.optString("detail");

                    ImageLoader.loadImageWithPlaceholder(this, logoUrl, mIvLogo);
                    mIvLogo.setTag(taskUrl);
                    mTvName.setText(taskName);
                    mTvSize.setText(size);
                    // task_tags_html is Base64-decoded first, and the decoded text is then parsed
                    // as HTML for the tags view.
                    mTvTags.setText(Html.fromHtml(decodeBase64(tags)));
                    mTvPrice.setText(price);
                    mTvIntro.setText(missionIntro);

                    // mission step info
                    mLayoutStep.setSteps(data.optJSONObject("user_task_info"), data.optJSONArray("step_info"));

                    // mission detail info
                    missionInfo = new MissionDetail();
                    missionInfo.setTitle(taskName);
                    missionInfo.setSize(size);
                    // The url holds task_url, and both web page launches read it back as the URL
                    // extra.
                    missionInfo.setUrl(taskUrl);

                    int level = data.optInt("level");
                    missionInfo.setLevel(level);
                    missionInfo.setCount(data.optInt("count"));
                    missionInfo.setTotalCount(data.optInt("total_count"));
                    missionInfo.setIndex(data.optInt("del"));

                    // PROGRESS TEXT VIEW
                    mPTv.setOnClickListener(onStartClickListener);

                    // OPEN TEXT VIEW
                    mTvOpen.setOnClickListener(onOpenClickListener);

                    mTvUpload.setOnClickListener(onUploadClickListener);

                    // DISABLE TEXT VIEW
                    mTvDisable.setOnClickListener(onDisableClickListener);
                    // Must follow setSteps: updateDisableButton reads the step count, and
                    // updateActionButtons reads the current step from mLayoutStep.
                    updateDisableButton(data.optJSONObject("user_task_info"));

                    // The loading layout is hidden only on this fully successful path.
                    findViewById(R.id.layout_loading).setVisibility(View.GONE);
                }
            }
        } else {
            ((ContentLoadingProgressBar) findViewById(R.id.progressbar))
                    .hide();
            // On a network failure the spinner is hidden and the error layout is shown instead.
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Action Buttons
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * 任务失败 或 任务完成
     */
    private void updateDisableButton(JSONObject userTaskInfo) {
        // Shows one end-state label or falls through to the action buttons. A mission_status of 3
        // always wins. Otherwise the task counts as done only when its step equals the step count
        // and its status is 1: with 3 steps, step 3 and status 1 show "已完成", while step 2 and
        // status 1 go to updateActionButtons. A null userTaskInfo also goes to
        // updateActionButtons.
        if (userTaskInfo != null) {
            // 这个任务一共多少个步骤
            int totalStep = mLayoutStep.getStepCount();

            int currentStep = userTaskInfo.optInt("step"); // 当前步骤
            int missionStatus = userTaskInfo.optInt("mission_status");
            if (missionStatus == 3) { // 任务失败

                mTvDisable.setText("任务失败");
                mTvDisable.setTextColor(Color.parseColor("#f25151"));
                // The fail and done tags select the toast in onDisableClickListener.
                mTvDisable.setTag(DetailsActivity.MISSION_DISABLE_WHAT_FAIL);
                mTvDisable.setVisibility(View.VISIBLE);

                return;
            } else if (currentStep == totalStep && missionStatus == 1) { // 任务完成
                mTvDisable.setText("已完成");
                mTvDisable.setTextColor(Color.parseColor("#16db93"));
                mTvDisable.setTag(DetailsActivity.MISSION_DISABLE_WHAT_DONE);
                mTvDisable.setVisibility(View.VISIBLE);

                return;
            }
        }

        // 其他情况
        updateActionButtons();
    }

    /**
     * 开始 or 打开 or 上传 任务
     */
    private void updateActionButtons() {
        // "开始" is the default label for the open button and is replaced by progressText when the
        // server sends one.
        mTvOpen.setText("开始");
        if (!TextUtils.isEmpty(beginText)) {
            mPTv.setText(beginText);
        }
        if (!TextUtils.isEmpty(progressText)) {
            mTvOpen.setText(progressText);
        }

        // When there is no current step, only the labels above change and button visibility stays
        // as it was.
        JSONObject currentStepInfo = mLayoutStep.getCurrentStepInfo();

        if (currentStepInfo != null) {
            int currentStepCount = currentStepInfo.optInt("step");
            int stepType = currentStepInfo.optInt("step_type");

            // The URL and serialized images are stored as keyed tags on the upload button and
            // passed on as UploadActivity extras.
            String uploadDescUrl = currentStepInfo.optString("upload_desc_url", "");

            // 截图介绍
            String uploadImgDesc = "";
            JSONArray descImages = currentStepInfo.optJSONArray("upload_desc_img");
            if (descImages != null) {
                // The upload_desc_img array is passed on as its JSON text, not as a list.
                uploadImgDesc = descImages.toString();
            }

            // 任务进行
            boolean userStepInfoIsNull = currentStepInfo.isNull("user_task_step_info");

            // Step 1 with a null user_task_step_info means the task has not been started. Only the
            // start button is shown, tagged BTN_SHOW_WHAT_RETRY so that onStartClickListener acts
            // on it.
            if (currentStepCount == 1 && userStepInfoIsNull) { // 显示开始btn

                // Visibility is set only when it differs from the target, and the same pattern is
                // used throughout this method.
                if (mLayoutBtn.getVisibility() != View.GONE) mLayoutBtn.setVisibility(View.GONE);
                if (mPTv.getVisibility() != View.VISIBLE) mPTv.setVisibility(View.VISIBLE);

                mPTv.setTag(DetailsActivity.BTN_SHOW_WHAT_RETRY);
            } else { // 显示打开和上传btn

                if (mPTv.getVisibility() != View.GONE) mPTv.setVisibility(View.GONE);
                if (mLayoutBtn.getVisibility() != View.VISIBLE) mLayoutBtn.setVisibility(View.VISIBLE);

                // Only step type 2 with started user step info can show the upload button; every
                // other case goes to the else branch, which hides it.
                if (stepType == 2 && !userStepInfoIsNull) { // 需要上传截图才能通过
                    JSONObject userStepInfo = currentStepInfo.optJSONObject("user_task_step_info");
                    // start_time is multiplied by 1000 before it is compared with
                    // System.currentTimeMillis in onUploadClick.
                    long stepStartTime = userStepInfo.optLong("start_time");
                    int stepStatus = userStepInfo.optInt("step_status"); // 3失败
                    // A step_status of 2 selects the upload button state from upload_info. A
                    // status of 3 shows the failed label, and any other value leaves the buttons
                    // unchanged.
                    if (stepStatus == 2) {
                        JSONArray uploadInfoArray = userStepInfo.optJSONArray("upload_info");
                        if (uploadInfoArray != null && uploadInfoArray.length() > 0) {
                            // Only the first upload entry decides the state. An entry status other
                            // than 2 or 3 leaves the upload button's text and tags as they were.
                            int uploadStatus = uploadInfoArray.optJSONObject(0).optInt("status");
                            if (uploadStatus == 2) { // 上传完毕 审核中
                                if (mTvUpload.getVisibility() != View.VISIBLE) mTvUpload.setVisibility(View.VISIBLE);

                                SpannableString ss = new SpannableString("上传截图\n(正在审核)");
                                // Index 4 is the newline, so the 0.8 size applies to the newline
                                // and the bracketed part of the 11-character text, leaving the
                                // first four characters full size.
                                ss.setSpan(new RelativeSizeSpan(0.8f), 4, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                mTvUpload.setText(ss);

                                mTvUpload.setTag(DetailsActivity.BTN_SHOW_WHAT_RETRY_REVIEWING);
                                mTvUpload.setTag(R.id.STEP_START_TIME_TAG, stepStartTime);
                                mTvUpload.setTag(R.id.UPLOAD_DESC_URL_TAG, uploadDescUrl);
                                mTvUpload.setTag(R.id.UPLOAD_DESC_IMG_TAG, uploadImgDesc);
                            } else if (uploadStatus == 3) {
                                if (mTvUpload.getVisibility() != View.VISIBLE) mTvUpload.setVisibility(View.VISIBLE);

                                // Re-upload keeps the normal label and the same keyed tags as a
                                // first upload, so onUploadClick handles both states alike.
                                mTvUpload.setText("重新上传");

                                mTvUpload.setTag(DetailsActivity.BTN_SHOW_WHAT_RETRY_REVIEW);
                                mTvUpload.setTag(R.id.STEP_START_TIME_TAG, stepStartTime);
                                mTvUpload.setTag(R.id.UPLOAD_DESC_URL_TAG, uploadDescUrl);
                                mTvUpload.setTag(R.id.UPLOAD_DESC_IMG_TAG, uploadImgDesc);
                            }
                        } else { // 还没有开始上传
                            // With no upload entries, the button offers a first upload.
                            if (mTvUpload.getVisibility() != View.VISIBLE) mTvUpload.setVisibility(View.VISIBLE);

                            mTvUpload.setText("上传截图");

                            mTvUpload.setTag(DetailsActivity.BTN_SHOW_WHAT_UPLOAD);
                            mTvUpload.setTag(R.id.STEP_START_TIME_TAG, stepStartTime);
                            mTvUpload.setTag(R.id.UPLOAD_DESC_URL_TAG, uploadDescUrl);
                            mTvUpload.setTag(R.id.UPLOAD_DESC_IMG_TAG, uploadImgDesc);
                        }
                    } else if (stepStatus == 3) { // 失败
                        // A failed step hides the whole button row and reuses the failed label
                        // that updateDisableButton shows.
                        mLayoutBtn.setVisibility(View.GONE);

                        mTvDisable.setText("任务失败");
                        mTvDisable.setTextColor(Color.parseColor("#f25151"));
                        mTvDisable.setTag(DetailsActivity.MISSION_DISABLE_WHAT_FAIL);
                        mTvDisable.setVisibility(View.VISIBLE);
                    }
                } else // 不需要上传截图
                {
                    // Steps that need no screenshot hide the upload button, leaving only the open
                    // button in the row.
                    if (mTvUpload.getVisibility() == View.VISIBLE) {
                        mTvUpload.setVisibility(View.GONE);
                    }
                    // The disable tag is not one of the values onUploadClick acts on, so a click
                    // does nothing.
                    mTvUpload.setTag(DetailsActivity.BTN_SHOW_WHAT_DISABLE);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Button Click
    //
    ////////////////////////////////////////////////////////////////////////////

    // 开始
    private View.OnClickListener onStartClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ProgressTextView) {
                // The start button is tagged only by updateActionButtons, so a click acts only
                // after that method has rendered the start state.
                int tag = (int) v.getTag();
                if (tag == DetailsActivity.BTN_SHOW_WHAT_RETRY) {
                    // The event is reported only when the click actually starts the task.
                    EventReporter.reportEvent(getBaseContext(), "u_task_detail_start");
                    startTask();
                }
            }
        }
    };

    // 任务失败 和 全部完成
    private View.OnClickListener onDisableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the fail and done tags produce a toast; any other int tag does nothing.
            int tag = (int) v.getTag();
            if (tag == DetailsActivity.MISSION_DISABLE_WHAT_FAIL) {
                DeviceUtils.showToast(QuestionnaireActivity.this, "任务已失败，请接其他任务");
            } else if (tag == DetailsActivity.MISSION_DISABLE_WHAT_DONE) {
                DeviceUtils.showToast(QuestionnaireActivity.this, "任务已全部完成");
            }
        }
    };

    // 打开
    private View.OnClickListener onOpenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click reports the event and sends the request; the loading dialog it shows is
            // the only guard against repeated taps.
            EventReporter.reportEvent(getBaseContext(), "u_task_detail_open");
            openTaskWebPage();
        }
    };

    private View.OnClickListener onUploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every upload click is reported, even when onUploadClick then only shows a toast or
            // does nothing.
            EventReporter.reportEvent(getBaseContext(), "u_task_detail_upload");
            onUploadClick();
        }
    };

    ////////////////////////////////////////////////////////////////////////////
    //
    // Actions
    //
    ////////////////////////////////////////////////////////////////////////////

    private void startTask() {
        // The dialog stays up until onStartTaskResult hides it.
        showLoading();

        RequestParams params = new RequestParams();
        params.addParam("task_id", missionId);
        params.addParam("um_id", userMissionId);
        requestPut("/app/task/task.php", params,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject json) {

                        onStartTaskResult(success, json);
                    }
                });
    }

    private void onStartTaskResult(boolean success, JSONObject json) {
        if (isFinishing())
            return;

        // The dialog is hidden before any branch runs, so each outcome below ends with the dialog
        // gone.
        hideLoading();

        if (success) {
            if (json.optInt("code") == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // A result of 1 alone is not enough; the nested data object must also be
                    // present, or the code falls through to the info toast.
                    boolean startSuccess = data.optInt("result") == 1; // 是否成功

                    if (startSuccess) {
                        JSONObject taskData = data.optJSONObject("data");
                        if (taskData != null) {

                            // The returned um_id replaces the field, so later open and upload
                            // requests send it.
                            userMissionId = taskData.optString("um_id");
                            String actId = taskData.optString("act_id");

                            // Runs before updateActionButtons, which then renders from the step
                            // state that mLayoutStep now reports.
                            mLayoutStep.markStepSubmitted();
                            updateActionButtons();
                            incrementMainBadge();

                            Intent intent = new Intent(this, QueWebActivity.class);
                            intent.putExtra("URL", missionInfo.getUrl());
                            intent.putExtra("TASK_ID", missionId);
                            intent.putExtra("UM_ID", userMissionId);
                            intent.putExtra("ACT_ID", actId);
                            intent.putExtra("WEB_TITLE", webviewTitle);

                            startActivity(intent);

                            return;
                        }
                    }

                    // Reached when the start did not succeed or the nested data was missing; an
                    // empty info shows no toast.
                    String info = data.optString("info");
                    if (!TextUtils.isEmpty(info)) {
                        DeviceUtils.showToast(this, info);
                    }

                    return;
                }
            }

            // A non-zero code or a missing data object shows the server's desc text.
            DeviceUtils.showToast(this, json.optString("desc"));
        } else {
            // The success flag from the request layer is false, so a generic network error text is
            // shown.
            DeviceUtils.showToast(this,
                    getString(R.string.toast_txt_net_error));
        }
    }

    private void incrementMainBadge() {
        // The main screen may not be registered with the application, in which case the badge
        // update is skipped.
        MainActivity activity = AndroidApplication.getInstance().getMainActivity();
        if (activity != null) {
            activity.incrementHotCount();
        }
    }

    private void openTaskWebPage() {
        // Sends the same PUT as startTask, but does not mark the step, refresh the buttons or
        // update the badge.
        showLoading();

        RequestParams params = new RequestParams();
        params.addParam("task_id", missionId);
        params.addParam("um_id", userMissionId);

        requestPut("/app/task/task.php", params,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject json) {
                        if (isFinishing())
                            return;

                        // The dialog is hidden before the success check, so a network failure also
                        // dismisses it.
                        hideLoading();

                        if (!success) {
                            DeviceUtils.showToast(QuestionnaireActivity.this,
                                    getString(R.string.toast_txt_net_error));
                            return;
                        }

                        if (json.optInt("code") == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                // Unlike startTask, a non-empty info toast is shown whatever the
                                // result value.
                                String info = data.optString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    DeviceUtils.showToast(QuestionnaireActivity.this, info);
                                }

                                int result = data.optInt("result");
                                if (result == 1) {
                                    JSONObject taskData = data.optJSONObject("data");
                                    if (taskData != null) {
                                        // This local shadows the field, so the returned um_id
                                        // reaches only the launched page and the activity keeps
                                        // its current userMissionId.
                                        String userMissionId = taskData.optString("um_id");
                                        String actId = taskData.optString("act_id");

                                        Intent intent = new Intent(QuestionnaireActivity.this, QueWebActivity.class);
                                        intent.putExtra("URL", missionInfo.getUrl());
                                        intent.putExtra("TASK_ID", missionId);
                                        intent.putExtra("UM_ID", userMissionId);
                                        intent.putExtra("ACT_ID", actId);
                                        intent.putExtra("WEB_TITLE", webviewTitle);

                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void onUploadClick() {
        // The int tag comes from updateActionButtons or onActivityResult: under review, first
        // upload, re-upload or no upload needed. The cast unboxes it, so a tag must be present
        // before a click reaches here.
        int tag = (int) mTvUpload.getTag();
        // Under review only shows a toast; an upload tag leads to the start-time check and the
        // upload screen; any other tag does nothing.
        if (tag == DetailsActivity.BTN_SHOW_WHAT_RETRY_REVIEWING) { // 正在审核
            DeviceUtils.showToast(this, "图片已上传过，请耐心等待审核");
        } else if (tag == DetailsActivity.BTN_SHOW_WHAT_RETRY_REVIEW
                || tag == DetailsActivity.BTN_SHOW_WHAT_UPLOAD) { // 上传截图 和 重新上传
            // These keyed tags are written together with the upload and re-upload tags, so they
            // are present whenever this branch runs.
            long stepStartedTime = (long) mTvUpload.getTag(R.id.STEP_START_TIME_TAG);
            long now = System.currentTimeMillis();

            // start_time is compared in milliseconds after being scaled by 1000. If the step
            // starts in 30 hours, the toast says "后天", and the method returns without opening the
            // upload screen.
            if (now < stepStartedTime * 1000) { // 未到达步骤执行时间
                DeviceUtils.showToast(this, "该阶段的任务还没到开始时间，请" + formatWaitTime(stepStartedTime * 1000, now) + "再来");
                return;
            }

            // 上传
            Intent i = new Intent(this, UploadActivity.class);
            // Only the first element of the current button status is sent, as a string in the
            // third slot of PARAMS.
            int[] currentBtnStatus = mLayoutStep.getCurrentButtonStatus();
            String[] params = new String[3];
            params[0] = missionId;
            params[1] = userMissionId;
            params[2] = currentBtnStatus[0] + "";

            String uploadDescUrl = (String) mTvUpload.getTag(R.id.UPLOAD_DESC_URL_TAG);
            String uploadDescImg = (String) mTvUpload.getTag(R.id.UPLOAD_DESC_IMG_TAG);

            // URL and IMG carry the description URL and the JSON text of the description images
            // stored by updateActionButtons.
            i.putExtra("PARAMS", params);
            i.putExtra("URL", uploadDescUrl);
            i.putExtra("IMG", uploadDescImg);

            // onActivityResult matches this request code to recognise the upload result.
            startActivityForResult(i, 8848);
        }
    }

    /**
     * Uses whole hours by integer division, so the remainder is dropped. A wait of 24 hours 59
     * minutes gives hours = 24, which is "明天". A wait of 30 hours gives "后天". A wait of 50 hours
     * gives ceil(50 / 24) = 3, so "3天后".
     */
    private String formatWaitTime(long target, long now) {
        long diff = target - now;
        long hours = diff / (1000 * 60 * 60);

        if (hours <= 24) { // 明天
            return "明天";
        } else if (hours <= 48) { // 后天
            return "后天";
        } else { // xx天后
            return ((int) Math.ceil(1.0 * hours / 24)) + "天后";
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_help})
    public void onClick(View view) {
        // ButterKnife routes both the back and help views here: back closes the screen, and help
        // opens the FAQ with no extras.
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_help:
                openActivity(FAQActivity.class, null);
                break;
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused, so repeated calls show the same instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.create(this, "操作中");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Dismissing only a showing dialog makes a call safe when showLoading never ran or the
        // dialog is already gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_mission_details;
    }

    // HELPERS
    private String decodeBase64(String data) {
        // android.util.Base64 throws IllegalArgumentException for input it cannot decode, and the
        // bytes become a String in the platform's default charset.
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    private void updateImageList(JSONArray imageArray) {
        // The list is cleared and refilled in place because the adapter holds this same instance;
        // a null or empty array keeps the previous pictures.
        if (imageArray != null && imageArray.length() > 0) {
            imageUrls.clear();

            int len = imageArray.length();
            for (int i=0; i<len; ++i)
                imageUrls.add(imageArray.optString(i));

            imageAdapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        // The strip is a horizontal, non-reversed list with a right-side spacing decoration on
        // each item.
        imageUrls = new ArrayList<>();
        imageAdapter = new MiniPictureAdapter(imageUrls);
        mRecyclerView.setLayoutManager(new
                LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                false));
        mRecyclerView.addItemDecoration(
                new RightSpacingDecoration(6));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setListener(new MiniPictureAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(int position) {

                // 浏览图片
                ArrayList<String> images = new ArrayList<>(imageUrls);
                // The click hands PreviewActivity a copied ArrayList of every URL plus the clicked
                // position, so later list changes don't reach the preview.
                Bundle args = new Bundle();
                args.putStringArrayList("URL", images);
                args.putInt("POSITION", position);
                Intent intent = new Intent(QuestionnaireActivity.this, PreviewActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        });
    }

    private void initScrollListener() {
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 名称滚过分隔线后在标题栏显示名称
                int[] location1 = new int[2];
                int[] location2 = new int[2];
                mViewLine.getLocationOnScreen(location1);
                mTvName.getLocationOnScreen(location2);
                int height = mTvName.getMeasuredHeight();
                // Compares the line's top plus 4 with the name's bottom, both in screen
                // coordinates. With the line at y = 200 and a name 50 high at y = 150, diff = 204
                // - 200 = 4, so the title shows the name. With the name at y = 160, diff = -6 and
                // the default title returns.
                int diff = location1[1] + 4 - (location2[1] + height);

                if (diff >= 0) {
                    mTvTitle.setText(mTvName.getText());
                } else {
                    mTvTitle.setText(getString(R.string.txt_mission_detail));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs before the early return, so it sees every result.
        super.onActivityResult(requestCode, resultCode, data);

        // A result delivered without an Intent is ignored, even when it is RESULT_OK.
        if (data == null)
            return;
        if (resultCode == RESULT_OK && requestCode == 8848) { // upload
            if (data.getBooleanExtra("UPLOAD", false)) { // 结果
                EventReporter.reportEvent(getBaseContext(), "u_task_detail_upload_success");

                // Only the label and plain tag change here; the keyed tags keep the values that
                // updateActionButtons stored earlier.
                if (mTvUpload.getVisibility() != View.VISIBLE) mTvUpload.setVisibility(View.VISIBLE);

                SpannableString ss = new SpannableString("上传截图\n(正在审核)");
                ss.setSpan(new RelativeSizeSpan(0.8f), 4, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mTvUpload.setText(ss);

                // From now on, a click on the upload button only shows the "already uploaded"
                // toast.
                mTvUpload.setTag(DetailsActivity.BTN_SHOW_WHAT_RETRY_REVIEWING);

                // The step layout is switched to its reviewing state without reloading task info
                // from the server.
                mLayoutStep.showReviewing();
            }
        }
    }

}
