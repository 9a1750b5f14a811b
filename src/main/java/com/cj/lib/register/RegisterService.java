/*
 * Drives device registration from a background service through a handler loop on the thread that
 * created the service. onStartCommand collects the server URL, channel and key from the intent,
 * then checkRegister schedules the first heartbeat. On each heartbeat, while the network is up,
 * registration is not done and the saved next-check time has passed, the service reads the stored
 * status. With status 1 it posts the collected device info and sets status 2 on a success reply.
 * With any other status except 2 it fetches and saves a device id and sets status 1. The
 * committing flag keeps one request in flight, and errorCount throttles checks after ten failures.
 */
package com.cj.lib.register;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.register.model.RegisterInfo;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.app.util.DeviceIdFetcher;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.Logger;
import com.cj.lib.register.helper.DeviceInfo;
import com.cj.lib.register.helper.RegisterHelper;

import org.json.JSONObject;

/**
 * @ClassName: RegisterService
 */

public class RegisterService extends Service {
    private Context appContext = null;
    /**
     * Set to null by stopHeartbeat; each post and send checks it first, so nulling it ends the
     * loop.
     */
    private Handler handler = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        committing = false;
        registered = false;
        errorCount = 0;
        createHandler();
        Logger.info("cj", "regService create...");
    }

    @Override
    public void onDestroy() {
        committing = false;
        registered = false;
        errorCount = 0;
        // Removes pending heartbeats and posted callbacks, so nothing runs against this instance
        // after it is destroyed.
        stopHeartbeat();
        super.onDestroy();
        Logger.info("cj", "regService destory...");
    }

    // 渠道id
    private String channelCode;
    /**
     * The key is passed to DeviceIdFetcher as the apiKey argument.
     */
    private String smKey;
    private String serverUrl;

    /**
     * Set from RegisterHelper.isRegistered in checkRegister; once it is true, later start commands
     * only stop the heartbeat.
     */
    private boolean registered = false;
    /**
     * Incremented when an id fetch or commit fails, and reset to 0 on success. When it reaches 10,
     * the next due check sends no request.
     */
    private int errorCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("cj", "regService onStartCommand...");

        // Only empty fields are filled, so the first non-empty extras are kept for the life of
        // this instance.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = intent.getStringExtra("server_url");
        }

        if (TextUtils.isEmpty(channelCode)) {
            channelCode = intent.getStringExtra("cn");
        }

        if (TextUtils.isEmpty(smKey)) {
            smKey = intent.getStringExtra("sm_key");
        }

        if (TextUtils.isEmpty(serverUrl)
                || TextUtils.isEmpty(channelCode)
                || TextUtils.isEmpty(smKey)) {
            Logger.info("***", "isEmpty, mServerUrl: " + serverUrl
                    + ", mCn: " + channelCode
                    + ", mSmKey: " + (TextUtils.isEmpty(smKey) ? smKey : "***"));
            // START_REDELIVER_INTENT makes the system restart a killed service with the last
            // intent, so the extras are available again.
            return START_REDELIVER_INTENT;
        }

        checkRegister();

        return START_REDELIVER_INTENT;
    }

    private void checkRegister() {
        // Runs before the registered check, so stored state from an earlier install is replaced
        // before it is read.
        resetIfReinstalled();

        if (registered) {
            Logger.info("cj", "** regs successed **");
            stopHeartbeat();
            return;
        }

        registered = RegisterHelper.isRegistered(appContext);
        if (null != handler) {
            if (!registered) {
                // The first heartbeat fires after 1 second; the handler then reschedules itself
                // every 5 seconds.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                Logger.info("cj", "** regs successed **");
            }
        } else {
            Logger.info("cj", "** checkRegister Handler null**");
        }
    }

    private void resetIfReinstalled() {
        final RegisterInfo info = RegisterHelper.getOrCreateInfo(appContext);

        if (null == info) {
            return;
        }

        long curLastUpdateTime = AppUtil.getLastUpdateTime(appContext);
        Logger.info("cj", "** resetRegisterStateIfReInstall new lastUpdateTime: "
                + curLastUpdateTime + ", old lastUpdateTime: " + info.getLastUpdateTime());
        // Any difference between the stored last-update time and the package's current one
        // replaces the stored info with a new RegisterInfo.
        if (info.getLastUpdateTime() != curLastUpdateTime) { //如果app被重新安装了
            final RegisterInfo newInfo = new RegisterInfo();
            RegisterHelper.saveInfo(appContext, newInfo);
        }
    }

    /**
     * True while an id fetch or commit is outstanding; handleState returns early while it is set,
     * and the callbacks clear it.
     */
    private boolean committing = false;

    private void stopHeartbeat() {
        if (null != handler) {
            // Passing null removes every pending message and posted runnable on this handler, not
            // just heartbeats.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private void createHandler() {
        if (null == handler) {
            // The no-argument Handler binds to the looper of the thread running onCreate;
            // heartbeats and the runnables posted from DeviceIdFetcher callbacks run there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        Logger.debug("cj", "### handler heart ###  hError: " + errorCount);
                        if (null != handler) {
                            // Clearing the queue first means a heartbeat sent from onStartCommand
                            // and the self-scheduled one collapse into a single pending heartbeat.
                            handler.removeCallbacksAndMessages(null);
                        }

                        // Without a network, the heartbeat just retries in 5 seconds and leaves
                        // the counters and next-check time untouched.
                        if (!RegisterHelper.isNetworkAvailable(appContext)) {
                            if (null != handler) {
                                handler.sendEmptyMessageDelayed(0, 5000);
                            }
                            return;
                        }

                        final RegisterInfo registerInfo = RegisterHelper.getOrCreateInfo(appContext);
                        final long timeMillis = System.currentTimeMillis();

                        if (RegisterHelper.isRegistered(appContext)) {
                            Logger.info("cj", "** regs successed **");
                            stopHeartbeat();
                        } else {
                            boolean isHttpErrorNeedLimited = false;

                            // Example: after ten failures errorCount is 10. The next due check
                            // moves the next-check time one hour ahead, sends no request and
                            // resets errorCount to 0, so requests resume about an hour later.
                            if (errorCount >= 10) {
                                isHttpErrorNeedLimited = true;
                            }

                            Logger.debug("cj", "isHttpErrorNeedLimited : " + isHttpErrorNeedLimited);

                            // check register status
                            if (timeMillis >= registerInfo.getNextCheckTime()) {
                                long nextCheckInterval = isHttpErrorNeedLimited
                                        ? DateUtils.HOUR_IN_MILLIS
                                        : 10000L;

                                // set next check time
                                registerInfo.setNextCheckTime(timeMillis + nextCheckInterval);
                                // The next-check time is saved before any request, so the
                                // 10-second or one-hour gap also holds after the service restarts.
                                RegisterHelper.saveInfo(appContext, registerInfo);

                                if (!isHttpErrorNeedLimited) {
                                    handleState(RegisterHelper.getRegisterStatus(appContext));
                                } else {
                                    errorCount = 0;
                                }
                            }
                        }

                        // The heartbeat always reschedules itself; it stops only when
                        // stopHeartbeat clears the handler.
                        if (null != handler) {
                            handler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                }
            };
        }
    }

    /**
     * 处理状态，更新后台等
     */
    private void handleState(int status) {
        // While a request is in flight the due check is skipped, but the next-check time has
        // already moved ahead, so the status is read again on a later heartbeat.
        if (committing) {
            return;
        }

        switch (status) {
            case 2:
                //当前状态为成功
                Logger.info("cj", "** regs successed **");
                break;
            case 1:
                //当前状态为注册中
                Logger.info("cj", "** regs commit **");
                committing = true;
                DeviceInfo.getInstance(appContext)
                        .sendCollectInfo(appContext, serverUrl, new HttpManager.ResultCallback<JSONObject>() {
                            @Override
                            public void onResult(boolean success, JSONObject jsonObject) {
                                // A failed call, a null body or an empty object "{}" all count as
                                // one error.
                                if (!success || jsonObject == null || jsonObject.toString().equals("{}")) {
                                    errorCount++;
                                    Logger.info("cj", "** regs commit error -->**" + jsonObject);
                                } else {
                                    try {
                                        // The commit is accepted only when code is 0 and
                                        // data.result is 1. A missing key throws, and the catch
                                        // below counts that as an error.
                                        if (jsonObject.getInt("code") == 0
                                                && jsonObject.getJSONObject("data").getInt("result") == 1) {
                                            Logger.info("cj", "** regs commit recv -->**" + jsonObject);
                                            RegisterHelper.setRegisterStatus(appContext, 2);
                                            Logger.info("cj", "** regs commit ok **");
                                            errorCount = 0;
                                        } else {
                                            Logger.info("cj", "** http  result: " + jsonObject.getJSONObject("data").getInt("result"));
                                            errorCount++;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        errorCount++;
                                        Logger.info("cj", "** regs commit error -->**" + jsonObject);
                                    }
                                }

                                committing = false;
                            }
                        });

                break;
            default:
                //当前状态为未注册，需要获取本地数据
                Logger.info("cj", "** regs did data **");
                committing = true;
                // channelCode is passed as the channel and "did" as the message to the id lookup.
                DeviceIdFetcher.getInstance().queryDeviceId(appContext, smKey, this.channelCode, "did",
                        new DeviceIdFetcher.QueryCallback() {
                            @Override
                            public void onSucceeded(final String deviceId) {
                                Logger.info("++++", "onSucceeded");
                                if (null != handler) {
                                    // Posting moves the state changes from the fetcher's worker
                                    // thread onto the handler's thread, where the heartbeat reads
                                    // the same fields.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Drops any other queued id queries before the id is
                                                // saved.
                                                DeviceIdFetcher.getInstance().cancelAll();
                                                DeviceIdHelper.saveDeviceId(appContext, deviceId);

                                                if (!RegisterHelper.isRegistered(appContext)) {
                                                    // Setting status 1 together with the current
                                                    // last-update time sends the next due check to the
                                                    // commit branch.
                                                    RegisterHelper.setRegisterStatusWithTime(appContext,
                                                            1,
                                                            AppUtil.getLastUpdateTime(appContext));
                                                }

                                                errorCount = 0;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                errorCount++;
                                            }

                                            committing = false;
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onException(Throwable tr) {
                                Logger.info("++++", "onException");
                                tr.printStackTrace();

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed lookup counts toward the throttle and frees
                                            // the flag, so a later due check tries again.
                                            errorCount++;
                                            committing = false;
                                        }
                                    });
                                }
                            }
                        });
                break;
        }
    }


}
