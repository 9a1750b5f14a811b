/*
 * End-to-end Robolectric tests of the money tab, the cash entry, Alipay and WeChat cash-out, the
 * history, the income ranking and the FAQ and customer-service pages. Each test starts the app
 * against the server replacement in Host.server. The package-private static helpers are shared
 * with CashRulesTest: api calls the server directly, me supplies the signed-in user's credentials,
 * click, type and text act on views, and advance steps the main looper's clock. After each action
 * the helpers run the host for a fixed time so that network replies are handled before assertions
 * read the screen. Server settings are shared across tests, so any test that changes them restores
 * them in finally.
 */
package com.dalsalor.offerwall.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.User;
import com.dalsalor.offerwall.account.MobileSecurityActivity;
import com.dalsalor.offerwall.mission.TaskFlowTest;
import com.dalsalor.offerwall.widget.UpMarqueeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The money jobs, each followed from the app's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoneyJobsTest {

    /** A GET on the server replacement, answered as JSON. */
    static JSONObject api(String path, String query) throws Exception {
        // The query is appended without encoding, so callers must pass values that are already
        // URL-safe. The whole body is read and decoded as UTF-8 before parsing.
        try (InputStream in = new URL(Host.server.baseUrl() + path + "?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** uid and session_id of the signed-in user, for the server's own view of that user. */
    static String me() {
        // Reads the AppUser singleton, so it only gives a usable query after a sign-in or session
        // load has filled in the user.
        User u = AppUser.getInstance().getUser();
        return "uid=" + u.getUid() + "&session_id=" + u.getSessionId();
    }

    /** Signs in, launches the app and closes the upgrade offer: the main screen on its money tab. */
    static Host main(String phone) throws Exception {
        // Five seconds let the startup requests finish, including the one that may bring up the
        // upgrade dialog.
        Host host = new Host().signIn(phone, "123456").launch().run(5000);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        // The upgrade offer does not always appear, so it is dismissed only when a dialog is
        // actually showing.
        if (upgrade != null && upgrade.isShowing()) upgrade.dismiss();
        return host.run(300);
    }

    static void click(Host host, int id) throws Exception {
        // Looks the view up in the current top activity, so the id must belong to that screen. The
        // 1.2 s run lets the navigation or request that the click starts settle.
        host.top().findViewById(id).performClick();
        host.run(1200);
    }

    static void clickDialog(Host host, int id) throws Exception {
        // Acts on whichever dialog was shown last, so callers click only when the dialog they mean
        // is the newest.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.run(1200);
    }

    /**
     * Only sets the text without running the host, because a click normally follows and does the
     * running.
     */
    static void type(Host host, int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lets the app's clock run on by the given seconds, the network answering in between. */
    static void advance(Host host, int seconds) throws Exception {
        // Steps one second at a time with a short real sleep, so that replies arriving on network
        // threads are handled between timer ticks rather than after every timer has already fired.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(15);
        }
        host.run(800);
    }

    /** The title of the line the marquee is on, from the lines the app received (the carousel changes with other tests' cash-outs). */
    static String onShow(UpMarqueeView marquee) throws Exception {
        // The marquee's index points at the next line, so the line on show is index-1 taken modulo
        // the list size. With 3 lines and index 4 that gives (4-1)%3 = 0, the first line. Index 0
        // means nothing has been shown yet, and the title is the part before '|'.
        List<String> received = TaskFlowTest.field(marquee, "list");
        int index = TaskFlowTest.field(marquee, "index");
        return index == 0 ? "" : received.get((index - 1) % received.size()).split("\\|")[0];
    }

    @Test
    public void moneyTabShowsBalanceAndRefetchesMarqueeAfterEachPass() throws Exception {
        Host host = main("13900000702");
        assertEquals("15.00", text(host.top(), R.id.tv_balance));
        TextView title = (TextView) host.top().findViewById(R.id.tv_marquee_title);
        UpMarqueeView marquee = host.top().findViewById(R.id.umv_money_scroll);
        // The marquee may be on any line by now; its slide-in takes 200 ms.
        host.runUntil(10000, () -> title.length() > 0 && onShow(marquee).equals(title.getText().toString()));
        assertEquals(onShow(marquee), title.getText().toString());

        // A cash-out elsewhere; the marquee shows it once its current pass has ended.
        JSONObject login = api("/app/user/login.php", "username=13900000707&password=123456").getJSONObject("data").getJSONObject("userInfo");
        api("/app/cash/alipay/apply_cash.php", "uid=90707&session_id=" + login.getString("session_id") + "&money=10");
        boolean seen = false;
        // Checks every 5 s for up to 300 s of app clock for the new line to reach the title.
        for (int s = 0; s < 300 && !seen; s += 5) {
            advance(host, 5);
            seen = title.getText().toString().equals("用户139****0707成功提现10.00元");
        }
        assertTrue(seen);

        // A reply with code 0 and no lines empties the marquee and hides it.
        Fragment money = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(Money2Fragment.class.getName());
        // onCarouselResult is private, so it is called reflectively with success true and a reply
        // that has no list.
        Method reply = Money2Fragment.class.getDeclaredMethod("onCarouselResult", boolean.class, JSONObject.class);
        reply.setAccessible(true);
        reply.invoke(money, true, new JSONObject("{\"code\":0}"));
        assertEquals(View.GONE, host.top().findViewById(R.id.rl_money_scroll_content).getVisibility());
    }

    /** The marquee reports the end of each pass once, and one its screen dropped without stopping it is freed. */
    @Test
    public void marqueeReportsEachPassOnceAndIsFreedOnceDropped() throws Exception {
        new Host();
        UpMarqueeView marquee = new UpMarqueeView(RuntimeEnvironment.getApplication());
        int[] ends = {0};
        marquee.setIGetData(new UpMarqueeView.IGetData() {
            @Override public void onLoopEnd() { ends[0]++; }
            @Override public void onEmpty() { }
        });
        // Two lines scrolled every 1000 ms; over 5.5 s the pass end is reported twice, once per
        // pass.
        marquee.setList(Arrays.asList("a|1", "b|2"));
        marquee.startScroll(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(2, ends[0]);
        // Once the only strong reference is dropped, up to five collections must free the marquee,
        // so nothing it left scheduled on the main looper may still hold it.
        WeakReference<UpMarqueeView> ref = new WeakReference<>(marquee);
        marquee = null;
        for (int k = 0; k < 5 && ref.get() != null; k++) System.gc();
        assertNull(ref.get());
    }

    /** A running marquee whose list comes back empty stops, instead of dividing by the list's size. */
    @Test
    public void marqueeStopsWhenItsListComesBackEmpty() throws Exception {
        new Host();
        UpMarqueeView marquee = new UpMarqueeView(RuntimeEnvironment.getApplication());
        marquee.setList(Arrays.asList("a|1", "b|2"));
        marquee.startScroll(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Restarting with an empty list must leave the title empty after 3 s and must not throw.
        marquee.setList(new ArrayList<String>());
        marquee.startScroll(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("", text(marquee, R.id.tv_marquee_title));
    }

    @Test
    public void rankingFillsTopSlotsAndRowsFromIncomeRank() throws Exception {
        Host host = main("13800138000");
        click(host, R.id.tv_billboard);
        host.run(2000);
        // type=1 is the list the BillboardFragment with TYPE "1" shows, so the loop below picks
        // that page.
        JSONArray week = api("/app/user/income_rank.php", me() + "&type=1").getJSONObject("data").getJSONArray("list");
        View page = null;
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof BillboardFragment && "1".equals(f.getArguments().getString("TYPE"))) page = f.getView();
        }
        assertEquals("ID：" + week.getJSONObject(0).getString("uid"), text(page, R.id.tv_name_0));
        assertEquals("ID：" + week.getJSONObject(2).getString("uid"), text(page, R.id.tv_name_2));
        assertTrue(text(page, R.id.tv_reward_1).contains(week.getJSONObject(1).getString("sum_income")));
        // Rows below the three slots: rank 4 on, then placeholders past the list's end.
        View row4 = ((android.view.ViewGroup) page.findViewById(R.id.layout_below)).getChildAt(0);
        assertEquals("4", text(row4, R.id.tv_num));
        assertEquals(week.length() > 3, row4.findViewById(R.id.layout_).getVisibility() == View.VISIBLE);
        if (week.length() > 3) assertEquals("ID：" + week.getJSONObject(3).getString("uid"), text(row4, R.id.tv_name));
    }

    @Test
    public void cashEntryShowsBalanceMinimumsFromConfigAndLinks() throws Exception {
        // The minimums must be raised before launch because the app reads the config then. They
        // are put back in finally as soon as main returns, since the app already holds its copy.
        com.google.gson.JsonObject config = Host.server.settings().getAsJsonObject("config");
        config.addProperty("ali_cash_apply_min", 30);
        config.addProperty("wx_cash_apply_min", 20);
        Host host;
        try {
            host = main("13900000702");
        } finally {
            config.addProperty("ali_cash_apply_min", 10);
            config.addProperty("wx_cash_apply_min", 10);
        }
        click(host, R.id.tv_cashin);
        Activity cash = host.top();
        assertEquals("余额：15.00元", text(cash, R.id.tv_balance));
        assertEquals("30元起", text(cash, R.id.tv_cashin_desc_ali));
        assertEquals("20元起", text(cash, R.id.tv_cashin_desc_wx));
        // Each link must open its own activity, and finishing that activity must return to the
        // same cash entry instance.
        int[] links = {R.id.layout_details, R.id.layout_ali, R.id.layout_wx};
        Class<?>[] opened = {CashDetailsActivity.class, AliCashActivity.class, WXCashActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(host, links[i]);
            assertEquals(opened[i], host.top().getClass());
            host.top().finish();
            host.run(300);
            assertEquals(cash, host.top());
        }
    }

    @Test
    public void alipayBindsAndCashesOut() throws Exception {
        Host host = main("13900000701");
        click(host, R.id.tv_cashin);
        click(host, R.id.layout_ali);
        // This account has no Alipay account bound, so the first-time form with its amount,
        // account, account-repeat and name fields is used, and confirming the first dialog binds
        // the account.
        type(host, R.id.et_cash1, "20");
        type(host, R.id.et_account1, "13900000701");
        type(host, R.id.et_account2, "13900000701");
        type(host, R.id.et_name, "张三");
        click(host, R.id.tv_submit1);
        clickDialog(host, R.id.tv_dialog_confirm);          // agrees to bind the account
        assertEquals("提现申请已提交，预计1-3个工作日到账", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_msg));
        clickDialog(host, R.id.tv_dialog_confirm);
        assertEquals(CashActivity.class, host.top().getClass());
        // The local balance, the bound Alipay id and the server's record all reflect the 20.00
        // cash-out. The server stores the order with app_type 1.
        assertEquals("30.00", AppUser.getInstance().getUser().getBalance());
        assertEquals("13900000701", AppUser.getInstance().getUser().getAliId());
        JSONObject data = api("/app/cash/detail.php", me() + "&page=1").getJSONObject("data");
        assertEquals("30.00", data.getString("account"));
        assertEquals("20.00", data.getJSONArray("item").getJSONObject(0).getString("money"));
        assertEquals(1, data.getJSONArray("item").getJSONObject(0).getInt("app_type"));
    }

    @Test
    public void cashOutWithoutSecurityPhoneLeadsToMobileSecurity() throws Exception {
        // The seed account 90700 has no phone, so it signs in by its saved session, as the splash does.
        Host host = new Host();
        // Fetches the session from the server, then fills, saves and marks the user as logged in
        // before launch, which stands in for the splash path.
        JSONObject data = api("/app/user/session.php", "uid=90700&session_id=s90700").getJSONObject("data");
        AppUser.getInstance().updateFromJson(data);
        AppUser.getInstance().saveUser();
        AppUser.getInstance().setLoggedIn();
        host.launch().run(5000);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        if (upgrade != null && upgrade.isShowing()) upgrade.dismiss();
        click(host, R.id.tv_cashin);
        click(host, R.id.layout_ali);
        // Choosing Alipay without a security phone raises a warning dialog, and its confirm button
        // leads to MobileSecurityActivity.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("敬告", text(warning.getWindow().getDecorView(), R.id.tv_dialog_title));
        clickDialog(host, R.id.tv_dialog_confirm);
        assertEquals(MobileSecurityActivity.class, host.top().getClass());
    }

    @Test
    public void wechatBindsCashesOutAndPollsUntilPaid() throws Exception {
        Host host = main("13900000703");
        click(host, R.id.tv_cashin);
        click(host, R.id.layout_wx);
        // Host.server.code issues the code the server accepts for binding this uid's WeChat
        // account.
        type(host, R.id.et_code, Host.server.code("wx:90703"));
        click(host, R.id.tv_confirm);
        assertEquals("微信昵称：微信用户90703", text(host.top(), R.id.tv_wx_nick));
        type(host, R.id.et_cash, "20");
        click(host, R.id.tv_submit);
        assertEquals("余额：30.00元", text(host.top(), R.id.tv_balance));
        JSONObject order = api("/app/cash/detail.php", me() + "&page=1").getJSONObject("data").getJSONArray("item").getJSONObject(0);
        assertEquals("审核中", order.getString("title"));
        // The status service the cash-out started checks again a minute later; WeChat has paid by then.
        advance(host, 65);
        order = api("/app/cash/detail.php", me() + "&page=1").getJSONObject("data").getJSONArray("item").getJSONObject(0);
        assertEquals("已到账", order.getString("title"));
    }

    @Test
    public void wechatOnlyBindFinishesAfterBinding() throws Exception {
        Host host = main("13900000706");
        // The onlyBind extra of 1 opens the screen in bind-only mode, so it finishes as soon as
        // binding succeeds instead of showing the cash-out form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXCashActivity.class).putExtra("onlyBind", 1);
        host.start(intent).run(500);
        Activity bind = host.top();
        assertEquals("绑定微信", text(bind, R.id.tv_act_title));
        type(host, R.id.et_code, Host.server.code("wx:90706"));
        click(host, R.id.tv_confirm);
        assertTrue(bind.isFinishing() || bind.isDestroyed());
        assertEquals("微信用户90706", AppUser.getInstance().getUser().getWxName());
    }

    @Test
    public void historyShowsTheNewOrder() throws Exception {
        Host host = main("13900000708");
        click(host, R.id.tv_cashin);
        click(host, R.id.layout_details);
        // A fresh account's history shows the empty-history message in the retry view instead of
        // rows.
        assertEquals("暂无提现明细记录", text(host.top(), R.id.tv_retry));
        host.top().finish();
        host.run(300);
        click(host, R.id.layout_ali);
        // This account submits through the et_cash2 form, and the confirm dialog must be accepted
        // before the order is placed.
        type(host, R.id.et_cash2, "10");
        click(host, R.id.tv_submit2);
        clickDialog(host, R.id.tv_dialog_confirm);
        click(host, R.id.layout_details);
        Activity details = host.top();
        assertEquals("余额：40.00元", text(details, R.id.tv_balance));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) details.findViewById(R.id.recycler);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("支付宝提现", text(row, R.id.tv_name));
        assertEquals("审核中", text(row, R.id.tv_operation));
        assertEquals("10.00元", text(row, R.id.tv_cash));
    }

    @Test
    public void faqLoadsItsPageAndCustomerServiceCopiesDetails() throws Exception {
        Host host = main("13800138000");
        click(host, R.id.tv_cashin);
        click(host, R.id.tv_right_action);
        assertEquals(FAQActivity.class, host.top().getClass());
        // The FAQ page is loaded from the server replacement's base URL, so it can be checked
        // exactly.
        assertEquals(Host.server.baseUrl() + "/pages/faq.html", shadowOf((WebView) host.top().findViewById(R.id.pwv)).getLastLoadedUrl());
        click(host, R.id.tv_right_action);
        assertEquals(CustomerServiceActivity.class, host.top().getClass());
        String page = shadowOf((WebView) host.top().findViewById(R.id.service_webview)).getLastLoadedUrl();
        // The customer-service URL carries the signed-in uid in its query.
        assertTrue(page, page.startsWith(Host.server.baseUrl() + "/pages/service.html?") && page.contains("uid=10001"));
        click(host, R.id.tv_right_action);
        ClipboardManager clip = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied details start with the id and nickname and include the package name.
        assertTrue(copied, copied.startsWith("id:10001\nnickname:小明\n") && copied.contains("package:com.dalsalor.offerwall\n"));
        assertEquals("复制成功,请粘贴至输入框!", ShadowToast.getTextOfLatestToast());
        // The session id is left out of the copied text.
        assertFalse(copied.contains("session"));
    }
}
