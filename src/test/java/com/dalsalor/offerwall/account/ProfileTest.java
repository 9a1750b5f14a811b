/*
 * Robolectric tests of the profile screens reached from the account tab, each run against
 * Host.server. Most tests open a screen with Ui taps, type into its fields and confirm. They then
 * check up to three places: the toast or dialog text the app shows, the values saved in AppUser's
 * preferences, and whether the server now takes the new credentials, through Ui.canSignIn. SMS
 * codes are read back from Host.server.code under a key of the form sms, a number and the phone.
 * Tests that change a nickname, password or phone each sign in with a phone no other test uses.
 */
package com.dalsalor.offerwall.account;

import android.app.Activity;
import android.app.Dialog;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.money.WXCashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User info, nickname, password, security phone, new phone and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Signs in, opens the account tab and taps the avatar: the user info screen. */
    private static Activity userInfo(Host host) throws Exception {
        // Ui.launch waits for MainActivity and each tap runs the app for 1200 ms, so the top
        // activity returned is the user info screen after it has loaded.
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.img_avatar));
        return host.top();
    }

    @Test
    public void userInfoShowsProfileAndOpensEditScreens() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Activity info = userInfo(host);
        assertEquals("小明", Ui.text(info, R.id.tv_user_info_nickname));
        assertEquals("已绑定", Ui.text(info, R.id.tv_user_info_security_status));
        assertEquals("进行绑定", Ui.text(info, R.id.tv_user_info_wechat_status));
        // rows and screens pair by index, four each. After each screen closes, the next row is
        // tapped on the info screen's own views.
        int[] rows = {R.id.rl_user_info_nickname, R.id.rl_user_info_security, R.id.rl_user_info_change_password, R.id.rl_user_info_bind_wechat};
        Class<?>[] screens = {SetNicknameActivity.class, ValidatePhoneActivity.class, ModifyPwdActivity.class, WXCashActivity.class};
        for (int k = 0; k < rows.length; k++) {
            Ui.tap(host, info.findViewById(rows[k]));
            assertEquals(screens[k], host.top().getClass());
            host.top().finish();
            host.run(300);
        }
    }

    @Test
    public void nicknameEmptyRefusedThenSavedAndShownEverywhere() throws Exception {
        Host host = new Host().signIn("13900000901", "123456");
        Activity info = userInfo(host);
        // This form of tap goes to whatever activity is on top, here the user info screen.
        Ui.tap(host, R.id.rl_user_info_nickname);
        // A nickname of only spaces counts as empty: it is refused with the nickname prompt and
        // not saved.
        Ui.type(host, R.id.et_nickname, "  ");
        Ui.tap(host, R.id.tv_submit);
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        Ui.type(host, R.id.et_nickname, "新昵称");
        Ui.tap(host, R.id.tv_submit);
        assertEquals("修改昵称成功", Ui.dialogText(R.id.tv_msg));
        // Cancelling the success dialog closes the nickname screen and leaves user info on top.
        ShadowDialog.getLatestDialog().cancel();
        host.run(300);
        assertEquals(info, host.top());
        // Resuming user info makes it show the saved name.
        host.resumeTop();
        assertEquals("新昵称", Ui.text(info, R.id.tv_user_info_nickname));
        info.finish();
        // Closing user info and resuming main brings back the account tab with the new name, and
        // the preferences hold it under mName.
        host.run(300).resumeTop();
        assertEquals("新昵称", Ui.text(AccountTabTest.tab(host.top()), R.id.tv_name));
        assertEquals("新昵称", AppUser.getInstance().getPreferences().getString("mName", ""));
    }

    @Test
    public void passwordChangesWithCodeSentToSavedPhone() throws Exception {
        Host host = new Host().signIn("13900000902", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_mobile_security_on));
        // The saved phone is masked, showing only its first three and last four digits.
        assertEquals("当前绑定手机号：139****0902", Ui.text(host.top(), R.id.tv_mobile_num));
        Ui.tap(host, R.id.btn_get_code);
        // The code Host.server issued for this phone after the tap above.
        Ui.type(host, R.id.et_validate, Host.server.code("sms:2:13900000902"));
        Ui.type(host, R.id.et_pwd1, "654321");
        // The second password differs only in its last digit and must be refused before anything
        // changes.
        Ui.type(host, R.id.et_pwd2, "654320");
        Ui.tap(host, R.id.tv_confirm);
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        Ui.type(host, R.id.et_pwd2, "654321");
        Ui.tap(host, R.id.tv_confirm);
        assertEquals("成功修改密码，请牢记您的新密码", Ui.dialogText(R.id.tv_msg));
        // Confirming the success dialog goes straight back to main.
        Ui.tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        assertEquals(main, host.top());
        // The server now takes the new password and refuses the old one.
        assertTrue(Ui.canSignIn("13900000902", "654321"));
        assertFalse(Ui.canSignIn("13900000902", "123456"));
    }

    /** A user without a phone sets one: mismatched passwords are refused; the phone is stored and signs in. */
    @Test
    public void securityPhoneIsSetWithCodeAndPasswordTwice() throws Exception {
        // There is no password sign-in here. This user has no phone, so signInBySession loads uid
        // 90903 from my_account.php with its session and saves it as the app's current user.
        Host host = new Host();
        Ui.signInBySession(90903, "s90903");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        // Without a phone, the tab offers rl_mobile_security_off, which opens
        // MobileSecurityActivity.
        Ui.tap(host, main.findViewById(R.id.rl_mobile_security_off));
        assertEquals(MobileSecurityActivity.class, host.top().getClass());
        Ui.type(host, R.id.et_phone, "13900000913");
        Ui.tap(host, R.id.btn_get_code);
        Ui.type(host, R.id.et_validate, Host.server.code("sms:1:13900000913"));
        Ui.type(host, R.id.et_pwd1, "abc123");
        Ui.type(host, R.id.et_pwd2, "abc124");
        Ui.tap(host, R.id.tv_confirm);
        assertEquals("两次输入的安全密码不一致!", ShadowToast.getTextOfLatestToast());
        // The refused attempt did not register the phone on the server.
        assertFalse(Ui.canSignIn("13900000913", "abc123"));
        Ui.type(host, R.id.et_pwd2, "abc123");
        Ui.tap(host, R.id.tv_confirm);
        Ui.tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        assertEquals(main, host.top());
        // After confirming, the app saved the new phone under mPhone, and that phone signs in with
        // the password typed twice.
        assertEquals("13900000913", AppUser.getInstance().getPreferences().getString("mPhone", ""));
        assertTrue(Ui.canSignIn("13900000913", "abc123"));
    }

    /** The bound phone is checked by SMS (a wrong code fails), then a new phone is bound and signs in. */
    @Test
    public void phoneValidatedThenNewPhoneBound() throws Exception {
        Host host = new Host().signIn("13900000904", "123456");
        userInfo(host);
        Ui.tap(host, R.id.rl_user_info_security);
        Activity validate = host.top();
        // The screen is filled in with the saved phone.
        assertEquals("13900000904", Ui.text(validate, R.id.et_validate_phone));
        Ui.tap(host, R.id.btn_get_code);
        String code = Host.server.code("sms:5:13900000904");
        // Picks a code that surely differs from the issued one: 1111 if the issued code is 0000,
        // otherwise 0000.
        Ui.type(host, R.id.et_validate_code, code.equals("0000") ? "1111" : "0000");
        Ui.tap(host, R.id.tv_submit);
        assertEquals("验证失败", Ui.dialogText(R.id.tv_msg));
        // A second code is asked for, and the one read after it is the latest issued.
        Ui.tap(host, R.id.btn_get_code);
        Ui.type(host, R.id.et_validate_code, Host.server.code("sms:5:13900000904"));
        Ui.tap(host, R.id.tv_submit);
        // The extra second gives the validate screen time to finish itself after opening the bind
        // screen.
        host.run(1000);
        assertEquals(BindNewPhoneActivity.class, host.top().getClass());
        assertTrue(validate.isFinishing() || validate.isDestroyed());

        Ui.type(host, R.id.ed_bind_new_phone_num, "13900000914");
        Ui.tap(host, R.id.btn_get_code);
        // The new phone gets its own code, read under that phone's key.
        Ui.type(host, R.id.et_validate_code, Host.server.code("sms:1:13900000914"));
        Ui.tap(host, R.id.tv_submit);
        assertEquals("安全手机修改为13900000914", Ui.dialogText(R.id.tv_msg));
        Ui.tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        assertEquals("13900000914", AppUser.getInstance().getPreferences().getString("mPhone", ""));
        // The password is kept, now paired with the new phone, and the old phone no longer signs
        // in.
        assertTrue(Ui.canSignIn("13900000914", "123456"));
        assertFalse(Ui.canSignIn("13900000904", "123456"));
    }

    /** The user closes the spinner before the answer comes: the answer lands and the screen still works. */
    @Test
    public void phoneCheckAnsweredAfterItsSpinnerIsClosedKeepsTheScreen() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        userInfo(host);
        Ui.tap(host, R.id.rl_user_info_security);
        Ui.type(host, R.id.et_validate_code, "0000");
        // The click, the short run and the cancel all happen while Host.server's lock is held, so
        // the spinner is gone before the answer can be sent. performClick with a 300 ms run stands
        // in for Ui.tap here, so only a short wait passes while the lock is held.
        synchronized (Host.server) { // the answer waits until the user has closed the shown spinner
            host.top().findViewById(R.id.tv_submit).performClick();
            host.run(300);
            ShadowDialog.getLatestDialog().cancel();
        }
        // Once the lock is released, the held answer arrives after its spinner is closed, and the
        // validate screen must still be on top.
        host.run(1200);
        assertEquals(ValidatePhoneActivity.class, host.top().getClass());
        // A second submit still works and, with the same code, gets the failure dialog.
        Ui.tap(host, R.id.tv_submit);
        assertEquals("验证失败", Ui.dialogText(R.id.tv_msg));
    }

    @Test
    public void feedbackTooShortRefusedThenStoredByServer() throws Exception {
        Host host = new Host().signIn("13900000900", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_feed_back));
        // Counted first so the test can show that the refused submit stores nothing.
        int before = Host.server.feedback().size();
        Ui.tap(host, R.id.tv_confirm);
        assertEquals("反馈意见字数不少于15个字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Host.server.feedback().size());
        // 18 characters including punctuation, above the 15-character minimum the toast names.
        String text = "提现到账很快，希望多一些简单的任务。";
        Ui.type(host, R.id.et_advice, text);
        Ui.tap(host, R.id.tv_confirm);
        // The dialog is taken now, before any later dialog could become the latest.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("感谢您的宝贵意见", Ui.dialogText(R.id.tv_msg));
        List<Map<String, String>> all = Host.server.feedback();
        // The newest stored entry carries the typed text and the signed-in uid 90900.
        assertEquals(text, all.get(all.size() - 1).get("content"));
        assertEquals("90900", all.get(all.size() - 1).get("uid"));
        Ui.tap(host, thanks.findViewById(R.id.tv_dialog_confirm));
        assertEquals(main, host.top());
    }
}
