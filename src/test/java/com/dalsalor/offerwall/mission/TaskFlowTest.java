/*
 * Runs task flows through the details, upload, questionnaire and newbie screens against the served
 * backend. Robolectric shadows and small helpers play the platform's parts: usage events, the
 * download manager, the package installer, the media store and activity results. Tests sign in
 * through launch and act through tap, pull and direct clicks. They then check button text, toasts,
 * started intents and the server's task record, read through info. Timed checks advance the main
 * looper's clock with idleFor. MissionListTest reuses launch, tap, pull and field.
 */
package com.dalsalor.offerwall.mission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.PreviewActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.User;
import com.dalsalor.offerwall.money.FAQActivity;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.dalsalor.offerwall.video.VideoPlayerLayout;
import com.dalsalor.offerwall.widget.SingleActionDialog;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task details, upload, questionnaire and newbie task, with the platform's parts played here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class TaskFlowTest {

    @Test
    public void detailsTakesDownloadsInstallsOpensChecksTheForegroundTimeAndSubmitsTheStep() throws Exception {
        Host host = launch("13900000602");
        // Records the app itself in front before the task starts, so the usage history has an
        // entry for it.
        foreground(app().getPackageName(), MainActivity.class.getName());
        tap(host.top(), "天天记账");
        host.run(1500);
        TextView button = host.top().findViewById(R.id.ptv);
        assertEquals("开始赚钱", button.getText().toString());
        button.performClick();
        host.run(1500);
        // The download has only been queued; nothing completes until completeDownload plays the
        // download manager's part.
        assertEquals("下载中...", button.getText().toString());
        // The app's database row for this task and package holds the download id and, afterwards,
        // the saved path.
        MissionLinks record = OfferwallDbHelper.getInstance().getDownloadTask(90602, "com.example.ttjz");
        File apk = completeDownload(Long.parseLong(record.getDownloadId()));
        host.run(300);
        // The change notified by completeDownload moves the button on to install.
        assertEquals("立即安装", button.getText().toString());
        assertEquals(apk.getPath(), record.getPath());
        button.performClick();
        // The install tap starts a view intent on the downloaded file, taken here before the host
        // runs it.
        assertEquals(Uri.fromFile(apk), next().getData());
        // With the broadcast, the app's PACKAGE_ADDED receiver learns of the install and opens the
        // task app, started next.
        install(apk, true);
        assertEquals("com.example.ttjz", next().getComponent().getPackageName());
        stayInTheTaskAppUntilTheStepIsDone(host);
    }

    @Test
    public void leavingTheTaskAppEarlyFailsTheCheckAndNothingIsSubmitted() throws Exception {
        Host host = takenInstalledTask("13900000603");
        Activity details = host.top();
        // A task that is installed and taken shows the open button row in place of the single
        // button.
        assertEquals(View.GONE, details.findViewById(R.id.ptv).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_btn).getVisibility());
        details.findViewById(R.id.tv_open).performClick();
        assertEquals("com.example.ttjz", next().getComponent().getPackageName());
        foreground("com.example.ttjz", "com.example.ttjz.MainActivity");
        host.run(1000);
        // 30 s in the task app, then 5 s with the launcher in front, which is well short of the
        // 3-minute step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        foreground("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The check runs when the details screen resumes.
        host.resumeTop().run(1000);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast gives the remaining time, starting at 2 minutes: the step's 3 minutes less the
        // 30 s or more already spent.
        assertTrue(toast, toast.startsWith("继续体验2分") && toast.endsWith("就能完成\"天天记账\"此阶段任务了"));
        // Step is still 1 on the server, so nothing was submitted.
        assertEquals(1, info("101").getJSONObject("user_task_info").getInt("step"));
    }

    /** An app on the task's verify white list may come to the front without failing the check. */
    @Test
    public void anAppOnTheTasksWhiteListInFrontKeepsTheCheckGoing() throws Exception {
        Host host = takenInstalledTask("13900001800");
        host.top().findViewById(R.id.tv_open).performClick();
        assertEquals("com.example.ttjz", next().getComponent().getPackageName());
        foreground("com.example.ttjz", "com.example.ttjz.MainActivity");
        host.run(1000);
        // The installer is in front in between; the step still completes below.
        foreground("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        host.run(1000);
        stayInTheTaskAppUntilTheStepIsDone(host);
    }

    @Test
    public void detailsButtonFollowsTheTaskStateAndHelpAndPicturesOpenTheirScreens() throws Exception {
        // Task 101 with no user task, opened before the app's usage access is arranged.
        Host host = launch("13900000607").start(details("101", "")).run(1500);
        Activity details = host.top();
        details.findViewById(R.id.ptv).performClick();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        // The start button asks for access first; the message is the tips string formatted with
        // the app name.
        assertEquals(details.getString(R.string.tips_accessibility, details.getString(R.string.app_name)), shadowOf(tips).getMessage());
        assertEquals("", info("101").getString("um_id"));
        tap(details, "帮助");
        host.run(500);
        assertEquals(FAQActivity.class, host.top().getClass());
        host.top().finish();
        RecyclerView pictures = details.findViewById(R.id.rv);
        // RecyclerView creates its view holders only in layout, so
        // findViewHolderForAdapterPosition would return null without this.
        layout(details.getWindow().getDecorView());
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.run(500);
        assertEquals(PreviewActivity.class, host.top().getClass());
        // The preview gets the full list of 2 picture URLs, not just the tapped one.
        assertEquals(2, host.top().getIntent().getStringArrayListExtra("URL").size());
        host.top().finish();

        // Records the app in front again, ahead of the next details screen.
        foreground(app().getPackageName(), MainActivity.class.getName());
        host.start(details("103", "")).run(1500);
        host.top().findViewById(R.id.ptv).performClick();
        host.run(1000);
        assertEquals("任务已被抢光，请选择其他任务", ShadowToast.getTextOfLatestToast());
        // When the task has run out, the button keeps its start text.
        assertEquals("开始赚钱", ((TextView) host.top().findViewById(R.id.ptv)).getText().toString());

        // A different user, with a finished user task, opens a disabled button.
        host.signIn("13900000601", "123456").start(details("101", "906011")).run(1500);
        TextView done = host.top().findViewById(R.id.tv_disable);
        assertEquals("已完成", done.getText().toString());
        done.performClick();
        assertEquals("任务已全部完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSendsThePickedScreenshotAndTheDetailsShowTheReview() throws Exception {
        Host host = launch("13900000604");
        // Installed without the broadcast, so the app is present but no receiver runs.
        install(fetch("/files/app/kkxs.apk"), false);
        host.start(details("102", "906041")).run(1500);
        Activity details = host.top();
        TextView upload = details.findViewById(R.id.tv_upload);
        assertEquals("上传截图", upload.getText().toString());
        upload.performClick();
        host.run(1000);
        Activity screen = host.top();
        // PARAMS carries the task id, the user task id and a third value that the test compares as
        // given.
        assertArrayEquals(new String[]{"102", "906041", "1"}, screen.getIntent().getStringArrayExtra("PARAMS"));
        RecyclerView grid = screen.findViewById(R.id.rv);
        layout(screen.getWindow().getDecorView());
        // Tile 0 is the add tile while the grid holds no picture.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_plus).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Must be set before the provider is queried; the file is served at 360 by 640.
        Gallery.path = fetch("/files/pic/shot.png?w=360&h=640").getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Delivers the chooser's result by hand with a media URI; Gallery answers any URI with the
        // one path.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Two items: the picked picture plus the add tile.
        assertEquals(2, grid.getAdapter().getItemCount());
        layout(screen.getWindow().getDecorView());
        ImageView tile = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv);
        // The image loads asynchronously, so the test waits up to 6000 for a drawable.
        host.runUntil(6000, () -> tile.getDrawable() != null);
        assertNotNull(tile.getDrawable());
        screen.findViewById(R.id.tv_submit).performClick();
        // Polls up to 20 × 500 = 10000 for the success dialog.
        for (int k = 0; k < 20 && !(ShadowDialog.getLatestDialog() instanceof SingleActionDialog); k++) host.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(host.screen() + dialog, dialog instanceof SingleActionDialog);
        assertEquals("上传截图成功，请耐心等待审核", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not hand the upload screen's result to the details screen, so the test
        // delivers it with the same request intent.
        shadowOf(details).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        host.run(500);
        assertEquals("上传截图\n(正在审核)", upload.getText().toString());
        JSONObject review = info("102").getJSONArray("step_info").getJSONObject(0).getJSONObject("user_task_step_info")
                .getJSONArray("upload_info").getJSONObject(0);
        // The server now lists one upload for the step, in status 2.
        assertEquals(2, review.getInt("status"));
        assertEquals(1, review.getInt("count"));
    }

    @Test
    public void uploadWithoutAPictureIsRefusedOnTheScreen() throws Exception {
        Host host = launch("13900000607").start(new Intent(app(), UploadActivity.class)
                .putExtra("PARAMS", new String[]{"102", "", "1"}).putExtra("URL", "").putExtra("IMG", "[]")).run(500);
        host.top().findViewById(R.id.tv_submit).performClick();
        host.run(500);
        assertEquals("请选择需要上传的截图", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(host.top().isFinishing());
    }

    @Test
    public void questionnaireOpensItsPageAndEachLinkIsReported() throws Exception {
        Host host = launch("13900000605");
        tap(host.top(), "问卷");
        host.run(1500);
        tap(host.top(), "消费习惯问卷");
        host.run(1500);
        // host.screen() serves as the message, to show the screen's text when the labels are
        // missing.
        assertTrue(host.screen(), host.screen().contains("完成问卷") && host.screen().contains("上传提交成功截图"));
        TextView start = host.top().findViewById(R.id.ptv);
        assertEquals("开始答题", start.getText().toString());
        start.performClick();
        host.run(1500);
        assertEquals(QueWebActivity.class, host.top().getClass());
        WebView web = host.top().findViewById(R.id.pwv);
        // Robolectric's WebView loads nothing, so the test fetches each page itself, starting from
        // the last URL given to the view.
        String url = shadowOf(web).getLastLoadedUrl();
        for (int k = 0; k < 3; k++) {
            // Takes the first single-quoted href on the page as the next link.
            Matcher link = Pattern.compile("href='([^']+)'").matcher(read(url));
            assertTrue(url, link.find());
            url = link.group(1);
            // Passes the link to the app's WebViewClient as a real WebView would; false means the
            // view loads it itself.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            host.run(500);
        }
        // After 3 hops the chain ends at the done page.
        assertTrue(url, url.contains("/pages/done.html"));
        // Reporting the links moved the server's step to 2.
        assertEquals(2, info("201").getJSONObject("user_task_info").getInt("step"));

        host.top().finish();
        host.run(500);
        TextView open = host.top().findViewById(R.id.tv_open);
        assertTrue(open.isShown());
        // Server unreachable only for this tap.
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        open.performClick();
        host.run(1000);
        System.setProperty("offerwall.server", Host.server.baseUrl());
        // The failed request ends in the network error toast.
        assertEquals(app().getString(R.string.toast_txt_net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newbieButtonTagLeadsEachStepAndAdvancesAfterEachReload() throws Exception {
        Host host = launch("13900000606");
        tap(host.top(), "新手任务");
        host.run(1500);
        TextView submit = host.top().findViewById(R.id.tv_submit);
        assertEquals("观看视频", submit.getText().toString());
        // The button's tag is the value the app set for the current step, compared as given.
        assertEquals(18, submit.getTag());
        submit.performClick();
        host.run(300);
        // Fires the VideoView's completion listener as if playback had ended; no player exists,
        // hence null.
        shadowOf(find(host.top().getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        host.run(2000);
        // The page reloads after the step and the button moves on to the next step's text and tag.
        assertEquals("绑定手机", submit.getText().toString());
        assertEquals(19, submit.getTag());
        submit.performClick();
        host.run(2000);
        assertEquals("已完成", submit.getText().toString());
        submit.performClick();
        assertEquals("任务已全部完成", ShadowToast.getTextOfLatestToast());
        // mission_status 1 on the server once both steps are done.
        assertEquals(1, info("301").getJSONObject("user_task_info").getInt("mission_status"));
    }

    @Test
    public void newbieVideoPlaysAfterItsViewIsTakenOutAndPutBack() throws Exception {
        Host host = launch("13900000607");
        tap(host.top(), "新手任务");
        host.run(1500);
        VideoPlayerLayout video = find(host.top().getWindow().getDecorView(), VideoPlayerLayout.class);
        ViewGroup step = (ViewGroup) video.getParent();
        // Removing and re-adding the player detaches and reattaches it, as a recycled view would
        // be.
        step.removeView(video);
        step.addView(video);
        host.top().findViewById(R.id.tv_submit).performClick();
        host.run(300);
        // The submit tap still puts a VideoView inside the reattached player.
        assertTrue(find(video, VideoView.class) != null);
    }

    /** The picture library's part: the row of the picked image, with the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test can set it before the provider, created by Robolectric, is
         * queried.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and all query arguments: every query returns one row whose DATA column
         * is path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Read-only provider: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Signs in and launches the app on a device with mounted storage and the system's download
     * provider.
     */
    static Host launch(String phone) throws Exception {
        // External storage is mounted so that downloads and the saved id have somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Installs the download provider's package, so lookups of it find it present.
        shadowOf(app().getPackageManager()).installPackage(downloads);
        // The 5000 run lets the main screen's first requests finish before tests tap rows.
        return new Host().signIn(phone, "123456").launch().run(5000);
    }

    /** The platform records an activity coming to the front (what usage access lets the app read). */
    /** Task 101's details with its app already installed, taken by the user: the open button shows. */
    static Host takenInstalledTask(String phone) throws Exception {
        Host host = launch(phone);
        // Installed without the broadcast, so no receiver opens the app.
        install(fetch("/files/app/ttjz.apk"), false);
        foreground(app().getPackageName(), MainActivity.class.getName());
        host.start(details("101", "")).run(1500);
        // The start tap takes the task; the extra run lets the screen turn to the open button.
        host.top().findViewById(R.id.ptv).performClick();
        return host.run(1500);
    }

    /** The task app stays in front for the step's 3 minutes: the check passes and the step is submitted. */
    static void stayInTheTaskAppUntilTheStepIsDone(Host host) throws Exception {
        foreground("com.example.ttjz", "com.example.ttjz.MainActivity");
        host.run(1000);
        // 181 s, one second past the 3-minute step, so the check passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        // Resuming the details screen triggers the check and the submission.
        host.resumeTop().run(1500);
        assertEquals("\"天天记账\"此阶段体验任务完成", ShadowToast.getTextOfLatestToast());
        assertEquals(2, info("101").getJSONObject("user_task_info").getInt("step"));
    }

    static void foreground(String pkg, String cls) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Stamped one millisecond before now, so that the event lies before the current time when
        // the app reads its usage events.
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(System.currentTimeMillis() - 1).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** The download manager's part: the served bytes written to the request's file, then the change notified. */
    static File completeDownload(long id) throws Exception {
        // The shadow keeps each enqueued request by id; the request's state is extracted to read
        // its URI and destination.
        DownloadManager.Request request = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        ShadowDownloadManager.ShadowRequest state = Shadow.extract(request);
        File file = new File(state.getDestination().getPath());
        byte[] bytes;
        // Fetches the request's own URL, so the file holds exactly what the server serves.
        try (InputStream in = new URL(state.getUri().toString()).openStream()) {
            bytes = in.readAllBytes();
        }
        Files.write(file.toPath(), bytes);
        state.setTotalSize(bytes.length);
        state.setBytesSoFar(bytes.length);
        // Size, progress and status are set before the notify, so observers read a finished
        // download.
        state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Observers registered on the download's content URI are told of the change.
        app().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        return file;
    }

    /**
     * The installer's part: the package added to the package manager and, when asked, PACKAGE_ADDED
     * delivered to the manifest's receiver (Robolectric's manifest receivers keep no data scheme, so
     * a broadcast with package data would reach none).
     */
    static void install(File apk, boolean broadcast) throws Exception {
        PackageManager pm = app().getPackageManager();
        // The archive's first activity is taken as its launcher.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        ComponentName launcher = new ComponentName(info.packageName, info.activities[0].name);
        // The package is installed without activities; the launcher is registered on its own
        // below.
        info.activities = null;
        shadowOf(pm).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(launcher);
        // A MAIN/LAUNCHER filter on that activity lets launch-intent lookups for the package
        // resolve to it.
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName));
        // With broadcast false the loop runs over an empty list, so no receiver is called.
        for (BroadcastReceiver receiver : broadcast ? shadowOf(app()).getReceiversForIntent(added) : new ArrayList<BroadcastReceiver>()) {
            receiver.onReceive(app(), added);
        }
    }

    /** The next activity the app started, taken before the host would start it. */
    static Intent next() {
        // Pops from the queue: each call returns the next started intent, or null when none is
        // left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The details screen as the lists start it. */
    static Intent details(String task, String userTask) {
        // Both extras are always set, even when the user task is empty.
        return new Intent(app(), DetailsActivity.class).putExtra("MISSION_ID", task).putExtra("USER_MISSION_ID", userTask);
    }

    /** The task as the server has it for the signed-in user. */
    static JSONObject info(String task) throws Exception {
        User u = AppUser.getInstance().getUser();
        // Needs a signed-in user for the uid and session id; returns the data object of the
        // server's reply.
        return new JSONObject(read(Host.server.baseUrl() + "/app/task/info.php?uid=" + u.getUid() + "&session_id=" + u.getSessionId()
                + "&task_id=" + task)).getJSONObject("data");
    }

    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body as UTF-8.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static File fetch(String path) throws Exception {
        // The suffix is the last dot plus its next 3 characters: "/files/pic/shot.png?w=360&h=640"
        // gives ".png" and "/files/app/ttjz.apk" gives ".apk". A path with fewer than 3 characters
        // after its last dot throws StringIndexOutOfBoundsException.
        File file = File.createTempFile("served", path.substring(path.lastIndexOf('.'), path.lastIndexOf('.') + 4));
        try (InputStream in = new URL(Host.server.baseUrl() + path).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    static void layout(View root) {
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        // Measures exactly at screen size and lays out at the origin, so lists create their rows
        // and sizes are current before searches and gestures.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** Taps the shown text (or the row or tab holding it), as the user does. */
    static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Lays out first, so that rows of lists show up in the search.
        layout(root);
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View view, String text) {
        // isShown also checks ancestors, so text on hidden tabs and pages is never matched.
        if (!view.isShown()) return null;
        // Needs a full, exact text match; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Unlike the text search, visibility is not checked, so hidden views are found too.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Pulls the list down (refresh) or, scrolled to its end, up (load more). */
    static void pull(View refresh, boolean down) {
        RecyclerView list = refresh.findViewById(R.id.recycler);
        layout(refresh.getRootView());
        if (!down && list.getAdapter().getItemCount() > 0) {
            // For load-more the list is first scrolled to its last row and laid out again, so it
            // reads as at its end.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            layout(refresh.getRootView());
        }
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f, sign = down ? 1 : -1;
        // The first move goes one pixel past the touch slop, so the layout claims the drag; the
        // second goes a further 240 dp. At density 2 that is 480 px.
        float slop = ViewConfiguration.get(refresh.getContext()).getScaledTouchSlop() + 1, far = 240 * refresh.getResources().getDisplayMetrics().density;
        // Starts at the centre and moves down for refresh or up for load-more; the release is at
        // the final point.
        float[] ys = {y, y + sign * slop, y + sign * (slop + far), y + sign * (slop + far)};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Events are 16 ms apart, all with the same down time.
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, actions[i], x, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, so a field
        // inherited from a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked cast to the caller's expected type; a wrong type fails only where the value is
        // used.
        return (T) field.get(owner);
    }
}
