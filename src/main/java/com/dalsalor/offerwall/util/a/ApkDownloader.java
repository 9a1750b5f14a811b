/*
 * Queues an app download with the system DownloadManager into a hidden folder on external storage,
 * named after the mission title, and records the download id, package, file path and URL against
 * the list position in the offerwall database. Returns the download id, or -1 when storage is
 * unmounted, the folder cannot be made or queueing fails.
 */
package com.dalsalor.offerwall.util.a;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.mission.MissionDetail;
import com.dalsalor.offerwall.mission.MissionLinks;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.OfferwallDbHelper;

import java.io.File;

/**
 * download apk from network
 */
public class ApkDownloader {

    public static long startDownload(Context context, MissionDetail detail, int position) {
        // Only the application context is used from here on, so no Activity reference is held.
        context = context.getApplicationContext();
        long id = -1;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(detail.getUrl()));
            request.setDescription("下载中...");
            request.setTitle(detail.getTitle());
            String appDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dozhuan/apk";
            File dir = new File(appDirName);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    DeviceUtils.showToast(context, "创建目录失败，下载失败...");
                    return id;
                }
            }
            // The title becomes the file name as given, so two missions with the same title write
            // to the same file.
            final File apkFile = new File(dir, detail.getTitle() + ".apk");
            request.setDestinationUri(Uri.fromFile(apkFile));
            try {
                // If queueing succeeds but saving the record throws, id already holds the real
                // download id and is returned.
                id = dm.enqueue(request);
                Logger.d("DownTaskManager", "start: 开始下载APP了");
                MissionLinks downloadMissionLinks = new MissionLinks();
                downloadMissionLinks.setDownloadId(id + "");
                downloadMissionLinks.setPackageName(detail.getPackageName());
                downloadMissionLinks.setPath(apkFile.getAbsolutePath());
                downloadMissionLinks.setUrl(detail.getUrl());
                OfferwallDbHelper.getInstance().saveDownloadTask(position, downloadMissionLinks);

            } catch (Exception e) {
                DeviceUtils.showToast(context, "下载受限");
            }

        } else {
            DeviceUtils.showToast(context, "SD卡不可用");
        }
        return id;
    }
}
