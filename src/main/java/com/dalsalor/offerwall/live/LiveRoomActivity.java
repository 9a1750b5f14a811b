/*
 * Runs a live-stream room screen. onCreate sizes the native video view and reads the room id and
 * CDN type from the launching Intent. It also loads the chat page by POSTing session parameters,
 * reports a reward task and describes a promoted app in a MissionDetail. onResume starts native
 * playback and refreshes the DownloadTracker, and onPause stops both; the livestream callback
 * hides or shows the loading overlay as the connection state changes. DownloadTracker reports back
 * through the four DownloadCallback methods, which update installState and apkPath, and
 * showInstallDialog picks its message and confirm action from that state.
 */
package com.dalsalor.offerwall.live;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.app.util.Logger;
import com.example.liveview.ViEAndroidGLES20;
import com.example.liveview.ViERenderer;
import com.example.liveview.livestream;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.mission.MissionDetail;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.JsBridge;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.dalsalor.offerwall.widget.ConfirmDialog;
import com.dalsalor.offerwall.widget.DownloadDialog;

import java.io.File;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Registers itself as the DownloadCallback of its own DownloadTracker, so install progress lands
 * in installState, apkPath and the open dialog.
 */
public class LiveRoomActivity extends BaseBackActivity implements DownloadTracker.DownloadCallback {

    private ViEAndroidGLES20 renderer = null;
    /**
     * CDN selector handed to the native player; parseIntent fills it from the "cdn" extra, and a
     * value of -1 makes parseIntent close the screen.
     */
    private int cdnType = 0;

    private DownloadTracker installController;

    private MissionDetail missionInfo;
    /**
     * Last state reported by DownloadTracker, read by showInstallDialog as 17 to 20. It starts at
     * 0, which matches no case, so the dialog shows an empty message and its confirm does nothing
     * until a callback sets a state.
     */
    private int installState;

    /**
     * Path of the downloaded package; only onDownloadComplete sets it, and installApk reads it.
     */
    private String apkPath;

    @BindView(R.id.et_live_room_chat_edit_msg)
    EditText mEtMsg;
    @BindView(R.id.rl_live_room_chat_tab)
    RelativeLayout mRlChatTab;
    @BindView(R.id.wv_live_room_chat_list)
    WebView mWvChatRoom;
    @BindView(R.id.ll_progress)
    LinearLayout mLlProgress;
    @BindView(R.id.layout_net_error)
    LinearLayout mLlErrorPage;

    private String roomId;    // 房间Id
    /**
     * Replaced in parseIntent with "app/" plus the roomId extra before startPlayer uses it.
     */
    private String streamPath = "app/71232992"; //拉流地址

    @Override
    public int getLayoutResId() {
        return R.layout.activity_live_room;
    }

    /**
     * parseIntent must fill streamPath and cdnType before onResume starts the player, and
     * missionInfo must exist before the DownloadTracker is built with it. roomId is read last, but
     * only startPlayer and onPause use it, and both run after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("直播间");
        initRenderer();
        parseIntent();
        initWebView();
        reportTask(LiveFragment.rewardTaskId);
        initMission();
        installController = new DownloadTracker(this, missionInfo, this);
        roomId = getIntent().getStringExtra("roomId");
        // Keeps the display on while the stream is watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Describes the promoted app from AppConfig: its download URL, the package name that
     * openInstalledApp and installApk use, and the title shown.
     */
    private void initMission() {
        missionInfo = new MissionDetail();
        missionInfo.setUrl(AppConfig.getInstance().getSpreadAppUrl());
        missionInfo.setPackageName(AppConfig.getInstance().getSpreadAppPackage()); // App的包名
        missionInfo.setTitle(AppConfig.getInstance().getSpreadAppName()); // app显示名称
    }

    /**
     * Back removes the activity through the application's registry, and send pushes the typed text
     * into the chat page. A tap on the error layout reloads the page and clears errorShown, so
     * onPageFinished hides the layout unless the reload fails again.
     */
    @OnClick({R.id.layout_net_error, R.id.btn_live_room_chat_msg_send, R.id.img_act_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_act_back:
                AndroidApplication.getInstance().removeActivity(this);
                break;
            case R.id.btn_live_room_chat_msg_send:
                sendChatMessage();
                break;
            case R.id.layout_net_error:
                loadChatRoom();
                errorShown = false;
                break;
        }
    }

