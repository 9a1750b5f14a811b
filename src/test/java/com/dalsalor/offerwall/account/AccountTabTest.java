/*
 * Robolectric tests that drive the account tab through MainActivity and check what it shows
 * against the answers of Host.server, signed in through Host.signIn. Each test launches the app
 * with Ui.launch and taps into the account tab, then into its entries. Views are read from the
 * tab's own fragment view, found by tab(), or from whatever activity Host reports on top. A failed
 * network is brought about by pointing the offerwall.server system property at a local address the
 * app can't reach for one action, then pointing it back. Expected web-page URLs are rebuilt from
 * the server's settings by config().
 */
package com.dalsalor.offerwall.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.FastLoginActivity;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SingleWebViewActivity;
import com.dalsalor.offerwall.User;
import com.dalsalor.offerwall.money.CashDetailsActivity;
import com.dalsalor.offerwall.money.FAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The account tab, income details, about us and the single web page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    /** Cached values show while my_account.php can't answer; once it answers they are refreshed and cached. */
    @Test
    public void tabShowsCachedValuesThenRefreshesFromServer() throws Exception {
        // This account has uid 90900 on Host.server, as the ID assertion shows, and its server
        // balance and total income are the 30.00 asserted further down.
        Host host = new Host().signIn("13900000900", "123456");
        Activity main = Ui.launch(host);
        // Writing 1.00 and 2.00 on the cached User before the tab is first opened lets the next
        // assertions tell cached figures from the server's 30.00.
        User cached = AppUser.getInstance().getUser();
        cached.setBalance("1.00");
        cached.setTotalIncome("2.00");
        // The current address is kept so it can be put back once the failed load has been seen.
        String server = System.getProperty("offerwall.server");
        // From here the tab's request can't be answered, so the tab can only show the cached user.
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        assertEquals("账户明细", Ui.text(tab(main), R.id.tv_name));
        assertEquals("ID：90900", Ui.text(tab(main), R.id.tv_id));
        assertEquals("1.00元", Ui.text(tab(main), R.id.tv_balance));
        assertEquals("2.00元", Ui.text(tab(main), R.id.tv_history_income));

        System.setProperty("offerwall.server", server);
        // Leaving for the money tab and coming back opens the account tab again. This time the
        // request reaches the restored server and replaces the cached figures.
        Ui.tap(host, main.findViewById(R.id.tv_tab_money));
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        assertEquals("30.00元", Ui.text(tab(main), R.id.tv_balance));
        assertEquals("30.00元", Ui.text(tab(main), R.id.tv_history_income));
        assertEquals("2.50元", Ui.text(tab(main), R.id.tv_today_income));
        assertEquals("白银", Ui.text(tab(main), R.id.tv_rank));
        assertEquals("下一等级：黄金", Ui.text(tab(main), R.id.tv_next_rank));
        assertEquals("还差200经验升级", Ui.text(tab(main), R.id.tv_experience));
        // The refreshed balance also reaches the preferences under mBalance, so it becomes the
        // cached value from then on.
        assertEquals("30.00", AppUser.getInstance().getPreferences().getString("mBalance", ""));
    }

    /** 注销 signs the user out and opens fast login; back on the tab, placeholders show and the name asks to sign in. */
    @Test
    public void quitSignsOutAndTabShowsPlaceholdersAndNameAsksToSignIn() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_quit));
        // Signing out opens fast login on top of main, and AppUser reports no signed-in user at
        // once.
        assertEquals(FastLoginActivity.class, host.top().getClass());
        assertFalse(AppUser.getInstance().isLoggedIn());
        // Closing fast login and resuming main is what makes the tab redraw for a signed-out user.
        host.top().finish();
        host.run(500).resumeTop();
        assertSame(main, host.top());
        assertEquals("请登录", Ui.text(tab(main), R.id.tv_name));
        assertEquals("请登录", Ui.text(tab(main), R.id.tv_rank));
        assertEquals("0.00元", Ui.text(tab(main), R.id.tv_balance));
        assertEquals("登录", Ui.text(tab(main), R.id.tv_account_login));
        // With no user, the name label itself leads to fast login.
        Ui.tap(host, tab(main).findViewById(R.id.tv_name));
        assertEquals(FastLoginActivity.class, host.top().getClass());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        // ids and screens are paired by index, nine each, so an entry added to one array needs its
        // screen at the same place in the other.
        int[] ids = {R.id.img_avatar, R.id.rl_account_details, R.id.rl_chashin_details, R.id.rl_message_center,
                R.id.rl_mobile_security_on, R.id.tv_account_help, R.id.rl_feed_back, R.id.rl_about_us, R.id.tv_account_level};
        Class<?>[] screens = {UserInfoActivity.class, AccountDetailsActivity.class, CashDetailsActivity.class,
                MessageCenterActivity.class, ModifyPwdActivity.class, FAQActivity.class, FeedBackActivity.class,
                AboutUsActivity.class, SingleWebViewActivity.class};
        // After each screen is closed the loop checks that main is on top again, because the next
        // tap looks up its entry on main's views.
        for (int k = 0; k < ids.length; k++) {
            Ui.tap(host, main.findViewById(ids[k]));
            assertEquals(screens[k], host.top().getClass());
            host.top().finish();
            host.run(300);
            assertSame(main, host.top());
        }
    }

    /** Page 1 fills the rows and the header totals; load-more appends, after a failed one too; an empty page keeps them; refresh replaces. */
    @Test
    public void incomeDetailsArePagedAndBalanceCached() throws Exception {
        Host host = new Host().signIn("13900000900", "123456");
        Activity main = Ui.launch(host);
        // Zeroing the cached balance first lets the assertions below show that opening the details
        // screen wrote the server's 30.00 back into the user and its preferences.
        AppUser.getInstance().getUser().setBalance("0.00");
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_account_details));
        Activity details = host.top();
        RecyclerView rows = details.findViewById(R.id.recycler);
        assertEquals("余额：30.00元", Ui.text(details, R.id.tv_balance));
        assertEquals("累计收入：30.00元", Ui.text(details, R.id.tv_income));
        // Page 1 of the details holds 10 rows.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("30.00", AppUser.getInstance().getUser().getBalance());
        assertEquals("30.00", AppUser.getInstance().getPreferences().getString("mBalance", ""));

        // Scrolling to the last of the 10 rows puts the list at its bottom, where a pull upward
        // asks for the next page.
        rows.scrollToPosition(9);
        host.run(300);
        android.view.View refresh = details.findViewById(R.id.refresh);
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        // A drag from 50 pixels above the bottom up to the top is a load-more pull, made while the
        // server can't be reached; the address is set again right after it.
        Ui.drag(host, refresh, refresh.getHeight() - 50, 0);
        System.setProperty("offerwall.server", Host.server.baseUrl());
        // The failed page shows the network error toast and leaves the 10 rows in place.
        assertEquals(details.getString(R.string.toast_txt_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows.getAdapter().getItemCount());
        Ui.drag(host, refresh, refresh.getHeight() - 50, 0);
        // The same pull, now answered, appends page 2's 2 rows: 10 + 2 = 12. This shows a failed
        // load-more does not skip its page.
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.scrollToPosition(11);
        host.run(300);
        Ui.drag(host, refresh, refresh.getHeight() - 50, 0);
        // A further pull gets an empty page: a toast says there is no more data, and the 12 rows
        // stay.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows.getAdapter().getItemCount());

        rows.scrollToPosition(0);
        host.run(300);
        // At the top, a drag downward from y = 50 to the view's height is pull-to-refresh. It
        // reloads page 1 and replaces the rows, so 12 drops back to 10.
        Ui.drag(host, refresh, 50, refresh.getHeight());
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void aboutUsShowsVersionAndWebPagesFollowType() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_about_us));
        assertEquals("V1.0.6", Ui.text(host.top(), R.id.tv_about_us_version));
        host.top().finish();
        host.run(300);

        // The level entry opens SingleWebViewActivity on the about_level page with its own title.
        Ui.tap(host, main.findViewById(R.id.tv_account_level));
        WebView page = host.top().findViewById(R.id.wv_share_cheats_content);
        assertEquals(config("about_level"), shadowOf(page).getLastLoadedUrl());
        assertEquals("等级说明", Ui.text(host.top(), R.id.tv_act_title));

        // Started directly with type 0, the same activity loads invite_help instead, so the type
        // extra chooses the page.
        host.start(new Intent(main, SingleWebViewActivity.class).putExtra("type", 0)).run(500);
        page = host.top().findViewById(R.id.wv_share_cheats_content);
        assertEquals(config("invite_help"), shadowOf(page).getLastLoadedUrl());
    }

    /** The account tab's own view (other tabs reuse some of its ids). */
    static android.view.View tab(Activity main) {
        // The fragment is looked up with its class name as the tag, so the account tab must have
        // been shown once. Otherwise findFragmentByTag gives null and this call fails.
        return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag(AccountFragment.class.getName()).getView();
    }

    private static String config(String key) {
        // Reads the key from the config object of the server's settings and puts the server's base
        // URL in place of {base}. For example, {base}/a.html becomes the base URL followed by
        // /a.html.
        return Host.server.settings().getAsJsonObject("config").get(key).getAsString().replace("{base}", Host.server.baseUrl());
    }
}
