/*
 * Checks DownloadTracker and LiveRoomActivity at a finer grain than the end-to-end tests. The
 * tracker's callbacks are recorded in calls as strings: a bare status, status:progress, or
 * status:path. The tests expect 17 when idle, 18 with progress, 19 with the file path, and 20 once
 * installed. setUp signs in, prepares the platform, and gives a plain Activity and a MissionDetail
 * for PKG. open builds a fresh tracker and returns what its constructor alone reported, and
 * download drives the shadow request and posts its change notice.
 */
package com.dalsalor.offerwall.live;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.mission.MissionDetail;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.example.liveview.livestream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the live jobs rest on: DownloadTracker's states and the room's handling of player states. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveJobsTest.WebEngine.class)
public class LiveRulesTest {
    /**
     * The mission's package, and the name the package broadcasts must carry to be heard.
     */
    static final String PKG = "com.example.kdzb";
    final List<String> calls = new ArrayList<>();
    /**
     * onStateReset and onInstalled both record a bare status, so the status code is all that tells
     * them apart in calls.
     */
    final DownloadTracker.DownloadCallback record = new DownloadTracker.DownloadCallback() {
        public void onStateReset(int status) { calls.add("" + status); }
        public void onDownloadComplete(int status, String localPath) { calls.add(status + ":" + localPath); }
        public void onProgress(int status, float progress) { calls.add(status + ":" + progress); }
        public void onInstalled(int status) { calls.add("" + status); }
    };

    Activity activity;
    MissionDetail mission = new MissionDetail();

    void setUp() throws Exception {
        new Host().signIn("13900001005", "123456");
        LiveJobsTest.platform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mission.setTitle("看点直播");
        mission.setPackageName(PKG);
        mission.setUrl(Host.server.baseUrl() + "/files/app/kdzb.apk");
    }

    /** A new tracker, as the room makes on each open; returns what it reported. */
    List<String> open() {
        calls.clear();
        // The constructor reports the current state by itself, which is why open needs no further
        // call.
        new DownloadTracker(activity, mission, record);
        // The list is copied so that a later calls.clear does not empty the returned result.
        return new ArrayList<>(calls);
    }

    ShadowDownloadManager.ShadowRequest download(int status, long soFar, long total) {
        // A started download must exist for this task and package; otherwise getDownloadTask
        // returns null, as the asserts below show.
        long id = Long.parseLong(OfferwallDbHelper.getInstance().getDownloadTask(91005, PKG).getDownloadId());
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(soFar);
        request.setTotalSize(total);
        // The state is set first and then the notice is posted on the download's uri, the order a
        // tracker needs to read the new values.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        return request;
    }

    @Test
    public void trackerStatesFollowTheDownloadAndAreRestoredOnOpen() throws Exception {
        setUp();
        // With nothing stored and nothing installed, a new tracker reports idle.
        assertEquals(Arrays.asList("17"), open());
        calls.clear();
        DownloadTracker tracker = new DownloadTracker(activity, mission, record);
        tracker.start();
        download(DownloadManager.STATUS_RUNNING, 0, 400);
        download(DownloadManager.STATUS_RUNNING, 100, 400);
        // Constructing the tracker gives 17. The notices at 0 and 100 of 400 bytes then give
        // progress 0.0 and 0.25.
        assertEquals(Arrays.asList("17", "18:0.0", "18:0.25"), calls);
        // A new tracker restores the running state and its progress from the download manager.
        assertEquals(Arrays.asList("18:0.25"), open());

        ShadowDownloadManager.ShadowRequest request = download(DownloadManager.STATUS_SUCCESSFUL, 400, 400);
        String path = request.getDestination().getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[400]);
        }
        // Reaching the downloaded state, 19 with the path, takes three things together: the
        // success status, the file on disk, and readable archive info.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, new PackageInfo());
        assertEquals(Arrays.asList("19:" + path), open());
        // A downloaded file that is gone sends the mission back to idle and drops its record.
        new File(path).delete();
        assertEquals(Arrays.asList("17"), open());
        assertNull(OfferwallDbHelper.getInstance().getDownloadTask(91005, PKG));

        calls.clear();
        tracker.start();
        download(DownloadManager.STATUS_FAILED, 0, 400);
        // The watching tracker goes back to idle at once and stops watching.
        assertEquals(Arrays.asList("18:0.0", "17"), calls);
        // No content observer is left on the downloads uri after the failure.
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Uri.parse("content://downloads/my_downloads")).isEmpty());
        assertEquals(Arrays.asList("17"), open());
        assertNull(OfferwallDbHelper.getInstance().getDownloadTask(91005, PKG));

        PackageInfo app = new PackageInfo();
        app.packageName = PKG;
        shadowOf(activity.getPackageManager()).installPackage(app);
        // An installed package alone gives 20, even with no download record.
        assertEquals(Arrays.asList("20"), open());
    }

    @Test
    public void packageListenerHearsOnlyItsPackageUntilUnregistered() throws Exception {
        setUp();
        // Building the tracker registers its package listener, and calls is cleared only
        // afterwards to drop the constructor's report.
        DownloadTracker tracker = new DownloadTracker(activity, mission, record);
        calls.clear();
        LiveJobsTest.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        LiveJobsTest.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        LiveJobsTest.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        // The other package's broadcast adds nothing. Added then removed gives 20 and then 17.
        assertEquals(Arrays.asList("20", "17"), calls);
        tracker.unregisterListener();
        LiveJobsTest.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        // After unregisterListener the same added broadcast records nothing more.
        assertEquals(Arrays.asList("20", "17"), calls);
    }

    @Test
    public void openStartsTheInstalledAppsLauncherNotItsFirstActivity() throws Exception {
        Host host = LiveJobsTest.start("13900001005");
        // The installer's part: the package with a guide screen and, declared second, its launcher entry.
        ShadowPackageManager installer = shadowOf(host.top().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = PKG;
        installer.installPackage(app);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        // The guide activity is added before the main one, so a choice of the first activity would
        // pick the guide. Only main carries the launcher filter.
        installer.addActivityIfNotPresent(new ComponentName(PKG, PKG + ".GuideActivity"));
        installer.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installer.addIntentFilterForActivity(main, launcher);
        host.start(new Intent(host.top(), LiveRoomActivity.class).putExtra("roomId", "71232993").putExtra("cdn", "2"));
        ((LiveRoomActivity) host.top()).showInstallDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(main.getClassName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roomShowsTheConnectingViewUntilThePlayerConnects() throws Exception {
        Host host = LiveJobsTest.start("13900001005");
        host.start(new Intent(host.top(), LiveRoomActivity.class)
                .putExtra("roomId", "71232993").putExtra("cdn", "2"));
        LiveRoomActivity room = (LiveRoomActivity) host.top();
        View connecting = room.findViewById(R.id.ll_progress);
        // 300 ms lets the player connect, so the connecting view starts hidden.
        host.run(300);
        assertEquals(View.GONE, connecting.getVisibility());
        // A disconnect shows the view again, and a reconnect state followed by a connect with
        // speed 2048 and fps 25 hides it.
        room.liveCallback.onLiveStateChange(livestream.State.DISCONNECTED, 0, 0);
        assertEquals(View.VISIBLE, connecting.getVisibility());
        room.liveCallback.onLiveStateChange(livestream.State.STAT_RECONNECT, 0, 0);
        room.liveCallback.onLiveStateChange(livestream.State.CONNECTED, 2048, 25);
        assertEquals(View.GONE, connecting.getVisibility());
    }
}
