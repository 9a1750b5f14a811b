/*
 * Shows one newbie task and steps the user through it. On start it fetches the task by the ids
 * passed in the intent, fills name, logo, price and the steps layout, then sets the submit
 * button's label and integer tag from the user's step. A tap on submit dispatches on that tag.
 * Step 1 plays the video, and its end listener asks for task status; step 2 asks for status once a
 * mobile number is bound, opening the binding screen first if needed. A good status reply stores
 * um_id and token, submitStep sends the signed step, and a good submit reloads the task, which
 * moves the button on.
 */
package com.dalsalor.offerwall.mission;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.AppUtil;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseCompatActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.account.MobileSecurityActivity;
import com.dalsalor.offerwall.money.FAQActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;
import com.dalsalor.offerwall.video.VideoPlayerLayout;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.NewbieLinearLayout;

import org.json.JSONObject;

public class NewbieActivity extends BaseCompatActivity {

    @BindView(R.id.layout_bar)
    FrameLayout mLayoutBar;     //标题栏
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.nsv)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.iv_logo)
    ImageView mIvLogo;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.line)
    View mViewLine;
    @BindView(R.id.nll)
    NewbieLinearLayout mLayout;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    /**
     * Filled only by a successful status reply; submitStep signs with it, so before such a reply
     * the signature uses the initial value.
     */
    private String token = "";
    /**
     * Seeded from the intent extras in loadTaskInfo, then replaced by the ids the server returns.
     */
    private String missionId = "";      // 任务ID
    private String userMissionId = "";  // 用户任务ID

    /**
     * Created on first use and reused by every request on this screen.
     */
    private LoadingDialog2 loadingDialog;   //加载对话框

    @Override
    public int getLayoutResId() {
        return R.layout.newbie_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "新手任务";
        setupScrollTitle();

        loadTaskInfo();
    }

    /**
     * 获取任务信息
     */
    private void loadTaskInfo() {
        //显示加载中
        boolean isLoading = findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE;
        if (!isLoading) {
            showLoading();
        }
        //获取任务信息
        missionId = getIntent().getStringExtra("MISSION_ID");
        userMissionId = getIntent().getStringExtra("USER_MISSION_ID");
        RequestParams params = new RequestParams();
        params.addParam("task_id", missionId);
        params.addParam("um_id", userMissionId);
        final boolean finalIsLoading = isLoading;
        // The dialog is dismissed before showTaskInfo checks isFinishing, so it never stays open
        // over a closing screen.
        requestPost("/app/task/info.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {
                if (!finalIsLoading) {
                    hideLoading();
                }
                showTaskInfo(isSuccess, result);
            }
        });
    }

    /**
     * 显示任务信息
     *
     * @param isSuccess 是否请求成功
     * @param jObj      数据
     */
    private void showTaskInfo(boolean isSuccess, JSONObject jObj) {
        // A reply that arrives after finish() touches no views.
        if (isFinishing()) {
            return;
        }
        if (isSuccess) {
            // A reply with a non-zero code, or one without data, changes nothing, so the loading
            // layer stays up.
            if (jObj.optInt("code") == 0) {
                JSONObject data = jObj.optJSONObject("data");
                if (data != null) {
                    missionId = data.optString("id");
                    userMissionId = data.optString("um_id");
                    String name = data.optString("app_name");
                    String icon = data.optString("app_image");
                    String price = data.optString("price");
                    //填充数据
                    mIvLogo.setTag(null);
                    ImageLoader.loadImageWithPlaceholder(this, icon, mIvLogo);
                    mTvName.setText(name);
                    mTvPrice.setText(price);
                    //填充有多少步
                    mLayout.setSteps(data.optJSONObject("user_task_info"), data.optJSONArray("step_info"));
                    //隐藏加载UI
                    findViewById(R.id.layout_loading).setVisibility(View.GONE);
                    //刷新完成按钮
                    JSONObject task_info = data.optJSONObject("user_task_info");
                    updateSubmitButton(task_info);
                }
            }
        } else {
            //显示网络错误
            ContentLoadingProgressBar progressBar = findViewById(R.id.progressbar);
            progressBar.hide();
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * 执行操作(填写客户端数据到服务器)
     */
    private void submitStep() {
        //显示加载窗口
        showLoading();
        long time = System.currentTimeMillis();
        // The signature is the MD5 hex of uid, session id, 1, task id, current step, time, the
        // status "1" and the token, joined by "&" in this order; the same time and step go out as
        // params, and any change of order or fields changes the sign.
        String sign_str = AppUser.getInstance().getUser().getUid() + "&"
                + AppUser.getInstance().getUser().getSessionId() + "&"
                + 1 + "&"
                + missionId + "&"
                + mLayout.getCurrentStep() + "&"
                + time + "&"
                + "1" + "&" + token;
        String sign = AppUtil.md5Hex(sign_str);
        RequestParams params = new RequestParams();
        params.addParam("task_id", missionId);
        params.addParam("um_id", userMissionId);
        params.addParam("step", "" + mLayout.getCurrentStep());
        params.addParam("status", "1");
        params.addParam("sign", sign);
        params.addParam("time", "" + time);
        requestPut("/app/task/submit.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {
                hideLoading();
                // The dialog is hidden before the result is handled, so a toast never appears
                // under it.
                onSubmitResult(isSuccess, result);
            }
        });
    }

    /**
     * 显示提交结果
     *
     * @param isSuccess 是否请求成功
     * @param jObj      数据
     */
    private void onSubmitResult(boolean isSuccess, JSONObject jObj) {
        if (!isSuccess) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }
        // A reply with code 0 and result 1 reloads the task, which refreshes the button for the
        // next step. Code 0 with another result shows the server's info text, if any. Any other
        // code, or a missing data object, falls through to the desc toast.
        if (jObj.optInt("code") == 0) {
            JSONObject data = jObj.optJSONObject("data");
            if (data != null) {
                if (data.optInt("result") == 1) {
                    //显示成功
                    loadTaskInfo();
                    // The toast reads the name still on screen, since the reload has only been
                    // requested at this point.
                    DeviceUtils.showCenterToast(this,
                            "\"" + mTvName.getText().toString() + "\"" + "此阶段体验任务完成");
                    return;
                } else {
                    String info = data.optString("info");
                    if (!TextUtils.isEmpty(info)) {
                        DeviceUtils.showToast(this, info);
                    }
                    return;
                }
            }
        }
        //显示错误
        DeviceUtils.showToast(this, jObj.optString("desc"));
    }

    /**
     * 获取任务状态
     */
    private void loadTaskStatus() {
        //显示加载窗口
        showLoading();
        RequestParams params = new RequestParams();
        params.addParam("task_id", missionId);
        params.addParam("um_id", userMissionId);
        // The dialog opened above is dismissed in onTaskStatusResult, after its isFinishing check.
        requestPut("/app/task/task.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {
                onTaskStatusResult(isSuccess, result);
            }
        });
    }

    /**
     * 显示任务状态
     *
     * @param isSuccess 是否成功
     * @param jObj      数据
     */
    private void onTaskStatusResult(boolean isSuccess, JSONObject jObj) {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (!isSuccess) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }
        if (jObj.optInt("code") == 0) {
            JSONObject data = jObj.optJSONObject("data");
            if (data != null) {
                // Only result 1 with a nested data object goes on to submit; it must store um_id
                // and token first, because submitStep reads both. A current step other than 1 or 2
                // stores them and sends nothing.
                if (data.optInt("result") == 1) {
                    JSONObject taskData = data.optJSONObject("data");
                    if (taskData != null) {
                        userMissionId = taskData.optString("um_id");
                        token = taskData.optString("token");
                        //执行操作(填写客户端数据到服务器)
                        if (mLayout.getCurrentStep() == 1) {
                            //提交步奏1
                            submitStep();
                        } else if (mLayout.getCurrentStep() == 2) {
                            //提交步奏2
                            submitStep();
                        }
                        return;
                    }
                }
                // Reached when result is not 1 or nested data is missing; an empty info shows no
                // toast.
                String info = data.optString("info");
                if (!TextUtils.isEmpty(info)) {
                    DeviceUtils.showToast(this, info);
                }
                return;
            }
        }
        //显示错误
        DeviceUtils.showToast(this, jObj.optString("desc"));
    }

    /**
     * 根据任务状态刷新提交按钮
     *
     * @param task_info 任务信息
     */
    private void updateSubmitButton(JSONObject task_info) {
        // 没有任务信息时按第1步(观看视频)处理
        int step = 1;
        if (task_info != null) {
            step = task_info.optInt("step");
            int mission_status = task_info.optInt("mission_status");
            // A finished task overrides any step: tag 20, green background, and no video end
            // listener.
            if (mission_status == 1) {
                // 任务全部完成
                mTvSubmit.setText("已完成");
                mTvSubmit.setTag(20);
                mTvSubmit.setBackgroundColor(Color.parseColor("#16db93"));
                mLayout.setOnPlayEnd(null);
                return;
            }
        }
        // Tag 18 means step 1 and keeps the end listener that starts the status request; tag 19
        // means step 2. Any other step value leaves the label, tag and listener as before.
        if (step == 1) {
            mTvSubmit.setText("观看视频");
            mTvSubmit.setTag(18);
            mLayout.setOnPlayEnd(playEndListener);
        } else if (step == 2) {
            mTvSubmit.setText("绑定手机");
            mTvSubmit.setTag(19);
            mLayout.setOnPlayEnd(null);
        }

    }

    /**
     * When the video ends, a status request starts; a good reply then submits step 1.
     */
    private VideoPlayerLayout.PlayEndListener playEndListener = new VideoPlayerLayout.PlayEndListener() {
        @Override
        public void onEnd() {
            DeviceUtils.showToast(getApplication(), "播放结束");
            loadTaskStatus();
        }
    };

    /**
     * 第1步执行操作
     */
    private void handleSubmitStep1() {
        // Nothing else happens here; the status request comes from playEndListener when the video
        // ends.
        mLayout.playVideo();
    }

    /**
     * 第2步执行操作
     */
    private void handleSubmitStep2() {
        //判断是否绑定过了
        if (AppUser.getInstance().getUser().isMobileBound()) {
            //获取任务状态
            loadTaskStatus();
        } else {
            //绑定手机, 再回来
            startActivityForResult(new Intent(this, MobileSecurityActivity.class), 1110);
        }
    }

    /**
     * 绑定手机返回后
     *
     * @param requestCode 请求值
     * @param resultCode  结果值
     * @param data        携带数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning result, whatever the request or result code; status is
        // requested only if the user's mobile is now bound.
        if (AppUser.getInstance().getUser().isMobileBound()) {
            //获取任务状态
            loadTaskStatus();
        }
    }

    /**
     * 处理操作(辅助函数)
     *
     * @param tag 标签
     */
    private void handleSubmitAction(int tag) {
        // The tags come from updateSubmitButton: 18 is step 1, 19 is step 2, 20 is finished. Any
        // other value is ignored.
        if (tag == 18) {
            handleSubmitStep1();
        } else if (tag == 19) {
            handleSubmitStep2();
        } else if (tag == 20) {
            DeviceUtils.showToast(getApplication(), "任务已全部完成");
        }
    }

    /**
     * 显示加载窗口
     */
    private void showLoading() {
        if (loadingDialog == null) {
            // The message is fixed when the dialog is first created and is reused for every later
            // request.
            loadingDialog = LoadingDialog2.create(this, "初始化任务");
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载窗口
     */
    private void hideLoading() {
        // Nothing happens if no dialog exists or it is not showing, so the callbacks can call this
        // whatever state the screen is in.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 滚动逻辑
     */
    private void setupScrollTitle() {
        //NSV监听滚动事件
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //判断标题显示
                int[] localLine = new int[2];
                int[] localTitle = new int[2];
                mViewLine.getLocationOnScreen(localLine);
                mTvName.getLocationOnScreen(localTitle);
                int h = mTvName.getMeasuredHeight();
                // The header shows the task name when the name label's bottom is no more than 4 px
                // below the line's top. For example, line top 300, name top 250 and height 40 give
                // 304 − 290 = 14 ≥ 0, so the name is shown.
                if (localLine[1] + 4 - (localTitle[1] + h) >= 0) {
                    //叠加显示
                    mTvTitle.setText(mTvName.getText());
                } else {
                    mTvTitle.setText(getString(R.string.txt_mission_newbie));
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_help, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //返回上一页
                finish();
                break;
            case R.id.tv_help:
                //跳转到帮助界面
                openActivity(FAQActivity.class, null);
                break;
            case R.id.tv_submit:
                //按钮提交
                // The tag is unset until a step 1 or 2 or a finished task has been shown.
                if (view.getTag() != null) {
                    handleSubmitAction((int) view.getTag());
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // Only the audio service is taken from the application context; every other
                // service is looked up through the wrapped base context.
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //处理暂停播放气泡
        mLayout.reloadVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //处理暂停播放气泡
        mLayout.releaseVideo();
    }

    @Override
    public void onBackPressed() {
        // While the video is full screen, Back leaves full screen and the activity stays open.
        if (mLayout.handleVideoBackPressed()) {
            //点击Back键,如果当前是全屏播放,回到竖屏显示
            return;
        }
        super.onBackPressed();
    }
}
