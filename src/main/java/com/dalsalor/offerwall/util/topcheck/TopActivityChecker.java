/*
 * Polls which activity is in the foreground once a second on a main-thread Handler and passes each
 * relevant foreground component to the current CheckTask. start() launches the daemon service
 * once, attaches the listener and posts MSG_START. The handler then starts two loops that
 * reschedule themselves: MSG_TOP_CHECK refreshes the shared topActivity field through
 * TopActivityHelper, and MSG_PLAY_CHECK reads that field and runs checkMission. stop() clears the
 * flags and drops all pending messages, which ends both loops until the next start(). Static
 * helpers test whether either foreground source works, send the user to the matching settings
 * screen, and resolve the package installer.
 */
package com.dalsalor.offerwall.util.topcheck;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.R;

import java.io.File;

public class TopActivityChecker {
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one handler and
     * one set of loop flags.
     */
    private static TopActivityChecker instance;

    private TopActivityChecker() {
        initHandler();
    }

    public static synchronized TopActivityChecker getInstance() {
        if (instance == null) {
            instance = new TopActivityChecker();
        }
        return instance;
    }

    /**
     * The task goes to the handler as the message object, so it is adopted on the main thread. If
     * a play loop is already running, the MSG_START handler ignores the new task.
     */
    public void start(final Context context, final CheckTask task, CheckTask.CheckTaskListener listener) {
        if (task == null) {
            return;
        }

        // daemonStarted is never cleared, not even by stop(), so the daemon is started at most
        // once per process.
        if (!daemonStarted) {
            DaemonService.startDaemon(context);
            daemonStarted = true;
        }

        task.setListener(listener);

        Message message = handler.obtainMessage(MSG_START, task);
        handler.sendMessage(message);
    }

    private ComponentName topActivity;

    private boolean topCheckStarted;

    /**
     * The label is refreshed even for null, but a null value leaves the last known activity in
     * place.
     */
    public void setTopActivity(ComponentName topActivity) {
        if (topActivityView != null) {
            topActivityView.setText("当前activity:" + (topActivity == null ? "null" : topActivity.getClassName()));
        }
        if (null == topActivity) {
            Logger.debug("***", "setTopActivity null");
            return;
        }

        this.topActivity = topActivity;
    }

    private boolean packageMatched;

    private TextView topActivityView;

