/*
 * Checks the invite-history screen opened from the share tab: its header totals, its rows, and how
 * pull-up paging and pull-down reloading change the list. openHistory signs a phone in, taps the
 * history link and asserts the history activity is on top. row lays the RecyclerView out so a view
 * holder exists for the asked position before it reads a text from it. Server state is set up
 * through ShareTabTest.call and code, and ShareTabTest.pull drags the refresh layout up or down.
 */
package com.dalsalor.offerwall.share;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.mission.TaskFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.dalsalor.offerwall.share.ShareTabTest.call;
import static com.dalsalor.offerwall.share.ShareTabTest.code;
import static com.dalsalor.offerwall.share.ShareTabTest.openShareTab;
import static com.dalsalor.offerwall.share.ShareTabTest.pull;
import static com.dalsalor.offerwall.share.ShareTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Invite history: header, rows, an accepted invite, paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareHistoryTest {

    private static Host openHistory(String phone) throws Exception {
        Host host = openShareTab(phone);
        host.top().findViewById(R.id.tv_share_history).performClick();
        // 1500 ms let the activity start and load its first page before the caller reads it.
        host.run(1500);
        assertTrue(host.top() instanceof ShareHistoryActivity);
        return host;
    }

    private static String row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition only returns holders for rows that have been laid out,
        // so the list is measured and laid out over 1080x1920 first; a position outside the
        // laid-out rows still gives null and the cast line throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedInviteAppearsInHistory() throws Exception {
        // The friend 90803 fills in 90802's code on their phone, then 90802 opens the invite history.
        assertEquals(0, call("/app/user/accept_invite.php?uid=90803&session_id=s90803&invite_code=" + code(90802)).getInt("code"));
        // After the server linked the invite (answer code 0), the header counts one friend and the
        // only row names the friend's uid and the award.
        Host host = openHistory("13900000802");
        assertEquals("已邀请1人", text(host, R.id.tv_share_history_num));
        assertEquals("余额：2.00元", text(host, R.id.tv_share_history_balance));
        RecyclerView rv = host.top().findViewById(R.id.rv_share_history);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("90803", row(rv, 0, R.id.tv_share_history_id));
        assertEquals("好友90803接受邀请", row(rv, 0, R.id.tv_share_history_mission));
        assertEquals("2.00元", row(rv, 0, R.id.tv_share_history_price));
    }

    @Test
    public void historyPagesOnPullUp() throws Exception {
        Host host = openHistory("13900000808");
        assertEquals("余额：24.00元", text(host, R.id.tv_share_history_balance));
        RecyclerView rv = host.top().findViewById(R.id.rv_share_history);
        // The first page holds ten rows.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling to the last row puts the list at its end, where pulling up asks for the next
        // page.
        rv.scrollToPosition(9);
        host.run(300);
        // A load-more that fails on the network is asked for again by the next one.
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        try {
            pull(host.top().findViewById(R.id.refresh_share_history), -600);
            host.run(1500);
        } finally {
            // Restored in finally so every later request, in this test and others, reaches
            // Host.server again.
            System.setProperty("offerwall.server", Host.server.baseUrl());
        }
        // The retry loads the page the failed pull asked for, so the list grows from 10 to 12
        // rows.
        pull(host.top().findViewById(R.id.refresh_share_history), -600);
        host.run(1500);
        assertEquals(12, rv.getAdapter().getItemCount());
        // Position 11 is the twelfth and last row.
        assertEquals("80812", row(rv, 11, R.id.tv_share_history_id));
        // A third pull gets no further rows: the app shows a toast and keeps 12.
        pull(host.top().findViewById(R.id.refresh_share_history), -600);
        host.run(1500);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rv.getAdapter().getItemCount());
        // The activity's page field, read through TaskFlowTest.field, must be 2 after one failed,
        // one loaded and one empty pull.
        assertEquals(2, (int) TaskFlowTest.field(host.top(), "page"));
        // Pulling down reloads the first page in place of the rows.
        rv.scrollToPosition(0);
        host.run(300);
        // A positive dy pulls down; the first page replaces all twelve rows, leaving ten with
        // 80801 first.
        pull(host.top().findViewById(R.id.refresh_share_history), 600);
        host.run(1500);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("80801", row(rv, 0, R.id.tv_share_history_id));
    }
}
