/*
 * Drives the signed-in main screen under Robolectric against the server that Host serves. Each
 * test builds a Host, then either signs in or enters as a new device. It runs the main looper for
 * set spans and then checks views, fragments, shown dialogs and the server's answers. The static
 * helpers signedIn, until, shown and refreshing are reused by UpgradeTest. Tests that edit the
 * shared server settings put them back in finally blocks, so later tests see the defaults again.
 */
package com.dalsalor.offerwall.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cj.lib.app.util.DeviceIdHelper;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SplashActivity;
import com.dalsalor.offerwall.account.AccountFragment;
import com.dalsalor.offerwall.live.LiveFragment;
import com.dalsalor.offerwall.mission.MissionFragment;
import com.dalsalor.offerwall.money.Money2Fragment;
import com.dalsalor.offerwall.money.NewGuideActivity;
import com.dalsalor.offerwall.share.ShareFragment;
import com.dalsalor.offerwall.widget.ExitDialog;
import com.dalsalor.offerwall.widget.HongbaoDialog;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the app's start: tabs, reselect, badge, exit, storage permission, newbie extras. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Signs in with the fixed password and waits for MainActivity to reach the top. It then runs a
     * further 2000 and returns the top activity. If the wait runs out with another screen on top,
     * the cast throws ClassCastException.
     */
    static MainActivity signedIn(Host host, String phone) throws Exception {
        host.signIn(phone, "123456").launch();
        until(host, () -> host.top() instanceof MainActivity);
        host.run(2000);
        return (MainActivity) host.top();
    }

    /** Runs the app until the condition holds (at most about 30 s, for a slow first start). */
    static void until(Host host, BooleanSupplier condition) throws Exception {
        // The condition is checked before each step, so no time passes when it already holds; 150
        // steps of 200 give the 30000 ceiling. The loop never fails on its own: callers assert the
        // condition afterwards.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) host.run(200);
    }

    /** A fresh device registers at the splash; the tap on the last poster enters the main screen. */
    static void enterAsNewDevice(Host host) throws Exception {
        // The device id is cached per process; a new device has none yet.
        Field id = DeviceIdHelper.class.getDeclaredField("sId");
        // The field is private and static, so it is opened by reflection and set with a null
        // owner.
        id.setAccessible(true);
        id.set(null, "");
        host.launch();
        ViewPager pager = host.top().findViewById(R.id.vp_poster);
        // The splash makes the poster pager visible only after its own start work, so the pages
        // are not touched before that.
        until(host, () -> pager.getVisibility() == View.VISIBLE);
        // Checks that the main screen is reached through the posters below, not by some earlier
        // route.
        assertTrue(host.top() instanceof SplashActivity);
        // Index 2 is the third page.
        pager.setCurrentItem(2);
        host.run(300);
        // A ViewPager's child order need not follow page order, so every child is checked and only
        // posters with a click listener are tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View poster = pager.getChildAt(i).findViewById(R.id.iv_poster);
            if (poster.hasOnClickListeners()) poster.performClick();
        }
        until(host, () -> host.top() instanceof MainActivity);
        // Gives the main screen's start work time to run before the caller inspects it.
        host.run(3000);
    }

    /**
     * Depth-first search that returns true at the first refreshing TwinklingRefreshLayout. A
     * refresh layout that is not refreshing is still searched into, because it is a ViewGroup.
     */
    static boolean refreshing(View view) {
        if (view instanceof TwinklingRefreshLayout && ((TwinklingRefreshLayout) view).isRefreshing()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (refreshing(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * getShownDialogs also lists dialogs shown earlier and dismissed since, hence the isShowing
     * check. Returns the first match, or null.
     */
    static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        return null;
    }

    /**
     * Needs a signed-in user, because the uid and session id come from AppUser. The whole body is
     * read as UTF-8 and must parse as a JSON object, or JSONException is thrown.
     */
    static JSONObject api(String path) throws Exception {
        String query = "?uid=" + AppUser.getInstance().getUser().getUid() + "&session_id=" + AppUser.getInstance().getUser().getSessionId();
        try (InputStream in = new URL(Host.server.baseUrl() + path + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void tabsShowOneFragmentAtATimeInTheContainer() throws Exception {
        Host host = new Host();
        MainActivity main = signedIn(host, "13800138000");
        // Parallel arrays: tabs[i] is expected to show a fragment of types[i].
        int[] tabs = {R.id.rl_tab_mission, R.id.tv_tab_share, R.id.tv_tab_live, R.id.rl_tab_account, R.id.tv_tab_money};
        Class<?>[] types = {MissionFragment.class, ShareFragment.class, LiveFragment.class, AccountFragment.class, Money2Fragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.run(1500);
            int inContainer = 0;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only fragments in the main container are counted; child pages and dialogs are
                // skipped.
                if (f.getId() != R.id.container_main) continue;
                inContainer++;
                // Exactly the tapped tab's fragment is visible and every other fragment in the
                // container is hidden.
                assertEquals(f + " after tab " + i, types[i].isInstance(f), f.isVisible());
            }
            // Worked counts: after tap 0 there are 2 fragments, after tap 3 there are 5, and tap 4
            // stays at 5. So one fragment is present before any tap and the money tab adds none,
            // while each other tab adds its own on first use.
            assertEquals(i < 4 ? i + 2 : 5, inContainer);
        }
        // Recreated, as after a rotation, the screen takes back its restored fragments.
        main.recreate();
        // recreate makes a new activity instance, so main is stale from here and host.top() is
        // used instead.
        host.run(1500);
        host.top().findViewById(R.id.rl_tab_mission).performClick();
        host.run(1500);
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : ((MainActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container_main && (f.isVisible() || f instanceof MissionFragment)) shown.add(f);
        }
        // One entry means that no second MissionFragment was added next to the restored one, and
        // that nothing else is visible.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isVisible());
        // A second tap refreshes the restored working page on screen.
        View mission = shown.get(0).getView();
        // Waits out any refresh already running, so the refresh checked below is caused by the
        // tap.
        until(host, () -> !refreshing(mission));
        host.top().findViewById(R.id.rl_tab_mission).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!refreshing(mission) && !looper.isIdle()) looper.runOneTask();
        // The loop stops either when a refresh is seen or when the queue is idle, so a failure
        // here means no refresh started.
        assertTrue(refreshing(mission));
    }

    @Test
    public void reselectingATabRefreshesOnlyItsFragment() throws Exception {
        Host host = new Host();
        MainActivity main = signedIn(host, "13800138000");
        main.findViewById(R.id.tv_tab_share).performClick();
        host.run(1000);
        // Tab fragments are tagged with their class names.
        View share = main.getSupportFragmentManager().findFragmentByTag(ShareFragment.class.getName()).getView();
        View money = main.getSupportFragmentManager().findFragmentByTag(Money2Fragment.class.getName()).getView();
        // Both pages must be idle first, or a refresh from loading could pass for one caused by
        // the reselect.
        until(host, () -> !refreshing(share) && !refreshing(money));
        assertFalse(refreshing(share));
        main.findViewById(R.id.tv_tab_share).performClick();
        // One task at a time, so that the refresh is seen before the server's answer ends it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!refreshing(share) && !looper.isIdle()) looper.runOneTask();
        assertTrue(refreshing(share));
        // The money page stays still, so reselecting refreshes only the reselected tab.
        assertFalse(refreshing(money));
    }

    @Test
    public void liveTabIsHiddenWhenTheConfigSaysSo() throws Exception {
        Host host = new Host();
        JsonObject config = Host.server.settings().getAsJsonObject("config");
        // The flag is set before sign-in, so the screen reads it at start; it is edited in the
        // shared settings object.
        config.addProperty("live_hidden", 1);
        try {
            MainActivity main = signedIn(host, "13800138000");
            assertEquals(View.GONE, main.findViewById(R.id.tv_tab_live).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tab_share).getVisibility());
        } finally {
            // Put back even when an assert fails, so later tests see the live tab.
            config.addProperty("live_hidden", 0);
        }
    }

    @Test
    public void badgeCountsTodaysMissions() throws Exception {
        Host host = new Host();
        MainActivity main = signedIn(host, "13900000500");
        TextView badge = main.findViewById(R.id.tv_tab_mission_hot);
        // The count arrives after the screen's requests, so the test waits for the badge to become
        // visible.
        until(host, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Emptied at 0, the badge counts afresh from 1.
        main.setHotCount(0);
        main.incrementHotCount();
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void backShowsExitDialogAndExitFinishes() throws Exception {
        MainActivity main = signedIn(new Host(), "13800138000");
        main.onBackPressed();
        ExitDialog dialog = shown(ExitDialog.class);
        assertNotNull(dialog);
        // The first back press only opens the dialog and does not finish.
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.tv_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionGrantedStoresTheDeviceId() throws Exception {
        Host host = new Host();
        signedIn(host, "13800138000");
        // The id file sits under external storage; its content is trimmed below so that
        // surrounding whitespace does not count.
        File id = new File(Environment.getExternalStorageDirectory(), ".zhuan/zhuan");
        assertTrue(id.exists());
        assertEquals(com.dalsalor.offerwall.util.AppConfig.deviceId, new String(Files.readAllBytes(id.toPath()), StandardCharsets.UTF_8).trim());
        // With the permission granted, no alert is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storagePermissionDeniedShowsTheSettingsDialog() throws Exception {
        Host host = new Host();
        // Set before sign-in so that the storage request is refused.
        host.grant = false;
        MainActivity main = signedIn(host, "13800138000");
        until(host, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.rationable_content), shadowOf(dialog).getMessage().toString());
        // A refused permission leaves no id file.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".zhuan/zhuan").exists());
    }

    @Test
    public void newUserGetsTheRedPacketAndTheBonus() throws Exception {
        Host host = new Host();
        // The new-device path is used so that newbie state applies to this user.
        enterAsNewDevice(host);
        assertTrue(host.top() instanceof MainActivity);
        HongbaoDialog hongbao = shown(HongbaoDialog.class);
        assertEquals("1.00元", ((TextView) hongbao.findViewById(R.id.tv_money)).getText().toString());
        // The first tap asks for storage; the dialog stays until the permission is held.
        hongbao.findViewById(R.id.tv_confirm).performClick();
        host.run(500);
        assertTrue(hongbao.isShowing());
        hongbao.findViewById(R.id.tv_confirm).performClick();
        host.run(2000);
        assertFalse(hongbao.isShowing());
        // Queries the bonus endpoint directly as the new user, once the dialog has closed; desc is
        // the server's text for this user's claim.
        assertEquals("新人红包已领取", api("/app/user/receive_bonus.php").optString("desc"));
    }

    @Test
    public void newUserWithoutInviteAwardSeesTheGuide() throws Exception {
        Host host = new Host();
        JsonObject settings = Host.server.settings();
        double award = settings.get("invite_award").getAsDouble();
        // The old award is saved so it can be restored; both settings are changed before the new
        // device registers.
        settings.addProperty("invite_award", 0.0);
        settings.getAsJsonObject("config").addProperty("red_packet_enabled", 0);
        try {
            enterAsNewDevice(host);
        } finally {
            // Restored straight after entry, before any assert, so a failing assert still leaves
            // the shared settings put back.
            settings.addProperty("invite_award", award);
            settings.getAsJsonObject("config").addProperty("red_packet_enabled", 1);
        }
        assertNull(shown(HongbaoDialog.class));
        // host.screen() serves as the failure message, to show what is on screen instead.
        assertTrue(host.screen(), host.top() instanceof NewGuideActivity);
        NewGuideActivity guide = (NewGuideActivity) host.top();
        assertTrue(guide.getIntent().getBooleanExtra("hasNewbieTask", false));
        // An overlay: a translucent window with a transparent background over the main screen.
        android.content.res.TypedArray window = guide.obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground, android.R.attr.windowIsTranslucent});
        // A colour of 0 is fully transparent. The default of -1 makes a missing attribute fail the
        // assert.
        assertEquals(0, window.getColor(0, -1));
        assertTrue(window.getBoolean(1, false));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_guide_new).getVisibility());
        // INVISIBLE rather than GONE, so the image is hidden but still takes its space.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.iv_guide_invite).getVisibility());
    }
}