    /**
     * Sizes the video area to a 4:3 box across the screen width: on a 1080-pixel-wide screen,
     * height = 1080 * 3 / 4 = 810. The params come from the rl_live_window container and are
     * applied to the renderer view found in the layout.
     */
    private void initRenderer() {
        renderer = ViERenderer.CreateRenderer(this, true, null);
        renderer = (ViEAndroidGLES20) findViewById(R.id.vie_live_room);
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.rl_live_window);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (ll.getLayoutParams());
        params.height = DeviceUtils.getScreenWidth(getApplicationContext()) * 3 / 4;
        renderer.setLayoutParams(params);
    }

    /**
     * Sets up the chat WebView for a script-driven page and exposes a JsBridge to page scripts
     * under the name "android". It then installs a client that records load failures in errorShown
     * and makes the first load.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        mWvChatRoom.getSettings().setJavaScriptEnabled(true);
        mWvChatRoom.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvChatRoom.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWvChatRoom.getSettings().setDomStorageEnabled(true);
        mWvChatRoom.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Android 5.0以上版本,默认禁止当前https页面加载http请求(mix content)
            mWvChatRoom.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvChatRoom.addJavascriptInterface(new JsBridge(this), "android");
        mWvChatRoom.setWebViewClient(new WebViewClient() {
            // Legacy error callback. On API 23 and above it returns at once because the
            // request-based overload below handles errors there, so each failure is handled once.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                errorShown = true;
                if (mLlErrorPage != null) {
                    mLlErrorPage.setVisibility(View.VISIBLE);
                }
            }

            // Only main-frame failures show the error layout; failed sub-resources such as images
            // or scripts leave it hidden.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    errorShown = true;
                    if (mLlErrorPage != null) {
                        mLlErrorPage.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs after every load, failed ones included, so the error layout's final visibility
            // is settled here from errorShown.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLlErrorPage != null) {
                    mLlErrorPage.setVisibility(errorShown ? View.VISIBLE : View.GONE);
                }
            }
        });

        loadChatRoom();
    }

    //  播放开始时间
    long playCostTime = 0;
    /**
     * startPlayer sets this at each call, and the PLAYING callback measures playCostTime from it.
     */
    Date startTime = null;

    /**
     * Initialises the stream library and registers liveCallback under the room id. A native player
     * is created only while currentPlayerId is negative, so later resumes reuse the same id.
     * startPlay runs only if initNativePlayer succeeds; otherwise an error is logged. The
     * playCostTime set here covers setup alone, and the PLAYING state later replaces it with the
     * time until playback began.
     */
    private void startPlayer() {
        startTime = new Date(System.currentTimeMillis());
        livestream.initv2();
        livestream.setCallback(roomId,liveCallback);
        //初始化拉流设备
        if (currentPlayerId < 0) {
            currentPlayerId = livestream.newNativePlayer(streamPath, cdnType, renderer);
        }

        if (livestream.initNativePlayer(currentPlayerId)) {
            livestream.startPlay(currentPlayerId, streamPath, cdnType, renderer);
        } else {
            Logger.error("LiveActivity", "-----initPlayer--------NG----------------");
        }

        Date endTime = new Date(System.currentTimeMillis());
        playCostTime = endTime.getTime() - startTime.getTime();
    }

    /**
     * Static, so the player id outlives this activity instance; -1 means no native player has been
     * created yet.
     */
    public static int currentPlayerId = -1;

    /**
     * Receives the native player's state changes. View changes are posted through runOnUiThread so
     * they run on the UI thread whatever thread calls back; the text fields only feed the log
     * line.
     */
    livestream.CallBack liveCallback = new livestream.CallBack() {

        String speed = "";
        String fps = "";
        String statusText = "";

        @Override
        public void onLiveStateChange(livestream.State prestate, int speedbyte, int ifps) {
            switch (prestate) {
                case NULL:
                    statusText = "NULL ";
                    break;
                case CONNECTING:
                    statusText = "connecting";
                    speed = "";
                    break;
                // Connected hides the loading overlay; DISCONNECTED below shows it again.
                case CONNECTED:
                    statusText = "connected";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLlProgress.getVisibility() == View.VISIBLE) {
                                mLlProgress.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                // Time from the last startPlayer call to first playback: start at 1000 ms and
                // PLAYING at 1850 ms gives 850.
                case PLAYING:
                    statusText = "playing";
                    Date endTime = new Date(System.currentTimeMillis());
                    playCostTime = endTime.getTime() - startTime.getTime();
                    Logger.error("------LiveView", "-----------------------------------------------------" +
                            "playing cost time in ms:" + playCostTime + "-----------player_id:" + currentPlayerId);
                    break;
                case STOPPING:
                    statusText = "stopping";
                    speed = "";
                    break;
                case DISCONNECTED:
                    statusText = "disconnected";
                    speed = "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLlProgress.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case STOPPED:
                    statusText = "stopped";
                    speed = "";
                    break;
                case INIT_COMPLETE:
                    statusText = "initted";
                    speed = "";
                    break;
                case FREED:
                    statusText = "freed";
                    speed = "";
                    break;
                case STAT_RECONNECT:
                    statusText = "now connecting ...";
                    break;
                case EMPTY_DATA:
                    statusText = "empty  data";
                    break;
                default:
                    statusText = "";
                    speed = "";
                    break;
            }
            // speed and fps are rebuilt here from the callback's arguments on every call. A zero
            // speed logs the bare state; speedbyte 2048 with ifps 25 appends "  ↓: 2048   fps:
            // 25".
            speed = String.format("%d", speedbyte);
            fps = String.format("%d", ifps);
            if (!"0".equals(speed)) {
                statusText += "  ↓: " + speed + "   fps: " + fps;
            }
            Logger.info("LiveRoomActivity", "========" + statusText);
        }

    };


    /**
     * Posts its work through runOnUiThread, so it can be called from any thread. It shows the
     * input bar, focuses the EditText and toggles the soft keyboard. sendChatMessage or a touch
     * outside the field hides them again.
     */
    public void showChatInput() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRlChatTab.setVisibility(View.VISIBLE);
                mEtMsg.setFocusable(true);
                mEtMsg.setFocusableInTouchMode(true);
                mEtMsg.requestFocus();
                //强制弹出软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Dialog from the latest showInstallDialog call; onProgress and onDownloadComplete update it
     * only when it exists.
     */
    private DownloadDialog progressDialog;

    // 安装状态：17 待安装，18 下载中，19 下载完成，20 已安装
    public void showInstallDialog() {
        // Each call builds a new dialog. On confirm, 17 switches the dialog to its started view
        // and starts the download. 18 only closes it, 19 closes it and installs the file at
        // apkPath, and 20 closes it and launches the installed app. Any result other than 1 is
        // ignored.
        String message = "";
        switch (installState) {
            case 17:
                message = "安装APP解锁更多功能";
                break;
            case 18:
                message = "正在下载请耐心等待";
                break;
            case 19:
                message = "下载完成，是否安装？";
                break;
            case 20:
                message = "安装完毕，打开APP？";
                break;
        }

        progressDialog = (DownloadDialog) new DownloadDialog(this).setResultListener(new ConfirmDialog.ResultListener() {
            @Override
            public void onResult(int result) {
                if (result != 1) return;
                switch (installState) {
                    case 17:
                        progressDialog.showStart();
                        installApp();
                        break;
                    case 18:
                        progressDialog.dismiss();
                        break;
                    case 19:
                        progressDialog.dismiss();
                        installApk();
                        break;
                    case 20:
                        progressDialog.dismiss();
                        openInstalledApp();
                        break;
                    default:
                        break;
                }
            }
        }).setMessage(message);

        progressDialog.show();
        // While downloading, the dialog shows its progress view, which onProgress keeps filling;
        // with no network a toast warns first.
        if (installState == 18) {
            AppUtil.NetWorkEnum netWork = AppUtil.getNetworkType(getApplicationContext());
            if (netWork == AppUtil.NetWorkEnum.NETWORK_NONE) {
                DeviceUtils.showToast(this, "当前网络较差，请检查网络");
            }
            progressDialog.showProgress();
        }
    }

    /**
     * The WebView error callbacks set this and a tap on the error layout clears it; onPageFinished
     * reads it to show or hide that layout.
     */
    private boolean errorShown = false;

    /**
     * The parameters go as a POST body to the chat host; the GET-style URL is only written to the
     * log, never loaded.
     */
    private void loadChatRoom() {
        Logger.info("LiveRoomUrl------>", getChatUrl());
        mWvChatRoom.postUrl(getChatUrl(), EncodingUtils.getBytes(buildRequestParams(), "base64"));
        Logger.info("LIveRoomUrlGet--->", getChatUrl() + "get?" + buildRequestParams());
    }

    /**
     * Builds a form string such as uid=5&session_id=abc&anchor_id=42. A missing roomId extra is
     * concatenated as the text "null".
     */
    private String buildRequestParams() {
        String params = "uid=" + AppUser.getInstance().getLiveUid() + "&session_id="
                + AppUser.getInstance().getLiveSession() + "&anchor_id=" + getIntent().getStringExtra("roomId");
        Logger.info("LiveFragment", "uid---->" + AppUser.getInstance().getLiveUid() + "session_id----->"
                + AppUser.getInstance().getLiveSession() + "anchor_id----->" + getIntent().getStringExtra("roomId"));
        return params;
    }

    private String getChatUrl() {
        return AppConfig.getInstance().getLiveChatHost();
    }

    /**
     * Reads the roomId and cdn extras: roomId 42 gives the stream path "app/42", and cdn "-1"
     * triggers the toast and finish(). Integer.parseInt throws NumberFormatException when the cdn
     * extra is missing or not a number.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        streamPath = String.format("app/%s", intent.getStringExtra("roomId"));
        Logger.info("LiveRoomActivity", streamPath);
        cdnType = Integer.parseInt(intent.getStringExtra("cdn"));
        Logger.info("cdn", Integer.parseInt(intent.getStringExtra("cdn")) + "");
        if (TextUtils.isEmpty(streamPath) || cdnType == -1) {
            DeviceUtils.showToast(this, "进入房间失败，请稍后尝试");
            // finish() only schedules the close, so onCreate carries on with the rest of its setup
            // after this returns.
            finish();
        }
    }

    /**
     * JSONObject.quote turns the text into a quoted, escaped JavaScript string literal, so a
     * message containing quotes still reaches sendMsg as one argument. The field is cleared only
     * when a network is present and otherwise kept for a resend. The input bar and keyboard are
     * hidden right away in either case.
     */
    private void sendChatMessage() {
        final String message = mEtMsg.getText().toString();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWvChatRoom.loadUrl("javascript:sendMsg(" + JSONObject.quote(message) + ")");
                AppUtil.NetWorkEnum netWorkEnum = AppUtil.getNetworkType(getApplicationContext());
                if (netWorkEnum != AppUtil.NetWorkEnum.NETWORK_NONE) {
                    mEtMsg.setText("");
                } else {
                    DeviceUtils.showToast(LiveRoomActivity.this, "网络不佳，请检查网络");
                }
            }
        });
        mRlChatTab.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }


    /**
     * On each finger-down with an EditText focused, a touch outside its band hides the keyboard
     * and the chat bar. The event still continues to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideInput(v, ev)) {
                hideKeyboard(v.getWindowToken());
                if (mRlChatTab.getVisibility() == View.VISIBLE) {
                    mRlChatTab.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The hit box spans the view's height but the full display width from its left edge.
     * Comparisons are strict, so a touch on an edge counts as outside: a field at top 1500 with
     * height 120 covers y 1501 to 1619. A null or non-EditText focus returns false, so nothing is
     * hidden.
     */
    private boolean isTouchOutsideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + DeviceUtils.getDisplayWidth(this);
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the token is null.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * PUTs the user's uid, session id and task id to the task notify endpoint with no callback, so
     * the result is not observed here. onCreate sends the reward task id, and openInstalledApp
     * sends the sign task id after a launch.
     */
    private void reportTask(final int taskId) {
        HttpManager.RequestParams params = new HttpManager.RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        params.addParam("taskId", "" + taskId);
        requestPut("/app/girl_task/notify.php", params, null);
    }

    /**
     * Playback restarts on every resume, paired with stopPlay in onPause. The tracker is refreshed
     * so installState is current before the next dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startPlayer();
        renderer.onResume();
        installController.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        renderer.onPause();
        // Stops the player for this room but keeps currentPlayerId, so the next startPlayer reuses
        // it instead of creating another.
        livestream.stopPlay(roomId,currentPlayerId);
        if (installController != null) {
            installController.stop();
        }

    }

    /**
     * Tears down the WebView before the base class runs its own destroy, then unregisters the
     * tracker listener.
     */
    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
        installController.unregisterListener();
    }

    /**
     * Teardown runs only while the WebView still has a parent, and it is detached before being
     * destroyed. Any Throwable from destroy is caught and printed, so onDestroy continues.
     */
    private void releaseWebView() {
        if (mWvChatRoom != null) {
            ViewParent parent = mWvChatRoom.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWvChatRoom);
                mWvChatRoom.stopLoading();
                mWvChatRoom.getSettings().setJavaScriptEnabled(false);
                mWvChatRoom.clearHistory();
                mWvChatRoom.clearView();
                mWvChatRoom.removeAllViews();
                try {
                    mWvChatRoom.destroy();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Each DownloadTracker callback stores the reported state so the next showInstallDialog
     * matches it.
     */
    @Override
    public void onStateReset(int newState) {
        this.installState = newState;
    }

    /**
     * progress is a fraction of 1: 0.375 becomes 37 on the dialog, since the int cast truncates
     * 37.5.
     */
    @Override
    public void onProgress(int newState, float progress) {
        if (progressDialog != null) {
            progressDialog.setProgress((int) (progress * 100));
        }
        this.installState = newState;
    }

    /**
     * Keeps the file path for installApk, which the dialog reaches from state 19.
     */
    @Override
    public void onDownloadComplete(int newState, String apkPath) {
        if (null != progressDialog) {
            progressDialog.notifyFinished();
        }
        this.installState = newState;
        this.apkPath = apkPath;
    }

    @Override
    public void onInstalled(int newState) {
        this.installState = newState;
    }


    // 开始下载App
    private void installApp() {
        // installApk also calls this to fetch a fresh copy after dropping a bad or missing file.
        installController.start();
    }

    /**
     * 打开已安装的App
     */
    private void openInstalledApp() {
        // 判断APP是否安装
        try {
            // Throws NameNotFoundException when the package is absent; the catch below only logs
            // it, and no task is reported.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(missionInfo.getPackageName(), PackageManager.GET_ACTIVITIES);
            String pkgName = packageInfo.packageName;
            // The app's own launcher entry, the exported activity a launcher starts
            Intent launcher = getPackageManager().getLaunchIntentForPackage(pkgName);
            // Without a launcher entry nothing is started and no task is reported.
            if (launcher == null) return;
            String startActivityName = launcher.getComponent().getClassName();
            // 设置ComponentName
            ComponentName componentName = new ComponentName(pkgName, startActivityName);
            // 启动APP
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // NEW_TASK starts the other app in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // 启动APP后通知服务器
            reportTask(LiveFragment.signTaskId);
            Logger.debug("*-*-", "openApp: Click Open App Button And Notify Server");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("*-*-", "appInstallInDevices: can not find the package = " + missionInfo.getPackageName());
        }
    }

    /**
     * If the file is missing, or getPackageArchiveInfo cannot parse it and it is deleted, the
     * download record for this uid and package is removed and a new download starts. An unparsable
     * file that cannot be deleted leads to no action. A parsable file is handed to
     * DeviceUtils.installApk.
     */
    private void installApk() {
        int uid = AppUser.getInstance().getUser().getUid();
        String appPkg = missionInfo.getPackageName();
        File apkFile = new File(apkPath);
        // 安装包存在
        if (apkFile.exists()) {
            // 解析安装包PackageInfo，返回null则为安装包已损坏
            PackageInfo pkgInfo = getPackageManager().getPackageArchiveInfo(
                    apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (null == pkgInfo) {
                // 损坏则删除安装包，开始下载
                if (apkFile.delete()) {
                    Logger.debug("*-*-", "installApp: 安装包已损坏，正在重新下载");
                    DeviceUtils.showToast(this, "安装包已损坏，正在重新下载");
                    OfferwallDbHelper.getInstance().deleteDownloadTask(uid, appPkg);
                    installApp();
                }
            } else {
                Logger.debug("*-*-", "installApp: 安装APP");
                DeviceUtils.installApk(this, apkFile);
            }
        } else {
            Logger.debug("*-*-", "installApp: 安装包不存在，正在重新下载");
            DeviceUtils.showToast(this, "安装包不存在，正在重新下载");
            OfferwallDbHelper.getInstance().deleteDownloadTask(uid, appPkg);
            installApp();
        }
    }
}
