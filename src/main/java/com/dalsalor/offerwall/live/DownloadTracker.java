/*
 * Follows one mission's APK from download to install and reports each stage to a DownloadCallback
 * with codes 17 to 20. Construction first registers an install listener. It then reads the saved
 * download record, the DownloadManager row and the APK file, and reports the current stage at
 * once. start() begins a download and registers a content observer; each change is posted to the
 * UI thread, where updateProgress() turns it into progress, completion or a reset. refresh()
 * re-reads the tracked download and re-attaches the observer while it is still going. stop()
 * removes the observer and unregisterListener() removes the install listener, so each undoes one
 * of the two registrations.
 */
package com.dalsalor.offerwall.live;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.mission.MissionDetail;
import com.dalsalor.offerwall.mission.MissionLinks;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.MessageCallback;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.dalsalor.offerwall.util.a.ApkDownloader;
import com.dalsalor.offerwall.util.a.DownloadObserver;

import java.io.File;

public class DownloadTracker {
    private String packageName = "";
    private MissionDetail mission;
    /**
     * Id of the DownloadManager row being followed: -1 until start() sets it or
     * checkDownloadState() adopts a running one. A query on -1 matches no row, so refresh() and
     * updateProgress() then report nothing.
     */
    private long downloadId = -1;
    /**
     * Filled with the finished APK's file path when completion is reported with state 19, and
     * empty before that.
     */
    private String localPath = "";
    private Activity activity;
    private DownloadCallback missionListener;
    /**
     * At most one observer is live at a time; null means none is registered, which
     * registerObserver() checks before creating one.
     */
    private DownloadObserver observer;


    /**
     * Both steps below may call the listener before the constructor returns. packageListener is a
     * field initializer, which Java runs before this body, so it is already non-null when
     * registered.
     */
    public DownloadTracker(Activity activity, MissionDetail mission, DownloadCallback listener) {
        this.activity = activity;
        this.missionListener = listener;
        this.mission = mission;
        this.packageName = mission.getPackageName();

        registerListener();
        checkDownloadState();
    }

    // states passed to the callback: 17 idle, 18 downloading, 19 downloaded, 20 installed
    public interface DownloadCallback {
        void onStateReset(int status);

        void onDownloadComplete(int status, String localPath);

        void onProgress(int status, float progress);

        void onInstalled(int status);
    }

    /**
     * Reports state 18 at zero progress, keeps the id that ApkDownloader returns for later
     * queries, then starts observing. A null mission or listener makes this a no-op. A second call
     * starts another download and overwrites downloadId, while the single existing observer is
     * kept.
     */
    public void start() {
        if (mission == null || missionListener == null) {
            return;
        }
        int uId = AppUser.getInstance().getUser().getId();

        missionListener.onProgress(18, 0);
        downloadId = ApkDownloader.startDownload(activity, mission, uId);
        registerObserver();
    }


    private void registerObserver() {
        if (observer == null) {
            // The observer is built with a null handler, and onChange hops to the UI thread so
            // that updateProgress() and every callback it fires run there.
            observer = new DownloadObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
            Uri uri = Uri.parse("content://downloads/my_downloads");
            // Descendants are included, so changes to any download wake this observer;
            // updateProgress() narrows the query to downloadId.
            activity.getContentResolver().registerContentObserver(uri, true, observer);
        }
    }

