/*
 * Downloads an APK from a URL on the IntentService worker thread and saves it under a fixed
 * external-storage folder, named after the app. Progress, failure and completion are shown in
 * notification id 0 and also broadcast, for ProgressReceiver to forward to a listener. The call
 * path is startUpgrade, then onHandleIntent, then download: download deletes the old file, shows
 * the first notification (this sets mNotificationManager for every later update), runs a blocking
 * OkHttp call and hands the body to saveApk. saveApk ends in either notifyInstalled or
 * notifyFailure.
 */
package com.dalsalor.offerwall.util.upgrade;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeIntentService extends IntentService {

    /**
     * The action and extra key must match the strings checked in onHandleIntent, or the intent is
     * silently ignored.
     */
    public static void startUpgrade(Context context, String url) {
        Intent intent = new Intent(context, UpgradeIntentService.class);
        intent.setAction("com.dalsalor.offerwall.util.update.action.UPGRADE");
        intent.putExtra("com.dalsalor.offerwall.util.update.extra.PARAM", url);
        context.startService(intent);
    }

    public UpgradeIntentService() {
        super("UpgradeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or any other action does nothing.
            if ("com.dalsalor.offerwall.util.update.action.UPGRADE".equals(action)) {
                final String url = intent.getStringExtra("com.dalsalor.offerwall.util.update.extra.PARAM");
                handleUpgrade(url);
            }
        }
    }

    private void handleUpgrade(String url) {
        download(url);
        // This is logged only after the blocking download has already finished.
        Logger.info("UpgradeIntentService", "handleActionUpgrade: start download...");
    }

    /**
     * Must call showDownloadNotification before any other notify method, because that call is the
     * only place mNotificationManager is assigned.
     */
    public void download(String url) {
        deleteOldApk();
        showDownloadNotification();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Encoding", "identity")
                .url(url)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                notifyFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // contentLength is -1 when the length is unknown. Such a response is rejected
                // because saveApk divides by it and compares against it.
                if (!response.isSuccessful() || body == null || body.contentLength() == -1) {
                    notifyFailure();
                } else {
                    saveApk(body);
                }
            }
        };
        // The download runs here, on the service's worker thread: the service stops once
        // onHandleIntent returns.
        Call call = client.newCall(request);
        try {
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }

    }

    private void saveApk(ResponseBody body) {
        //注意：当且仅当文件下载完全时，saveSuccess = true
        boolean saveSuccess = false;
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        // 储存下载文件的目录
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        savePath += "/yqz/download";
        String apkName = getString(R.string.app_name) + ".apk";
        // lastProgress is a throttle threshold, not the last value shown.
        int sum = 0, progress, lastProgress = 0;
        long total = body.contentLength();
        try {
            is = body.byteStream();
            File file = new File(savePath, apkName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // The long multiply avoids overflow. For example, 512000 of 1024000 bytes gives
                // 50.
                progress = (int) (sum * 100L / total);
                // The first chunk always notifies and raises lastProgress to 10. After that,
                // progress must exceed lastProgress + 1 before the next notice, so with
                // lastProgress at 10 the values 11 and below are skipped and 12 is shown. Each
                // notice adds only 10, so one big jump can be followed by several notices in a
                // row.
                if (lastProgress != 0 && progress - 1 <= lastProgress) {
                    //距上次通知的进度还不够远时跳过
                    continue;
                }
                lastProgress += 10;
                updateProgressNotification(progress);
                broadcastProgress(progress);
            }
        } catch (Exception e) {
            // The finally block reports the failure, since the sum falls short of the total.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //sum、total 下载总量与服务器上更新的长度一致，确定文件下载成功
            saveSuccess = sum > 0 && sum == total;
            // This also catches a stream that ended early or threw, because sum is then below
            // total.
            if (saveSuccess) {
                notifyInstalled();
            } else {
                notifyFailure();
            }
            Logger.info("UpgradeIntentService", "onResponse: 下载完成了？ " + saveSuccess);
        }
    }

    /**
     * Both are set by showDownloadNotification and reused by every later update.
     */
    private NotificationManager mNotificationManager;
    private Notification notification;

    private void showDownloadNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(this)
                .setTicker("版本更新下载")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在下载中...")
                .setProgress(100, 0, false)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setOngoing(true)
                .build();
        // Every later notify uses id 0 as well, so each update replaces this one.
        mNotificationManager.notify(0, notification);
    }

    private void updateProgressNotification(int progress) {
        notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在下载中...")
                .setProgress(100, progress, false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setOngoing(true)
                .build();
        mNotificationManager.notify(0, notification);
    }

    private void notifyInstalled() {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yqz/download";
        String apkName = getString(R.string.app_name) + ".apk";
        File file = new File(savePath, apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_UPDATE_CURRENT with request code 1 reuses one PendingIntent and refreshes its
        // extras on each completion.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("点击安装")
                .setProgress(0, 0, false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .build();
        mNotificationManager.notify(0, notification);
        broadcastFinish();
    }

    private void notifyFailure() {
        notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("下载失败")
                .setProgress(0, 0, false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setOngoing(false)
                .build();
        mNotificationManager.notify(0, notification);
        broadcastFailure();
    }

    private void deleteOldApk() {
        String apkName = getString(R.string.app_name) + ".apk";
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yqz/download";
        File folder = new File(savePath);
        // Creates the folder when it is missing, so the FileOutputStream in saveApk can create the
        // file. Any previous APK of the same name is then removed before the new download.
        if (folder.exists() || folder.mkdirs()) {
            File oldApk = new File(folder, apkName);
            if (oldApk.exists()) {
                oldApk.delete();
            }
        }
    }

    /**
     * All three broadcasts share one action. EXTRA_KEY names the kind of event, and only progress
     * events carry a value.
     */
    private void broadcastProgress(int progress) {
        Intent intent = new Intent(ACTION_ON_PROGRESS);
        intent.putExtra(EXTRA_KEY, EXTRA_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, progress);
        sendBroadcast(intent);
    }

    private void broadcastFailure() {
        Intent intent = new Intent(ACTION_ON_PROGRESS);
        intent.putExtra(EXTRA_KEY, EXTRA_FAILURE);
        sendBroadcast(intent);
    }

    private void broadcastFinish() {
        Intent intent = new Intent(ACTION_ON_PROGRESS);
        intent.putExtra(EXTRA_KEY, EXTRA_FINISH);
        sendBroadcast(intent);
    }

    private static final String ACTION_ON_PROGRESS = "action_on_progress";
    private static final String EXTRA_KEY = "extra_key";
    private static final String EXTRA_PROGRESS = "extra_progress";
    private static final String EXTRA_FAILURE = "extra_failure";
    private static final String EXTRA_FINISH = "extra_finish";

    /**
     * Drops every broadcast until a listener is set. It then dispatches on EXTRA_KEY and ignores
     * unknown keys. A missing progress value reads as 0.
     */
    public static class ProgressReceiver extends BroadcastReceiver {

        private ProgressListener listener;

        public void setListener(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || listener == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_ON_PROGRESS.equals(action)) {
                String extraKey = intent.getStringExtra(EXTRA_KEY);
                if (EXTRA_PROGRESS.equals(extraKey)) {
                    int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
                    listener.onProgress(progress);
                } else if (EXTRA_FAILURE.equals(extraKey)) {
                    listener.onFailure();
                } else if (EXTRA_FINISH.equals(extraKey)) {
                    listener.onFinish();
                }
            }
        }

        public interface ProgressListener {
            void onProgress(int progress);

            void onFailure();

            void onFinish();
        }
    }
}
