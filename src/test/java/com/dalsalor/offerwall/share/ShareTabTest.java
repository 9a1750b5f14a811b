/*
 * Tests the share tab's main screen and holds the helpers the other share tests import.
 * openShareTab signs a phone in, launches the app and taps the share tab; text reads a TextView on
 * the top activity; call sends a GET to the test server and parses the JSON answer; pull plays a
 * drag as raw touch events; code asks the server for a seed user's invite code with that user's
 * seed session. Tests change server state through call while the app runs and then check the
 * screen, so each server change must come before the pull or tap that reloads.
 */
package com.dalsalor.offerwall.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SingleWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share tab: invite code, texts and income with refresh, accepting a friend's code, the invite guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTabTest {

    /** Signs in, starts the app and opens the share tab as the user does. */
    static Host openShareTab(String phone) throws Exception {
        // Fixed run times stand in for waiting on a condition, so the launch and the tab's loading
        // must finish within 4000 and 2500 ms.
        Host host = new Host().signIn(phone, "123456").launch().run(4000);
        host.top().findViewById(R.id.tv_tab_share).performClick();
        return host.run(2500);
    }

    static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** A request of another device of user uid (its seed session) to the server replacement. */
    static JSONObject call(String path) throws Exception {
        // The whole body is read as UTF-8 and parsed as one JSON object; try-with-resources closes
        // the stream, and a body that is not a JSON object makes JSONObject throw.
        try (InputStream in = new URL(Host.server.baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The user's finger pulls the view by dy pixels (down > 0) and lets go. */
    static void pull(View view, float dy) {
        // All four events share the down time t and step 10 ms apart, so the view receives them as
        // one gesture.
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre; a view that has not been laid out has size 0,
        // so it would start at 0,0.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, first a quarter of dy and then all of it, show the view a drag in progress
        // before the release; e.g. dy = -600 moves to y-150 and then y-600.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The invite code of seed user uid, as their own phone gets it. */
    static String code(int uid) throws Exception {
        // Uses the seed session s<uid>, e.g. s90802 for uid 90802, and reads
        // data.invite.invite_code from the answer.
        return call("/app/advert/invite_advert.php?uid=" + uid + "&session_id=s" + uid).getJSONObject("data")
                .getJSONObject("invite").getString("invite_code");
    }

    private static void accept(Host host, String code) throws Exception {
        ((EditText) host.top().findViewById(R.id.et_share_invite_code)).setText(code);
        // 1500 ms cover the server round trip before the caller checks the toast or dialog.
        host.top().findViewById(R.id.tv_share_exchange).performClick();
        host.run(1500);
    }

    @Test
    public void shareTabShowsCodeTextsAndIncomeAndPullReloads() throws Exception {
        Host host = openShareTab("13900000806");
        String code = text(host, R.id.tv_share_code);
        // The tab shows a four-character invite code.
        assertEquals(4, code.length());
        // Copy puts the code on the system clipboard and shows a toast; the next assertions check
        // both.
        host.top().findViewById(R.id.tv_share_copy).performClick();
        assertEquals("复制成功,请粘贴至输入框!", ShadowToast.getTextOfLatestToast());
        assertEquals(code, ((ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(text(host, R.id.tv_share_rules).startsWith("每邀请一位好友奖励"));
        assertTrue(text(host, R.id.tv_share_rules_tip).startsWith("填写好友邀请码，立得"));
        // A fresh user starts with no friends and 0.00 income.
        assertEquals("0", text(host, R.id.tv_share_friends_num));
        assertEquals("0.00", text(host, R.id.tv_share_share_income));

        // A friend fills in this code on their own phone; pulling the tab down shows the new income.
        assertEquals(0, call("/app/user/accept_invite.php?uid=90807&session_id=s90807&invite_code=" + code).getInt("code"));
        // Pulling the refresh layout down reloads the tab, so the accept made on the server shows
        // as one friend and 2.00 in the total and today's income.
        pull(host.top().findViewById(R.id.refresh_layout_share), 600);
        host.run(1500);
        assertEquals("1", text(host, R.id.tv_share_friends_num));
        assertEquals("2.00", text(host, R.id.tv_share_share_income));
        assertEquals("2.00", text(host, R.id.tv_share_today_income));
    }

    @Test
    public void configWithoutShareTextsIsPassedOver() throws Exception {
        // A Host is built but not launched; only ShareConfig is called.
        new Host();
        // The JSON has an invite object with invite_status 1 but no share texts; the status read
        // back is 2, not 1, so a config lacking share texts is not taken in.
        ShareConfig.getInstance().loadFromJson(new JSONObject("{\"invite\":{\"invite_status\":1}}"));
        assertEquals(2, ShareConfig.getInstance().getInviteStatus());
    }

    @Test
    public void acceptingFriendsCodeLinksOnceAndShowsAward() throws Exception {
        Host host = openShareTab("13900000801");
        // The inviter's code comes from seed user 90800 with their own session, as their phone
        // would get it.
        String inviterCode = code(90800);
        // A successful accept shows an award dialog, changes the tip text, hides the input row
        // rl_share_tab2 and sets the user's money to 1.00.
        accept(host, inviterCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(host.screen(), dialog.isShowing());
        assertTrue(host.screen(), host.screen().contains("兑换成功，获得1.0元奖励"));
        assertEquals("您已成功兑换邀请码", text(host, R.id.tv_share_rules_tip));
        assertEquals(View.GONE, host.top().findViewById(R.id.rl_share_tab2).getVisibility());
        assertEquals("1.00", AppUser.getInstance().getUser().getMoney());
        // The inviter's invite count on the server is 1, so the accept linked exactly one friend.
        assertEquals(1, call("/app/user/invite_income.php?uid=90800&session_id=s90800").getJSONObject("data").getInt("num"));
    }

    @Test
    public void acceptRefusals() throws Exception {
        Host host = openShareTab("13900000804");
        // An empty code is refused on the device with a toast.
        accept(host, "");
        assertEquals("请输入您的好友邀请码", ShadowToast.getTextOfLatestToast());
        // The user's own code, read from the tab, is refused too.
        accept(host, text(host, R.id.tv_share_code));
        assertEquals("不能填写自己的邀请码", ShadowToast.getTextOfLatestToast());
        // The user filled in another code on another device meanwhile: this screen still offers the field.
        String other = code(90805);
        // Sent with this user's current session, so the server already holds an accepted code when
        // the screen submits.
        assertEquals(0, call("/app/user/accept_invite.php?uid=90804&session_id="
                + AppUser.getInstance().getUser().getSessionId() + "&invite_code=" + other).getInt("code"));
        // The screen still offers the field and submits; the server's refusal shows as a toast and
        // the input row stays visible.
        accept(host, other);
        assertEquals("您已经兑换过邀请码", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top().findViewById(R.id.rl_share_tab2).isShown());
    }

    @Test
    public void inviteGuideOpensFromTabAndCheatsScreen() throws Exception {
        Host host = openShareTab("13800138000");
        // The description opens SingleWebViewActivity, whose WebView loads invite_help.html from
        // the test server.
        host.top().findViewById(R.id.tv_share_share_desc).performClick();
        host.run(1000);
        Activity guide = host.top();
        assertTrue(guide instanceof SingleWebViewActivity);
        assertTrue(host.screen().contains("邀请攻略"));
        assertEquals(Host.server.baseUrl() + "/pages/invite_help.html",
                shadowOf((android.webkit.WebView) guide.findViewById(R.id.wv_share_cheats_content)).getLastLoadedUrl());

        // ShareCheatsActivity, started directly, must load the same page into the same view id and
        // stay open.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ShareCheatsActivity.class)).run(500);
        assertTrue(host.top() instanceof ShareCheatsActivity);
        assertTrue(host.screen().contains("邀请攻略"));
        assertEquals(Host.server.baseUrl() + "/pages/invite_help.html",
                shadowOf((android.webkit.WebView) host.top().findViewById(R.id.wv_share_cheats_content)).getLastLoadedUrl());
        assertFalse(host.top().isFinishing());
    }
}
