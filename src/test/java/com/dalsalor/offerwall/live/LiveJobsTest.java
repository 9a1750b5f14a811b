/*
 * Runs the app's live features end to end under Robolectric. Each test signs in its own user
 * through Host, launches to MainActivity, and then works the live tab, a room, the daily tasks or
 * an install job against Host.server. WebEngine shadows WebView: it records each page load in a
 * static list and finishes the load on the main looper. page fetches a recorded load over HTTP so
 * the test can read the HTML, and bridge returns the JsBridge the page would call. The statics
 * posts and offline are shared by every test and reset in start.
 */
package com.dalsalor.offerwall.live;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.JsBridge;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.example.liveview.livestream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageParser;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The live jobs from the app's start, against the server replacement; the test plays the web engine, downloads and installs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveJobsTest.WebEngine.class)
public class LiveJobsTest {

    /** The web engine's part: a postUrl is recorded and ends in onPageFinished (after onReceivedError while offline). */
    @Implements(WebView.class)
    public static class WebEngine extends ShadowWebView {
        /**
         * Each entry is the url, a '?', and the post body. Tests read the first entry to check a
         * url, and the list's size to count reloads.
         */
        static final List<String> posts = new ArrayList<>();
        /**
         * offline is read when the posted task runs on the main looper, not when postUrl is
         * called. Flipping it between a load and the next host run therefore changes that load's
         * outcome.
         */
        static boolean offline;
        /**
         * This is the real WebView, passed to the client callbacks as their view argument.
         */
        @RealObject WebView view;