    /**
     * Reads the single row for downloadId and maps its status to a callback; for example,
     * 2,500,000 of 10,000,000 bytes while running gives onProgress(18, 0.25). Nothing is reported
     * if the activity is finishing, no DownloadManager is available, or the row is gone.
     */
    private void updateProgress() {
        if (activity.isFinishing()) {
            return;
        }
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor downloadCursor = null;
        try {
            downloadCursor = manager.query(query);
            if (downloadCursor != null && downloadCursor.moveToNext()) {
                int status = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long totalSize = downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloadedSize = downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                Logger.d("*-*-", "updateProgress: download_bytes = " + downloadedSize + " ,total_bytes = " + totalSize + ",status=" + status);

                // No progress report until the first bytes arrive; a failure is reported at once.
                if (downloadedSize == 0 && status != DownloadManager.STATUS_FAILED) {
                    Logger.d("*-*-", "updateProgress: download_bytes equals 0 and no need to refresh UI");
                    return;
                }

                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_PAUSED:
                        //下载暂停的时候 显示下载进度
                        if (missionListener != null) {
                            missionListener.onProgress(18, (float) downloadedSize * 1.0f / totalSize);
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The observer is removed first so that later notifications for the
                        // finished row cannot cause a second completion call.
                        unregisterObserver();
                        String localUrl = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        localPath = Uri.parse(localUrl).getPath();
                        if (missionListener != null) {
                            missionListener.onDownloadComplete(19, localPath);
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // As on open: the failed download is dropped, so the next start() begins fresh.
                        unregisterObserver();
                        OfferwallDbHelper.getInstance().deleteDownloadTask(AppUser.getInstance().getUser().getId(), packageName);
                        manager.remove(downloadId);
                        if (missionListener != null) {
                            missionListener.onStateReset(17);
                        }
                        break;

                }
            }
        } finally {
            // Runs on every path, including the early return for zero bytes.
            if (downloadCursor != null) {
                downloadCursor.close();
            }
        }
    }

    /**
     * Clearing the field lets a later start() or refresh() register a fresh observer.
     */
    private void unregisterObserver() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Registered under the mission's package name; unregisterListener() removes it by the same
     * key.
     */
    private void registerListener() {
        AndroidApplication.getInstance().registerPackageListener(packageName, packageListener);
    }

    /**
     * Each callback ignores other package names and does nothing once the activity is finishing.
     */
    private MessageCallback packageListener = new MessageCallback() {
        @Override
        public void onSuccess(String app) {
            if (activity.isFinishing()) return;
            if (packageName.equals(app)) {
                if (missionListener != null) {
                    missionListener.onInstalled(20);
                }
            }
        }

        @Override
        public void onError(String app) {
            if (activity.isFinishing()) return;
            if (packageName.equals(app)) {
                if (missionListener != null) {
                    missionListener.onStateReset(17);
                }
            }
        }
    };

    /**
     * Decides the starting state in a fixed order. A disabled download service only shows a toast
     * and fires no callback. An installed app wins over any download record, and no saved record
     * means idle (17). With a record, the DownloadManager row for the stored id decides the state;
     * a record with no matching row is deleted and reset to idle.
     */
    private void checkDownloadState() {
        if (!isDownloadManagerEnabled()) {
            DeviceUtils.showToast(activity, "手机的下载服务被禁用，请尝试打开下载服务并重新操作");
            return;
        }

        if (isAppInstalled()) {
            if (missionListener != null) {
                missionListener.onInstalled(20);
            }
            return;
        }

        int uId = AppUser.getInstance().getUser().getId();
        OfferwallDbHelper dbHelper = OfferwallDbHelper.getInstance();
        MissionLinks downloadObj = dbHelper.getDownloadTask(uId, packageName);
        if (downloadObj == null) {
            //这里没有下载记录，那么初始化状体
            if (missionListener != null) {
                missionListener.onStateReset(17);
            }
            return;
        }

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
           /*没有下载器，取消下载*/
            return;
        }
            // The stored id is text; Long.parseLong throws NumberFormatException if it is not a
            // decimal number.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(Long.parseLong(downloadObj.getDownloadId()));
            Cursor cursor = dm.query(query);
            if (cursor != null && cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // This local shadows the field; the field is only updated in the in-progress case.
                long downloadId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        File localFile = new File(downloadObj.getPath());
                        if (!localFile.exists()) {
                            //本地文件不存在，那么删除数据库记录
                            OfferwallDbHelper.getInstance().deleteDownloadTask(uId, downloadObj.getPackageName());
                            if (missionListener != null) {
                                missionListener.onStateReset(17);
                            }
                        } else {
                            // getPackageArchiveInfo returns null when the file cannot be parsed as
                            // a package, and that case is handled as a broken download.
                            PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(localFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            // If the file cannot be deleted, both the file and the record stay,
                            // and no callback fires.
                            if (packageInfo == null) {
                                //non available apk,just delete
                                if (localFile.delete()) {
                                    //if delete apk success, delete downloadTask
                                    OfferwallDbHelper.getInstance().deleteDownloadTask(uId, downloadObj.getPackageName());
                                    if (missionListener != null) {
                                        missionListener.onStateReset(17);
                                    }
                                }
                            } else {
                                // The path comes from the saved record, not from the
                                // DownloadManager row.
                                localPath = downloadObj.getPath();
                                if (missionListener != null) {
                                    missionListener.onDownloadComplete(19, localPath);
                                }
                            }
                        }

                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Same clean-up as a failure seen while observing.
                        OfferwallDbHelper.getInstance().deleteDownloadTask(uId, downloadObj.getPackageName());
                        dm.remove(downloadId);
                        if (missionListener != null) {
                            missionListener.onStateReset(17);
                        }
                        break;
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_PAUSED:
                        long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long downloadedSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Adopting the running download's id lets refresh() find it and attach the
                        // observer; this method attaches none itself.
                        this.downloadId = downloadId;
                        if (missionListener != null) {
                            missionListener.onProgress(18, (float) downloadedSize * 1.0f / totalSize);
                        }
                        break;

                }
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                //下载器中没有记录，则删除数据库中此记录
                OfferwallDbHelper.getInstance().deleteDownloadTask(uId, downloadObj.getPackageName());
                if (missionListener != null) {
                    missionListener.onStateReset(17);
                }
            }
    }