    /**
     * daemonStarted and topActivity survive a stop. Only MSG_START clears stopped, so any message
     * handled after this point is ignored.
     */
    public void stop() {
        stopped = true;
        topCheckStarted = false;
        playCheckStarted = false;
        packageMatched = false;
        paused = false;
        checkTask = null;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            Logger.debug("***", "removeCallbacksAndMessages(null)");
        }
    }

    private Handler handler;
    private static final int MSG_START = 0;
    private static final int MSG_TOP_CHECK = 1;
    private static final int MSG_PLAY_CHECK = 2;

    private boolean daemonStarted;

    private CheckTask checkTask;

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug("***", "handleMessage");
                // This runs before the stopped check, so a new start can revive loops that were
                // stopped.
                if (msg.what == MSG_START) {
                    stopped = false;
                }
                if (stopped) {
                    return;
                }
                switch (msg.what) {
                    case MSG_START:
                        // The permission result is only logged. Both loops start anyway, and
                        // getTopActivity simply stays null.
                        if (!isPermissionChecked(AndroidApplication.getInstance())) {
                            Logger.debug("***", "!isPermissionCheckedOk(mContext)");
                        }
                        // These flags stop a repeated start from launching a second copy of a
                        // loop, which would double the polling rate.
                        if (!topCheckStarted) {
                            topCheckStarted = true;
                            sendEmptyMessage(MSG_TOP_CHECK);
                        }
                        if (!playCheckStarted) {
                            if (null != msg.obj) {
                                playCheckStarted = true;
                                checkTask = (CheckTask) msg.obj;
                                sendEmptyMessage(MSG_PLAY_CHECK);
                            }
                        }
                        break;

                    case MSG_TOP_CHECK:
                        checkTopActivity();
                        break;

                    case MSG_PLAY_CHECK:
                        runPlayCheck();
                        break;
                }
            }
        };
    }

    private void checkTopActivity() {
        Logger.debug("***", "topCheck");
        setTopActivity(TopActivityHelper.getTopActivity(AndroidApplication.getInstance()));
        // Reschedules itself every 1000 ms until stop() removes the pending message.
        handler.sendEmptyMessageDelayed(MSG_TOP_CHECK, 1000);
    }

    private void runPlayCheck() {
        Logger.debug("***", "playCheck");
        long begin = System.currentTimeMillis();
        // Reads the value cached by the top-check loop and does not query the system itself.
        checkMission(getTopActivity());
        long delay = computeDelay(begin);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(TopActivityChecker.MSG_PLAY_CHECK, delay);
        }
    }

    private ComponentName getTopActivity() {
        return topActivity;
    }

    /**
     * Keeps play checks about one second apart. A check that took 300 ms gives a delay of 700 ms;
     * one that took 1200 ms gives 0, so the next check runs at once.
     */
    private long computeDelay(long begin) {
        long delay, interval = 1000;
        long frameUsed = System.currentTimeMillis() - begin;
        if (frameUsed > interval) {
            delay = 0;
        } else {
            delay = interval - frameUsed;
        }
        Logger.debug("***", "check frame used: " + frameUsed + ", delay: " + delay);
        return delay;
    }

    private boolean paused;
    private boolean playCheckStarted;
    private boolean stopped;

    /**
     * packageMatched latches true the first time the task's target package is seen in front.
     * Before that, every other app is ignored. After that, any component that is not allowed,
     * including those of other apps, reaches onComponentChanged.
     */
    private void checkMission(ComponentName app) {
        if (paused) {
            return;
        }
        if (app == null) {
            Logger.debug("***", "checkMissionOn: mTopActivity == null");
            return;
        }

        if (!packageMatched) {
            if (!checkTask.getTargetPackage().equals(app.getPackageName())) {
                return;
            } else {
                packageMatched = true;
            }
        }

        if (isWhiteListed(app)) {
            Logger.debug("***", "checkMissionOn isComponentWhiteList" + app);
            return;
        }

        checkTask.onComponentChanged(app);
    }

    /**
     * A null component counts as allowed, so it is never reported.
     */
    private boolean isWhiteListed(ComponentName componentName) {
        if (componentName == null) {
            return true;
        }

        return checkTask.isAllowedPackage(componentName);
    }

    /**
     * True if the usage source currently returns an activity or the accessibility service instance
     * exists.
     */
    public static boolean isPermissionChecked(Context context) {
        return TopActivityHelper.getTopActivity(context) != null
                || TopActivityAccessibilityService.getInstance() != null;
    }

    public static void showPermissionTips(final Context context) {
        Intent action;
        String tip;
        // Usage-access settings are chosen only when the device offers that screen and the app has
        // no recent usage data. In every other case the user is sent to accessibility settings.
        if (TopActivityHelper.hasUsageAccessSettings(context) && !TopActivityHelper.hasRecentUsage(context)) {
            Logger.debug("***", "Settings.ACTION_USAGE_ACCESS_SETTINGS 有开关但是没打开");
            action = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            tip = context.getString(R.string.tips_usage_stats, context.getString(R.string.app_name));
        } else {
            action = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            tip = context.getString(R.string.tips_accessibility, context.getString(R.string.app_name));
        }
        final Intent target = action;
        // The dialog cannot be dismissed with back. The negative button and the cancel listener do
        // nothing.
        new AlertDialog.Builder(context)
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(target);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Resolves the default handler for an install intent that points at a file which does not
     * exist. Only the resolved package name is needed.
     */
    public static String getInstallerPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.fromFile(new File("/no/exist.apk")), "application/vnd.android.package-archive");
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        Logger.debug("***", "installer :" + info);
        // If nothing resolves, falls back to a fixed installer package name chosen by SDK level:
        // below M or from M onward.
        return info == null ? Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? "com.android.packageinstaller" : "com.google.android.packageinstaller" : info.packageName;
    }

}
