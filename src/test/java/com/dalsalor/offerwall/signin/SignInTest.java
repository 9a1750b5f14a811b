/*
 * Runs the sign-in, registration, password-reset and sign-out flows from app start against the
 * test server. staleStart signs a phone in on the device, then logs the same phone in straight on
 * the server, so the launch ends on the fast-login screen. The helpers wait by polling: await runs
 * the app in 200 ms steps until a condition holds, open clicks and awaits an activity type, toast
 * awaits a toast text, and captcha waits until the server holds a code for the user's uid and
 * session and the image has loaded. SMS codes the server issued are read back through
 * Host.server.code and typed in.
 */
package com.dalsalor.offerwall.signin;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.FastLoginActivity;
import com.dalsalor.offerwall.FgtPasswordActivity;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.LoginActivity;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.RegisterActivity;
import com.dalsalor.offerwall.account.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs from the app's start, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Logs phone in on the server directly (as another device would) and gives the answer. */
    static JSONObject serverLogin(String phone, String password) throws Exception {
        // Phone and password go unencoded into the query; the tests read answer code 0 as a
        // successful login.
        try (InputStream in = new URL(Host.server.baseUrl() + "/app/user/login.php?username=" + phone + "&password=" + password).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A device whose saved session was replaced by a later login elsewhere: the splash opens fast login. */
    static Host staleStart(String phone) throws Exception {
        Host host = new Host().signIn(phone, "123456");
        // Must run after signIn and before launch, so the launch meets a saved session the server
        // has replaced.
        serverLogin(phone, "123456");
        return await(host.launch(), () -> host.top() instanceof FastLoginActivity);
    }

    /** Runs the app until done (at most 20 s). */
    static Host await(Host host, BooleanSupplier done) throws Exception {
        // Checks before each step and returns without failing when the 100 steps run out, so
        // callers assert the condition themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.run(200);
        return host;
    }

    static Activity click(Host host, int id) throws Exception {
        host.top().findViewById(id).performClick();
        // Returns whichever activity is on top after 300 ms of app time.
        return host.run(300).top();
    }

    /** Clicks and runs until the top activity is of the given type. */
    static Activity open(Host host, int id, Class<? extends Activity> type) throws Exception {
        click(host, id);
        await(host, () -> type.isInstance(host.top()));
        // host.screen() is the failure message, so a failing open reports what was shown instead.
        assertTrue(host.screen(), type.isInstance(host.top()));
        return host.top();
    }

    static void toast(Host host, String text) throws Exception {
        await(host, () -> ShadowToast.showedToast(text));
        assertTrue(host.screen(), ShadowToast.showedToast(text));
    }

    static void type(Host host, int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    /** The code in the captcha image the screen loaded through Glide (after it has loaded). */
    static String captcha(Host host) throws Exception {
        ImageView image = host.top().findViewById(R.id.imgv_tab_code);
        // The server keys captcha codes by the signed-in uid and session, e.g.
        // captcha:10001|<session>, so the key is built from the device's current user.
        String key = "captcha:" + AppUser.getInstance().getUser().getUid() + "|" + AppUser.getInstance().getUser().getSessionId();
        // Waits for both, so the code returned belongs to an image already shown.
        await(host, () -> Host.server.code(key) != null && image.getDrawable() != null);
        return Host.server.code(key);
    }

    @Test
    public void fastLoginTogglesHelpOpensLoginAndRestartsWithTheDeviceSession() throws Exception {
        Host host = staleStart("13800138000");
        // The outdated session is reported with a toast on the fast-login screen.
        toast(host, "登录已失效，请重新登录");
        Activity fast = host.top();
        // Each pair is a help icon and its text; the first click must change the text's visibility
        // and the second restore it.
        for (int[] help : new int[][]{{R.id.imgv_fast_login_what, R.id.tv_fast_login_question}, {R.id.imgv_login_what, R.id.tv_login_question}}) {
            View text = fast.findViewById(help[1]);
            int before = text.getVisibility();
            click(host, help[0]);
            assertNotEquals(before, text.getVisibility());
            click(host, help[0]);
            assertEquals(before, text.getVisibility());
        }
        // Back from the login screen returns to the same fast-login instance.
        open(host, R.id.tv_fast_login_login, LoginActivity.class).onBackPressed();
        assertTrue(host.run(300).top() == fast);

        // The click signs out at once; the restarted splash signs in with the device session.
        fast.findViewById(R.id.tv_fast_login_fast_login).performClick();
        // Checked at once, before the app runs on, so the sign-out is shown to happen on the click
        // itself.
        assertFalse(AppUser.getInstance().isLoggedIn());
        await(host, () -> AppUser.getInstance().isLoggedIn());
        assertTrue(fast.isFinishing());
        // 10001 is the uid the password login of 13800138000 yields in the next test, so the
        // device session signs in as a user of its own.
        assertNotEquals(10001, AppUser.getInstance().getUser().getUid());
    }

    @Test
    public void passwordLoginEntersMainAndARestartGoesStraightThere() throws Exception {
        Host host = staleStart("13800138000");
        Activity fast = host.top();
        Activity login = open(host, R.id.tv_fast_login_login, LoginActivity.class);
        type(host, R.id.et_login_account, "13800138000");
        type(host, R.id.et_login_password, "123456");
        open(host, R.id.tv_login_login, MainActivity.class);
        // Entering main finishes both the fast-login and the login screen.
        assertTrue(fast.isFinishing() && login.isFinishing());
        assertEquals(10001, AppUser.getInstance().getUser().getUid());

        // A new Host launched without signIn still goes to main as uid 10001, so the login was
        // saved on the device.
        Host again = new Host().launch();
        await(again, () -> again.top() instanceof MainActivity);
        assertTrue(again.screen(), again.top() instanceof MainActivity);
        assertEquals(10001, AppUser.getInstance().getUser().getUid());
    }

    @Test
    public void loginRefusesEmptyFieldsOnTheScreenAndShowsTheServersMessage() throws Exception {
        Host host = staleStart("13800138000");
        open(host, R.id.tv_fast_login_login, LoginActivity.class);
        type(host, R.id.et_login_account, "13800138000");
        // A missing password is refused before any request, so its toast is already the latest
        // after 300 ms.
        click(host, R.id.tv_login_login);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(host, R.id.et_login_account, "");
        type(host, R.id.et_login_password, "123456");
        click(host, R.id.tv_login_login);
        assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
        type(host, R.id.et_login_account, "13800138000");
        type(host, R.id.et_login_password, "999999");
        // A wrong password reaches the server; its message is awaited as a toast and the login
        // screen stays on top.
        click(host, R.id.tv_login_login);
        toast(host, "账号或密码错误");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void registrationWithCaptchaAndSmsCodeEntersMain() throws Exception {
        Host host = staleStart("13800138000");
        open(host, R.id.tv_fast_login_login, LoginActivity.class);
        TextView send = open(host, R.id.tv_login_register, RegisterActivity.class).findViewById(R.id.tb_tab_send);
        // The captcha is awaited but 0000 is typed, so the server refuses the SMS request and the
        // button stays enabled.
        captcha(host);
        type(host, R.id.et_register_phone, "13900000450");
        type(host, R.id.ed_tab_verification_code, "0000");
        click(host, R.id.tb_tab_send);
        toast(host, "图形验证码错误，请点击图片刷新");
        assertTrue(send.isEnabled());

        // Clicking the image asks for a new captcha, whose code is then typed in.
        click(host, R.id.imgv_tab_code);
        type(host, R.id.ed_tab_verification_code, captcha(host));
        click(host, R.id.tb_tab_send);
        // The button disables and counts down once the server has sent the SMS code.
        await(host, () -> !send.isEnabled());
        assertTrue(send.getText().toString(), send.getText().toString().endsWith("秒后重发"));

        type(host, R.id.et_register_verification, "0000");
        type(host, R.id.et_register_password, "abc123");
        click(host, R.id.tv_register_submit);
        toast(host, "短信验证码错误");
        // The SMS code is read from the server under sms:3:<phone>.
        type(host, R.id.et_register_verification, Host.server.code("sms:3:13900000450"));
        open(host, R.id.tv_register_submit, MainActivity.class);
        assertEquals("13900000450", AppUser.getInstance().getUser().getPhone());
        assertTrue(AppUser.getInstance().isLoggedIn());
        // A direct server login with the new password answers code 0, so the account exists on the
        // server.
        assertEquals(0, serverLogin("13900000450", "abc123").getInt("code"));
    }

    @Test
    public void smsButtonChecksFieldsAndCountsDownOnlyAfterTheServerAccepts() throws Exception {
        Host host = staleStart("13800138000");
        open(host, R.id.tv_fast_login_login, LoginActivity.class);
        TextView send = open(host, R.id.tv_login_register, RegisterActivity.class).findViewById(R.id.tb_tab_send);
        // The idle label is kept to check the button returns to it after the countdown.
        CharSequence idle = send.getText();
        click(host, R.id.tb_tab_send);
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        type(host, R.id.et_register_phone, "13800138000");
        click(host, R.id.tb_tab_send);
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        type(host, R.id.ed_tab_verification_code, captcha(host));
        click(host, R.id.tb_tab_send);
        // The server refuses an already registered phone; the button keeps its idle label and
        // stays enabled, so no countdown starts.
        toast(host, "该手机号已注册");
        assertTrue(send.isEnabled());
        assertEquals(idle, send.getText());

        click(host, R.id.imgv_tab_code);
        type(host, R.id.et_register_phone, "13900000451");
        type(host, R.id.ed_tab_verification_code, captcha(host));
        click(host, R.id.tb_tab_send);
        await(host, () -> !send.isEnabled());
        String first = send.getText().toString();
        // Advancing the main looper 10 s must change the countdown label while the button stays
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(first, send.getText().toString());
        assertFalse(send.isEnabled());
        // After 55 s more, 65 s in all, the countdown is over: the button is enabled again with
        // its idle label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(send.isEnabled());
        assertEquals(idle, send.getText());
    }

    @Test
    public void forgottenPasswordSetsANewOne() throws Exception {
        Host host = staleStart("13900000400");
        open(host, R.id.tv_fast_login_login, LoginActivity.class);
        TextView send = open(host, R.id.tv_login_fgt_password, FgtPasswordActivity.class).findViewById(R.id.tb_tab_send);
        type(host, R.id.et_fgt_password_phone, "13900000400");
        type(host, R.id.ed_tab_verification_code, captcha(host));
        click(host, R.id.tb_tab_send);
        await(host, () -> !send.isEnabled());
        // This flow's SMS code is read under sms:4:<phone>.
        type(host, R.id.et_fgt_password_msg_verification, Host.server.code("sms:4:13900000400"));
        type(host, R.id.et_fgt_password_new_password, "654321");
        open(host, R.id.tv_fgt_password_submit, MainActivity.class);
        // The old password now answers code 2 and the new one code 0, so the reset took effect on
        // the server.
        assertEquals(2, serverLogin("13900000400", "123456").getInt("code"));
        assertEquals(0, serverLogin("13900000400", "654321").getInt("code"));
    }

    @Test
    public void userInfoLogoutClearsTheSavedUser() throws Exception {
        Host host = new Host().signIn("13900000402", "123456").launch();
        await(host, () -> host.top() instanceof MainActivity);
        click(host, R.id.rl_tab_account);
        open(host, R.id.img_avatar, UserInfoActivity.class);
        // Quitting from user info ends on fast login with a toast, and the device holds no
        // signed-in user.
        open(host, R.id.rl_user_info_quit, FastLoginActivity.class);
        toast(host, "您已经成功注销!");
        assertFalse(AppUser.getInstance().isLoggedIn());
    }

    @Test
    public void anAnswerWithCode3ClosesEveryScreenAndOpensFastLogin() throws Exception {
        Host host = new Host().signIn("13900000401", "123456").launch();
        await(host, () -> host.top() instanceof MainActivity);
        Activity main = host.top();
        // Logging in again on the server replaces the device session, so the money tab's request
        // is refused and the app opens fast login.
        serverLogin("13900000401", "123456");
        open(host, R.id.tv_tab_money, FastLoginActivity.class);
        // The main activity is finished as well, not only the screen on top.
        assertTrue(main.isFinishing());
        toast(host, "未登录");
    }
}