    /**
     * Reads the enabled setting of the system downloads provider. Default and enabled count as on,
     * the three disabled states count as off, and any other value keeps the initial true.
     */
    private boolean isDownloadManagerEnabled() {
        int state;
        state = activity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        boolean isEnabled = true;
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                isEnabled = true;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                isEnabled = true;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                isEnabled = false;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                isEnabled = false;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                isEnabled = false;
                break;
        }

        return isEnabled;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed. Any
     * successful lookup counts as installed, and the returned info is discarded.
     */
    private boolean isAppInstalled() {
        boolean result = false;
        try {

            this.activity.getPackageManager().getPackageInfo(mission.getPackageName(), PackageManager.GET_GIDS);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("*-*-", "appInstallInDevices: can not find the package = " + mission.getPackageName());
        }

        return result;
    }

    /**
     * The install listener stays registered through stop() and is removed only here.
     */
    public void unregisterListener() {
        AndroidApplication.getInstance().unregisterPackageListener(packageName);
    }

    /**
     * Detaches only the download observer; a later refresh() can attach it again.
     */
    public void stop() {
        unregisterObserver();
    }

    /**
     * An installed app wins. A finished tracked download is reported again with its path, and any
     * other status re-attaches the observer. With no row for downloadId, for example -1 before any
     * download, nothing is reported.
     */
    public void refresh() {
        if (isAppInstalled()) {
            if (missionListener != null) {
                missionListener.onInstalled(20);
            }
            return;
        }
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor downloadCursor = null;
            try {
                downloadCursor = dm.query(query);
                if (downloadCursor != null && downloadCursor.moveToNext()) {
                    int status = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String localUrl = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        localPath = Uri.parse(localUrl).getPath();
                        if (missionListener != null) {
                            missionListener.onDownloadComplete(19, localPath);
                        }
                    } else {
                        registerObserver();
                    }
                }
            } finally {
                if (downloadCursor != null) {
                    downloadCursor.close();
                }
            }
        }
    }
}
