/*
 * Drives the share tab through Robolectric to check where each share channel sends the user and
 * what the picture dialogs show. install registers a package with the shadow package manager so
 * the app finds that target app present. shareTo opens the share dialog, taps one channel button
 * and takes the next started activity intent from the shadow application. reportedShares asks the
 * test server for the user's share count through ShareTabTest.call and subtracts one. Steps within
 * a test run in sequence on one Host, so each shareTo starts from the tab the one before left.
 */
package com.dalsalor.offerwall.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dalsalor.offerwall.share.ShareTabTest.call;
import static com.dalsalor.offerwall.share.ShareTabTest.openShareTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channel shares through ShareDialog and the ShareSDK stand-in; the QR-code and save-image dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareChannelTest {

    /**
     * Registers a bare PackageInfo, with no activities or intent filters, so that for the rest of
     * the test the app finds a package of this name installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the share dialog, taps a channel and returns what was handed on to another app (or null). */
    private static Intent shareTo(Host host, int channel) throws Exception {
        host.top().findViewById(R.id.rl_share).performClick();
        // Gives the dialog 300 ms of looper time to appear before ShadowDialog.getLatestDialog is
        // read.
        host.run(300);
        ShadowDialog.getLatestDialog().findViewById(channel).performClick();
        // getNextStartedActivity takes one intent from Robolectric's queue of started activities;
        // null means the channel click started nothing.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The 800 ms after the click let work the app posted, such as the share report, finish
        // before the caller asserts.
        host.run(800);
        return sent;
    }

    /** How many completed shares the server replacement has recorded for the signed-in user (this call adds one). */
    private static int reportedShares() throws Exception {
        // Reads data.shares from the invite_share answer for the signed-in uid and session;
        // subtracting one leaves the earlier total, e.g. an answer of 5 after four channel shares
        // gives 4.
        return call("/app/advert/invite_share.php?share_type=0&uid=" + AppUser.getInstance().getUser().getUid()
                + "&session_id=" + AppUser.getInstance().getUser().getSessionId()).getJSONObject("data").getInt("shares") - 1;
    }

    @Test
    public void sharesHandOnToEachChannelsAppAndReportCompletion() throws Exception {
        // Each count-checking test signs in its own phone, so reportedShares counts only that
        // test's shares.
        Host host = openShareTab("13900000809");
        // Both target packages are installed before any share; the next test shows what happens
        // without them.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // The expected link is built from the code the tab shows, so the check holds for whatever
        // code the server assigned.
        String code = ((TextView) host.top().findViewById(R.id.tv_share_code)).getText().toString();
        String link = Host.server.baseUrl() + "/pages/invite.html?code=" + code;

        Intent wechat = shareTo(host, R.id.iv_share_wechat);
        assertEquals(Intent.ACTION_SEND, wechat.getAction());
        assertEquals("com.tencent.mm", wechat.getPackage());
        assertEquals("一起来赚零花钱", wechat.getStringExtra(Intent.EXTRA_SUBJECT));
        // endsWith is used because the shared text carries words before the link.
        assertTrue(wechat.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        Intent moments = shareTo(host, R.id.iv_share_moments);
        assertEquals("com.tencent.mm", moments.getPackage());
        assertTrue(moments.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        Intent qq = shareTo(host, R.id.iv_share_qq);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        Intent qzone = shareTo(host, R.id.iv_share_qzone);
        assertEquals("com.tencent.mobileqq", qzone.getPackage());
        // For this channel the link must follow a space, so it is checked with the space in front.
        assertTrue(qzone.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));

        // Four channels were shared, so four completed shares were reported.
        assertEquals(4, reportedShares());
    }

    @Test
    public void sharesWithoutTheAppShowTheCodesMessageAndReportNothing() throws Exception {
        Host host = openShareTab("13900000810");
        // With no package installed the click starts no activity and shows a toast instead.
        assertNull(shareTo(host, R.id.iv_share_moments));
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Installing only one package shows the check is per channel: the qzone channel needs the
        // other package and still refuses.
        install("com.tencent.mm");
        assertNull(shareTo(host, R.id.iv_share_qzone));
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        // Refused shares are not reported, so the count stays zero.
        assertEquals(0, reportedShares());
    }

    @Test
    public void qrDialogShowsInviteCodeImageAndSaveDialogSavesIt() throws Exception {
        Host host = openShareTab("13800138000");
        host.top().findViewById(R.id.rl_share_face2face).performClick();
        // 3000 ms give the dialog time to build its code image before the drawable is checked.
        host.run(3000);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(host.screen().contains("请好友用微信扫一扫下方二维码"));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_dialog_share_image)).getDrawable());
        // The QR dialog is closed before the next tap, so the tab is in front again for the
        // picture button.
        qr.findViewById(R.id.iv_dialog_share_close).performClick();
        host.run(300);

        host.top().findViewById(R.id.rl_share_picture).performClick();
        host.run(3000);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(host.screen().contains("保存图片分享给好友，好友扫码注册即成为您的徒弟"));
        assertNotNull(((ImageView) save.findViewById(R.id.iv_dialog_share_image)).getDrawable());
        save.findViewById(R.id.tv_dialog_save).performClick();
        host.run(3000);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存至"));
        // The toast names the saved path after its fixed prefix; cutting the prefix off leaves the
        // file to check.
        File saved = new File(toast.substring("图片已保存至".length()));
        // The file must sit directly in a folder named Pictures and must not be empty.
        assertTrue(saved.getParentFile().getName().equals("Pictures") && saved.length() > 0);
        // Saving also dismisses the dialog.
        assertTrue(!save.isShowing());
    }
}
