/*
 * Robolectric tests that drive the cash-out screens and the WeChat status service against the
 * server replacement in Host.server, reusing the static helpers imported from MoneyJobsTest.
 * Several tests change server settings that later tests also read, such as the config minimums and
 * wx_pay_checks, so each change is put back in a finally block. The Alipay test checks how input
 * is clipped and refused. The polling tests start WXCheckStatusService directly and watch whether
 * it stops itself. The history test drives the refresh layout with hand-built touch drags.
 */
package com.dalsalor.offerwall.money;

import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.mission.TaskFlowTest;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.dalsalor.offerwall.money.MoneyJobsTest.advance;
import static com.dalsalor.offerwall.money.MoneyJobsTest.api;
import static com.dalsalor.offerwall.money.MoneyJobsTest.click;
import static com.dalsalor.offerwall.money.MoneyJobsTest.main;
import static com.dalsalor.offerwall.money.MoneyJobsTest.me;
import static com.dalsalor.offerwall.money.MoneyJobsTest.text;
import static com.dalsalor.offerwall.money.MoneyJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the cash-out jobs rest on: refusals, the status polling's stop rules, history paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CashRulesTest {

    /**
     * Signs in as the given phone, then opens the cash entry and its Alipay link, so the returned
     * host's top activity is the Alipay form.
     */
    private static Host alipay(String phone) throws Exception {
        Host host = main(phone);
        click(host, R.id.tv_cashin);
        click(host, R.id.layout_ali);
        return host;
    }

    @Test
    public void alipayCutsLongAmountsAndRefusesOverBalanceAndBelowTheServersMinimum() throws Exception {
        Host host = alipay("13900000702");
        type(host, R.id.et_cash2, "5");
        // An amount of 5 leaves the submit button disabled before any request is made.
        assertFalse(host.top().findViewById(R.id.tv_submit2).isEnabled());
        // The eleven-digit input is clipped to its first six characters, 137888, which is far
        // above the 15.00 balance, so submitting only produces the local refusal toast.
        type(host, R.id.et_cash2, "13788880001");
        assertEquals("137888", text(host.top(), R.id.et_cash2));
        click(host, R.id.tv_submit2);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The server's minimum, raised after the app read its config, refuses with its own message.
        JsonObject config = Host.server.settings().getAsJsonObject("config");
        // The shared server config is changed after launch, so the app's own check still passes 10
        // and the refusal has to come from the server.
        config.addProperty("ali_cash_apply_min", 20);
        try {
            type(host, R.id.et_cash2, "10");
            click(host, R.id.tv_submit2);
        } finally {
            // Puts back the value of 10 that other tests expect, even if the click throws.
            config.addProperty("ali_cash_apply_min", 10);
        }
        assertEquals("提现金额不能低于20元", ShadowToast.getTextOfLatestToast());
        // After the refusal the user stays on the form, no order exists on the server, and both
        // the server account and the local balance are unchanged.
        assertEquals(AliCashActivity.class, host.top().getClass());
        JSONObject data = api("/app/cash/detail.php", me() + "&page=1").getJSONObject("data");
        assertEquals("15.00", data.getString("account"));
        assertEquals(0, data.getJSONArray("item").length());
        assertEquals("15.00", AppUser.getInstance().getUser().getBalance());
    }

    /** A WeChat order of the signed-in user 90704, placed on the server. */
    private static String order() throws Exception {
        // Places a 10.00 WeChat cash-out directly on the server and returns the order id that the
        // status service is given.
        return api("/app/cash/weixin/apply_cash.php", me() + "&money=10").getJSONObject("data").getString("order_id");
    }

    private static ServiceController<WXCheckStatusService> poll(Host host, String orderId) throws Exception {
        // The order id travels in the "mOid" extra, the same key the restart test redelivers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXCheckStatusService.class).putExtra("mOid", orderId);
        ServiceController<WXCheckStatusService> service = Robolectric.buildService(WXCheckStatusService.class, intent).create().startCommand(0, 1);
        // Runs the host for one second so that the reply to the service's first status check is
        // handled before the caller asserts.
        host.run(1000);
        return service;
    }

    @Test
    public void pollingGoesOnWhileTryIsOneAndStopsOnceItIsNot() throws Exception {
        Host host = main("13900000704");
        // With wx_pay_checks at 2, the value the next test restores, the server pays on the second
        // check, so the first reply still carries try 1.
        ServiceController<WXCheckStatusService> service = poll(host, order());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());      // first check: try 1
        // Sixty-one seconds of app clock take the service past its wait until the next check.
        advance(host, 61);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());       // second check: paid, try 0
        assertEquals("已到账", api("/app/cash/detail.php", me() + "&page=1").getJSONObject("data").getJSONArray("item").getJSONObject(0).getString("title"));
    }

    @Test
    public void pollingStopsAfterMaxCheckCount() throws Exception {
        Host host = main("13900000704");
        // Raising the server's check count to 4 means every reply the service sees still carries
        // try 1, so any stop comes from the service's own limit.
        Host.server.settings().addProperty("wx_pay_checks", 4);
        try {
            String id = order();
            ServiceController<WXCheckStatusService> service = poll(host, id);
            advance(host, 61);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
            advance(host, 61);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());    // three checks, still try 1
            advance(host, 61);
            // No fourth check came: this one is the fourth, and WeChat pays on it.
            assertEquals(0, api("/app/cash/weixin/check_status.php", me() + "&order_id=" + id).getJSONObject("data").getInt("try"));
        } finally {
            Host.server.settings().addProperty("wx_pay_checks", 2);
        }
    }

    @Test
    public void aRestartAfterTheProcessDiedChecksTheSameOrder() throws Exception {
        // Sets up the host without signing in or launching, because only the service is under
        // test.
        new Host();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXCheckStatusService.class).putExtra("mOid", "1001");
        // Keeps the start mode the service returns, since that mode decides what the simulated
        // restart below hands back.
        int mode = Robolectric.buildService(WXCheckStatusService.class, intent).create().get().onStartCommand(intent, 0, 1);
        // The system's part: a sticky service comes back with no intent, one that asks for it with its last.
        WXCheckStatusService restarted = Robolectric.buildService(WXCheckStatusService.class).create().get();
        // A redeliver mode gets the original intent back and any other mode gets null, together
        // with the redelivery flag.
        restarted.onStartCommand(mode == Service.START_REDELIVER_INTENT ? intent : null, Service.START_FLAG_REDELIVERY, 1);
        // orderId is a private field, so it is read reflectively through TaskFlowTest.field.
        assertEquals("1001", TaskFlowTest.field(restarted, "orderId"));
    }

    /** A finger drag on the refresh layout: positive pulls down (refresh), negative pulls up (more). */
    private static void pull(Host host, View layout, int dy) throws Exception {
        // Sends a down event, a 40 px step in the drag's direction, the full distance dy, and an
        // up event, 10 ms apart at the layout's centre. For dy of -400 the steps go to y-40 and
        // then y-400.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Gives the refresh or load-more request 1.5 s to be answered and shown.
        host.run(1500);
    }

    @Test
    public void historyPageOneReplacesAndLaterPagesAppend() throws Exception {
        Host host = main("13900000705");
        // Thirteen orders of 10 each, so the first page of 10 leaves three for page two.
        for (int i = 0; i < 13; i++) api("/app/cash/alipay/apply_cash.php", me() + "&money=10");
        click(host, R.id.tv_cashin);
        click(host, R.id.layout_details);
        RecyclerView rv = (RecyclerView) host.top().findViewById(R.id.recycler);
        View refresh = host.top().findViewById(R.id.refresh);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The list is scrolled to its last loaded row so that a pull up counts as load-more rather
        // than being taken by the list.
        rv.scrollToPosition(9);
        host.run(300);
        // A load-more that fails on the network is asked for again by the next one.
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        try {
            pull(host, refresh, -400);
        } finally {
            System.setProperty("offerwall.server", Host.server.baseUrl());
        }
        // Counting inserted items after the failed pull shows that the retried page two is
        // appended exactly once, 3 rows, with nothing doubled.
        int[] inserted = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted[0] += count; }
        });
        pull(host, refresh, -400);
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals(3, inserted[0]);
        // With all 13 loaded, a further pull up gets the no-more-data toast and adds no rows.
        rv.scrollToPosition(12);
        host.run(300);
        pull(host, refresh, -400);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(13, rv.getAdapter().getItemCount());
        rv.scrollToPosition(0);
        host.run(300);
        // Pulling down at the top reloads page one, which replaces the list back to 10 rows
        // instead of appending to it.
        pull(host, refresh, 400);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("余额：70.00元", text(host.top(), R.id.tv_balance));
    }
}