        @Implementation
        protected void postUrl(final String url, byte[] postData) {
            // The body is decoded with the platform's default charset. The load is recorded before
            // any callback, so a test can wait on the list alone.
            posts.add(url + "?" + new String(postData));
            // Posting the callbacks to the main looper makes them arrive only when the host runs,
            // after postUrl has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Error code -2 comes with its description, and onPageFinished still follows on
                // the next line. The client therefore sees an error and then a finish.
                if (offline) getWebViewClient().onReceivedError(view, mainFrame(url), new WebResourceError() {
                    public int getErrorCode() { return -2; }
                    public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
                });
                getWebViewClient().onPageFinished(view, url);
            });
        }

        /** A web view takes the frame its parent lays out. */
        @Implementation(methodName = "setFrame")
        protected boolean frame(int left, int top, int right, int bottom) {
            // reflector with @Direct calls View's own setFrame rather than ShadowWebView's, so the
            // web view takes the real bounds of its parent's layout.
            return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
        }

        /** A page takes the finger, as a web view does. */
        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(MotionEvent event) {
            // Returning true claims every touch the web view gets.
            return true;
        }

        /**
         * Used only for onReceivedError. It reports the url as a main-frame POST that is not a
         * redirect and has no gesture, with null headers.
         */
        static WebResourceRequest mainFrame(String url) {
            return new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "POST"; }
                public Map<String, String> getRequestHeaders() { return null; }
            };
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /**
     * The statics are reset before the launch, so posts holds only this test's loads and no
     * earlier test's offline flag survives.
     */
    static Host start(String phone) throws Exception {
        Host host = new Host();
        WebEngine.posts.clear();
        WebEngine.offline = false;
        // The download provider package and mounted storage are set up before the launch, ahead of
        // anything in the app that may check them.
        platform();
        host.signIn(phone, "123456").launch();
        until(host, () -> host.top() instanceof MainActivity);
        return host;
    }

    /** The phone's download service and mounted storage, as a device has them. */
    static void platform() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.android.providers.downloads");
    }

    /** The system's delivery of a package broadcast to the receivers the manifest declares for it. */
    static void deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the receivers that the manifest declares for the intent's
        // action. Each one is created through its no-argument constructor and gets onReceive at
        // once, on the calling thread.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    static void until(Host host, BooleanSupplier done) throws Exception {
        // The condition is checked before each 100 ms step, up to 400 steps, which is 40 s of host
        // time. A condition that is already true runs nothing.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) host.run(100);
        // The check is repeated so that running out of steps fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the live tab and waits for its page load. */
    static Activity liveTab(Host host) throws Exception {
        Activity main = host.top();
        // The tab's click must lead to a page load. Because start cleared posts, the first entry
        // is this tab's load, and the first test checks it is the anchors page.
        main.findViewById(R.id.tv_tab_live).performClick();
        until(host, () -> !WebEngine.posts.isEmpty());
        return main;
    }

    static JsBridge bridge(Activity activity, int webViewId) {
        // "android" is the name the page's script uses, as in the android.enterRoom call that the
        // first test finds in the HTML.
        return (JsBridge) shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("android");
    }

    /** A page as the engine gets it: the recorded post sent to the server. */
    static String page(String post) throws Exception {
        // A recorded load has the form url?body. The split is at the first '?', so the part before
        // it is the address and the rest is sent as the body.
        int q = post.indexOf('?');
        HttpURLConnection http = (HttpURLConnection) new URL(post.substring(0, q)).openConnection();
        // setDoOutput turns the connection into a POST carrying the recorded body.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(post.substring(q + 1).getBytes("UTF-8"));
        }
        // Reading the response after the body is written sends the request. An error status from
        // the server makes getInputStream throw.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The signed-in user's status of the nth daily live task on the server. */
    static int serverStatus(int n) {
        try {
            // The list is requested with the current user's uid and session id, and the entries
            // sit under data.list in the reply.
            JSONArray list = new JSONObject(new String(get(Host.server.baseUrl() + "/app/girl_task/list.php?uid="
                    + AppUser.getInstance().getUser().getUid() + "&session_id=" + AppUser.getInstance().getUser().getSessionId()), "UTF-8"))
                    .getJSONObject("data").getJSONArray("list");
            // n is a 0-based index into the server's list. The tests read entry 0 after receiving
            // the daily login reward, and entries 1 and 2 after watching and installing.
            return list.getJSONObject(n).getInt("status");
        } catch (Exception e) {
            // Wrapping the exception lets serverStatus be called inside BooleanSupplier lambdas,
            // which cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    static String dialogText(int id) {
        // Reads from the most recently shown dialog, so a later dialog hides an earlier one's
        // text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void liveTabLoadsTheAnchorPageWhoseBridgeEntersARoom() throws Exception {
        Host host = start("13900001000");
        Activity main = liveTab(host);
        String post = WebEngine.posts.get(0);
        // The live tab posts to the anchors page with the signed-in user's uid and a session id.
        assertTrue(post, post.startsWith(Host.server.baseUrl() + "/pages/anchors.html?uid=L91000&session_id="));
        String html = page(post);
        assertTrue(html, html.contains("欢迎，直播页"));
        // The two captured words are the room id and the cdn. They come back as 71232992 and 1 in
        // the started room's extras.
        Matcher call = Pattern.compile("android\\.enterRoom\\('(\\w+)','(\\w+)'\\)").matcher(html);
        assertTrue(call.find());

        // The test makes the page's own call on the bridge, as the page's script would.
        bridge(main, R.id.wv_live_content).enterRoom(call.group(1), call.group(2));
        until(host, () -> host.top() instanceof LiveRoomActivity);
        assertEquals("71232992", host.top().getIntent().getStringExtra("roomId"));
        assertEquals("1", host.top().getIntent().getStringExtra("cdn"));
    }

    @Test
    public void loadErrorShowsTheNetErrorViewWhoseTapRetriesAndPullReloads() throws Exception {
        Host host = start("13900001001");
        // Set before the tab opens, so its first load reports an error and the net error view
        // appears.
        WebEngine.offline = true;
        Activity main = liveTab(host);
        View error = main.findViewById(R.id.layout_net_error);
        until(host, () -> error.getVisibility() == View.VISIBLE);

        // offline is cleared before the tap, so the retry's load finishes cleanly. That makes two
        // posts, with the error view hidden.
        WebEngine.offline = false;
        error.performClick();
        until(host, () -> WebEngine.posts.size() == 2 && error.getVisibility() == View.GONE);

        View refresh = main.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // The drag runs down at y 100, moves to 160 and then 700, and ends with up at 700. It
        // keeps x at 200 and uses one event time, a 600 px pull that must cause a third load.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 200, e[1], 0));
        }
        until(host, () -> WebEngine.posts.size() == 3);
    }

    @Test
    public void dailyTasksListAndReceiveChangesTheRow() throws Exception {
        Host host = start("13900001002");
        Activity main = liveTab(host);
        // The test waits for the notice view to show before opening the mission dialog.
        until(host, () -> main.findViewById(R.id.view_notice).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_live_mission).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_dialog_missions);
        // The adapter must hold the server's three daily tasks before any row is read.
        until(host, () -> rows.getAdapter().getItemCount() == 3);
        // RecyclerView binds its rows only during layout, so without this measure and layout pass
        // findViewHolderForAdapterPosition would find no row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        TextView status = first.findViewById(R.id.tv_dialog_mission_status);
        assertEquals("每日登录", ((TextView) first.findViewById(R.id.tv_dialog_mission_name)).getText().toString());
        assertEquals("可领取", status.getText().toString());

        first.findViewById(R.id.ll_dialog_mission_status).performClick();
        until(host, () -> {
            // Laying out again on each poll rebinds the row, so the status text shows the
            // adapter's change after the receive request.
            rows.layout(0, 0, 1080, 1920);
            return "已领取".equals(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_dialog_mission_status)).getText().toString());
        });
        // Entry 0's status on the server is now 2, and the user's balance reads 0.05.
        assertEquals(2, serverStatus(0));
        assertEquals("0.05", AppUser.getInstance().getUser().getBalance());
    }

    @Test
    public void installTaskIsFollowedFromDownloadToInstalled() throws Exception {
        Host host = start("13900001003");
        Activity main = liveTab(host);
        // The live fragment must have set signTaskId, here 3, before the room is opened.
        until(host, () -> LiveFragment.signTaskId == 3);
        // The room is opened directly with its two extras instead of through the page.
        host.start(new Intent(main, LiveRoomActivity.class).putExtra("roomId", "71232993").putExtra("cdn", "2"));
        Activity room = host.top();
        JsBridge chat = bridge(room, R.id.wv_live_room_chat_list);

        chat.showInstallDialog();
        assertEquals("安装APP解锁更多功能", dialogText(R.id.tv_single_msg_bottom));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        host.run(300);

        // The download service's part: half the bytes, then all, each with its change notice.
        long id = Long.parseLong(OfferwallDbHelper.getInstance().getDownloadTask(91003, "com.example.kdzb").getDownloadId());
        DownloadManager dm = (DownloadManager) room.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Host.server.baseUrl() + "/files/app/kdzb.apk", request.getUri().toString());
        // The real apk bytes are fetched so that the sizes and the later archive parse work on a
        // real file.
        byte[] apk = get(request.getUri().toString());
        request.setTotalSize(apk.length);
        request.setBytesSoFar(apk.length / 2);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // The change notice on this download's uri is what makes the app read the new progress.
        // Half the bytes then shows as 50/100.
        room.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        host.run(300);
        assertEquals("50/100", dialogText(R.id.tv_length));
        // The bytes are written to the request's destination because the app, and the archive
        // parse below, read that file after success.
        try (FileOutputStream out = new FileOutputStream(request.getDestination().getPath())) {
            out.write(apk);
        }
        request.setBytesSoFar(apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        room.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        host.run(300);
        assertEquals("下载完成，是否安装？", dialogText(R.id.tv_status));

        // The installer's part: it reads the archive, installs it and broadcasts the new package.
        PackageInfo app = room.getPackageManager().getPackageArchiveInfo(request.getDestination().getPath(), PackageManager.GET_ACTIVITIES);
        ActivityInfo launcher = app.activities[0];
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming starts an install activity for the archive mime type, with the downloaded
        // file as its data.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(request.getDestination().getPath(), install.getData().getPath());
        // Parsing the file and adding the package makes the package manager report the app as
        // installed.
        shadowOf(room.getPackageManager()).addPackageInternal(ShadowPackageParser.callParsePackage(Paths.get(request.getDestination().getPath())));
        // The added-package broadcast goes to the manifest's receivers, as the system would send
        // it after an install.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kdzb")));
        host.run(300);

        // The same bridge call now shows the installed message, and confirming starts the
        // archive's first activity.
        chat.showInstallDialog();
        assertEquals("安装完毕，打开APP？", dialogText(R.id.tv_single_msg_bottom));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(launcher.name, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The install task, entry 2 on the server, reaches status 1.
        until(host, () -> serverStatus(2) == 1);
    }

    @Test
    public void liveRoomPlaysLoadsItsChatShowsItsInputNotifiesAndStopsOnLeave() throws Exception {
        Host host = start("13900001004");
        Activity main = liveTab(host);
        // The test waits for rewardTaskId to reach 2 before entering the room.
        until(host, () -> LiveFragment.rewardTaskId == 2);
        bridge(main, R.id.wv_live_content).enterRoom("71232992", "1");
        until(host, () -> host.top() instanceof LiveRoomActivity);
        LiveRoomActivity room = (LiveRoomActivity) host.top();
        // The connecting view hides once the player reports a connection.
        until(host, () -> room.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        // The chat page is posted with the live session from AppUser and the room's anchor id.
        assertEquals(Host.server.baseUrl() + "/pages/chat.html?uid=L91004&session_id=" + AppUser.getInstance().getLiveSession()
                + "&anchor_id=71232992", WebEngine.posts.get(WebEngine.posts.size() - 1));
        assertTrue(page(WebEngine.posts.get(WebEngine.posts.size() - 1)).contains("聊天室"));
        View input = room.findViewById(R.id.rl_live_room_chat_tab);
        assertEquals(View.GONE, input.getVisibility());
        bridge(room, R.id.wv_live_room_chat_list).showChatInput();
        host.run(100);
        assertEquals(View.VISIBLE, input.getVisibility());
        // Watching in the room moves entry 1 on the server to status 1.
        until(host, () -> serverStatus(1) == 1);

        List<livestream.State> states = new ArrayList<>();
        // The callback is registered for this room before leaving, so it captures the player's
        // states on the way out.
        livestream.setCallback("71232992", (state, speed, fps) -> states.add(state));
        room.onBackPressed();
        // 500 ms of host time lets the back press finish the activity and stop the player.
        host.run(500);
        assertTrue(room.isDestroyed());
        assertEquals(Arrays.asList(livestream.State.STOPPING, livestream.State.STOPPED), states);
    }
}
