/*
 * Drives the splash screen end to end under Robolectric: each test builds a Host, may seed AppUser
 * with a stored account or write a device id file, launches, and then polls with runUntil until
 * the expected screen, toast, dialog or login state appears. Each such wait is followed by an
 * assertion on the same condition, so a wait that runs out fails the test instead of passing
 * quietly. AppUser is reached through getInstance, so storedUser has to run before launch for the
 * splash to start from that session. One test points the app at a local HttpServer through the
 * offerwall.server system property so that it controls each answer.
 */
package com.dalsalor.offerwall.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.FastLoginActivity;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SplashActivity;
import com.dalsalor.offerwall.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import pub.devrel.easypermissions.AppSettingsDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: device info, storage permission, the session and where it routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A stored user with this uid and session, as a sign-in leaves it. */
    private static void storedUser(int uid, String session) throws Exception {
        // Builds the userInfo shape the session answer carries (id and session_id), then saves it
        // and marks the user logged in, so the splash starts from this stored session rather than
        // from none.
        AppUser.getInstance().updateFromJson(new JSONObject().put("userInfo", new JSONObject().put("id", uid).put("session_id", session)));
        AppUser.getInstance().saveUser();
        AppUser.getInstance().setLoggedIn();
    }

    private static void toast(Host host, String text) throws Exception {
        // Waits for the toast, then asserts it with the text as the message, so a timeout names
        // the toast that never appeared.
        host.runUntil(8000, () -> ShadowToast.showedToast(text));
        assertTrue(text, ShadowToast.showedToast(text));
    }

    @Test
    public void newDeviceGetsAnAccountAndThePostersThenMain() throws Exception {
        Host host = new Host();
        host.launch().runUntil(8000, () -> host.top().findViewById(R.id.vp_poster).isShown());
        assertTrue(AppUser.getInstance().isLoggedIn());
        // The uid must be above 10005, which is above the fixed uids 10001 to 10003 the other
        // tests store, so this is a newly created account.
        assertTrue(AppUser.getInstance().getUser().getUid() > 10005);
        assertFalse(AppConfig.deviceId.isEmpty());
        ViewPager pager = host.top().findViewById(R.id.vp_poster);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Jumps to the third poster without animation. The click target is then searched among the
        // pager's attached children, because which child holds which page is not fixed.
        pager.setCurrentItem(2, false);
        host.run(300);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View poster = pager.getChildAt(i).findViewById(R.id.iv_poster);
            if (poster.hasOnClickListeners()) last = poster;
        }
        // If no attached poster has a click listener, last is still null here and the test fails
        // with a NullPointerException.
        last.performClick();
        host.runUntil(3000, () -> host.top() instanceof MainActivity);
        assertTrue(host.top() instanceof MainActivity);
        // MainActivity must receive is_register for an account created on this launch.
        assertTrue(host.top().getIntent().getBooleanExtra("is_register", false));
    }

    @Test
    public void signedInUserGoesStraightToMain() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        host.launch().runUntil(8000, () -> host.top() instanceof MainActivity);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(10001, AppUser.getInstance().getUser().getUid());
    }

    @Test
    public void expiredSessionOpensFastLogin() throws Exception {
        Host host = new Host();
        storedUser(10001, "expired");
        host.launch().runUntil(8000, () -> host.top() instanceof FastLoginActivity);
        assertTrue(host.top() instanceof FastLoginActivity);
        // This text is the desc that the session path of the API server replacement sends when the
        // stored session does not match.
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
    }

    @Test
    public void bannedUserGetsTheBanToast() throws Exception {
        Host host = new Host();
        storedUser(10002, "s10002");
        toast(host.launch(), "账号被禁");
        assertTrue(host.top() instanceof SplashActivity);
    }

    @Test
    public void closedAccountGetsTheDialog() throws Exception {
        Host host = new Host();
        storedUser(10003, "s10003");
        host.launch().runUntil(8000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Its button calls System.exit(0): not clicked here.
        assertTrue(dialog.isShowing());
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.tips_destroy)));
        // Back is pressed on the dialog, and it must still be showing afterwards, so it cannot be
        // cancelled.
        dialog.onBackPressed();
        assertTrue("the dialog can't be cancelled", dialog.isShowing());
    }

    @Test
    public void codeErrorsAndNetworkFailureShowToasts() throws Exception {
        Host host = new Host();
        // A one-element array lets the handler lambda read whatever answer is set after the server
        // has started. Each launch gets the JSON that is current at that moment.
        String[] answer = new String[1];
        // Port 0 takes a free port. Its number is read back below to build the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = answer[0].getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            System.setProperty("offerwall.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // Code 1 carries its desc straight to the toast. Code 2 below has no desc, so the
            // app's own internal-error string is expected instead.
            answer[0] = "{\"code\":1,\"desc\":\"非法操作,请重启\"}";
            toast(host.launch(), "非法操作,请重启");
            answer[0] = "{\"code\":2}";
            toast(host.launch(), app.getString(R.string.toast_txt_internal_error));
        } finally {
            server.stop(0);
        }
        // The server is now stopped, but the property still points at its port. This launch gets
        // no connection and must show the network-error toast.
        toast(host.launch(), app.getString(R.string.toast_txt_net_error));
        assertTrue(host.top() instanceof SplashActivity);
    }

    /** An id file the app wrote earlier on external storage, unreadable without the permission. */
    private static String storedIdFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is set to MEDIA_MOUNTED first so that it counts as available before the file is
        // written under it.
        File file = new File(Environment.getExternalStorageDirectory(), ".zhuan/zhuan");
        file.getParentFile().mkdirs();
        // nanoTime makes this id differ from any id written earlier, so a matching deviceId proves
        // this file was read.
        String id = "t23" + System.nanoTime();
        Files.write(file.toPath(), id.getBytes("UTF-8"));
        return id;
    }

    @Test
    public void grantedStoragePermissionReadsTheStoredIdThenRequestsTheSession() throws Exception {
        Host host = new Host();
        String id = storedIdFile();
        host.launch().runUntil(8000, () -> AppUser.getInstance().isLoggedIn());
        assertEquals(id, AppConfig.deviceId);
        assertTrue(AppUser.getInstance().isLoggedIn());
    }

    @Test
    public void deniedStoragePermissionOpensTheSettingsDialogAndWaits() throws Exception {
        Host host = new Host();
        String id = storedIdFile();
        host.grant = false;
        // A fixed wait: nothing is expected to change, so there is no condition to poll for.
        host.launch().run(2500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rationable_content), shadowOf(dialog).getMessage().toString());
        assertFalse(AppUser.getInstance().isLoggedIn());
        assertNotEquals(id, AppConfig.deviceId);
        // Back from the settings screen with the permission on: the splash goes on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers a result for AppSettingsDialog's request code, with result 0 and no data, as
        // after returning from the settings screen. Only the permission granted just before can
        // let the splash go on.
        shadowOf(host.top()).callOnActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, 0, null);
        host.runUntil(8000, () -> AppUser.getInstance().isLoggedIn());
        assertEquals(id, AppConfig.deviceId);
        assertTrue(AppUser.getInstance().isLoggedIn());
    }
}
