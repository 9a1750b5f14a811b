/*
 * Exercises the money tab's category lists and the mission tab's working and history pages, on a
 * tall w360dp-h900dp screen. It uses TaskFlowTest's launch, tap and pull helpers. Category pages
 * are SortedFragment children of the money fragment, picked by their CID argument. Network failure
 * is made by pointing the offerwall.server property at an unreachable local port, then setting it
 * back to the served base URL. Row counts come from each page's RecyclerView adapter, and paging
 * state is read from private fields by reflection.
 */
package com.dalsalor.offerwall.mission;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.money.Money2Fragment;
import com.dalsalor.offerwall.money.SortedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dalsalor.offerwall.mission.TaskFlowTest.launch;
import static com.dalsalor.offerwall.mission.TaskFlowTest.pull;
import static com.dalsalor.offerwall.mission.TaskFlowTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The earn lists of the money tab and the working and history lists of the mission tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MissionListTest {

    @Test
    public void earnListRowOpensTheScreenOfItsTaskType() throws Exception {
        Host host = launch("13800138000");
        // main keeps the main activity after the screens opened on top of it are finished.
        Activity main = host.top();
        tap(main, "天天记账");
        host.run(1000);
        assertEquals(DetailsActivity.class, host.top().getClass());
        assertEquals("101", host.top().getIntent().getStringExtra("MISSION_ID"));
        // Finishing the details screen makes the main screen's rows tappable again.
        host.top().finish();
        tap(main, "新手任务");
        host.run(1000);
        assertEquals(NewbieActivity.class, host.top().getClass());
        host.top().finish();
        // The questionnaire category tab comes first; its row appears only once that page is
        // shown.
        tap(main, "问卷");
        host.run(1500);
        tap(main, "消费习惯问卷");
        host.run(1000);
        assertEquals(QuestionnaireActivity.class, host.top().getClass());
        assertEquals("201", host.top().getIntent().getStringExtra("MISSION_ID"));
    }

    @Test
    public void earnListLoadMoreAppendsRefreshReloadsPageOneAndAFailedPageShowsTheErrorView() throws Exception {
        Host host = launch("13800138000");
        Activity main = host.top();
        // Category "1" is the page shown first in the money tab.
        View first = sorted(main, "1").getView();
        int rows = count(first);
        assertTrue(rows > 0);
        // Load-more gesture: the page has already served everything, so the toast appears and the
        // row count stays.
        pull(first.findViewById(R.id.refresh), false);
        host.run(1000);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, count(first));
        // An empty or failed later page is asked for again by the next load-more.
        assertEquals(1, (int) TaskFlowTest.field(sorted(main, "1"), "page"));
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        try {
            pull(first.findViewById(R.id.refresh), false);
            host.run(1000);
        } finally {
            System.setProperty("offerwall.server", Host.server.baseUrl());
        }
        // Still 1 after a failed load-more as well, so the next load-more asks for the same page
        // again.
        assertEquals(1, (int) TaskFlowTest.field(sorted(main, "1"), "page"));
        // Cleared so the assert below can prove that a refresh raises no toast.
        ShadowToast.reset();
        pull(first.findViewById(R.id.refresh), true);
        host.run(1000);
        // Pull-down reloads page one and replaces the rows rather than appending, so the count is
        // unchanged.
        assertEquals(rows, count(first));
        assertNull(ShadowToast.getTextOfLatestToast());

        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        try {
            // This tab's first load happens while the server is unreachable; the page is then read
            // as category "3".
            tap(main, "简单");
            host.run(1500);
        } finally {
            System.setProperty("offerwall.server", Host.server.baseUrl());
        }
        View third = sorted(main, "3").getView();
        assertEquals(View.VISIBLE, third.findViewById(R.id.layout_error).getVisibility());
        tap(main, "问卷");
        host.run(1000);
        // The server is back here, so pulling down on the failed page reloads it.
        pull(third.findViewById(R.id.refresh), true);
        host.run(1000);
        // A successful reload hides the error view and fills the list.
        assertEquals(View.GONE, third.findViewById(R.id.layout_error).getVisibility());
        assertTrue(count(third) > 0);
    }

    @Test
    public void missionTabGroupsWorkingTasksByDayAndTodaysCountReachesTheBadge() throws Exception {
        Host host = launch("13900000600");
        Activity main = host.top();
        TextView badge = main.findViewById(R.id.tv_tab_mission_hot);
        // The badge text is empty until the count arrives; runUntil waits up to 10000.
        host.runUntil(10000, () -> badge.getText().length() > 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // This user has one task today, so the badge reads 1.
        assertEquals("1", badge.getText().toString());
        main.findViewById(R.id.rl_tab_mission).performClick();
        host.run(300);
        // field returns the fragment's live list, not a copy, so waiting on its size sees later
        // loads.
        List<WorkingMission> working = TaskFlowTest.field(page(main, WorkingFragment.class), "items");
        host.runUntil(10000, () -> working.size() == 2);
        List<String> days = new ArrayList<>();
        for (WorkingMission m : working) {
            // Pairs each task's day label with its name, so that both order and grouping are
            // checked.
            days.add(m.getDayLabel() + ":" + m.getName());
        }
        assertEquals(2, days.size());
        assertEquals("今天:快看小说", days.get(0));
        // The second task is from an earlier day, so its label is not today's.
        assertTrue(days.get(1), days.get(1).endsWith(":天天记账") && !days.get(1).startsWith("今天"));
        tap(main, "快看小说");
        host.run(1000);
        assertEquals(DetailsActivity.class, host.top().getClass());
        // A working-list row opens details with its user task id, not only the task id.
        assertEquals("906001", host.top().getIntent().getStringExtra("USER_MISSION_ID"));
        host.top().finish();
        tap(main, "历史任务");
        host.run(1000);
        tap(main, "下载并试玩3分钟");
        host.run(1000);
        // History rows open details with their own user task id, too.
        assertEquals("906002", host.top().getIntent().getStringExtra("USER_MISSION_ID"));
    }

    @Test
    public void historyPagesAppendAFailedLoadRetriesAndNoWorkingTaskOffersTheEarnTab() throws Exception {
        Host host = launch("13900000601");
        Activity main = host.top();
        // The mission tab's first load fails for both pages while the server is unreachable.
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        try {
            main.findViewById(R.id.rl_tab_mission).performClick();
            host.run(1500);
        } finally {
            System.setProperty("offerwall.server", Host.server.baseUrl());
        }
        View working = page(main, WorkingFragment.class).getView(), history = page(main, HistoryFragment.class).getView();
        assertEquals(View.VISIBLE, working.findViewById(R.id.layout_error).getVisibility());
        tap(main, "历史任务");
        host.run(1000);
        history.findViewById(R.id.tv_retry).performClick();
        host.run(1500);
        // The retry loads the first page of history: 10 rows.
        assertEquals(10, count(history));
        System.setProperty("offerwall.server", "http://127.0.0.1:1");
        pull(history.findViewById(R.id.refresh), false);
        host.run(1500);
        System.setProperty("offerwall.server", Host.server.baseUrl());
        // A failed load-more appends nothing.
        assertEquals(10, count(history));
        pull(history.findViewById(R.id.refresh), false);
        host.run(1500);
        // The next load-more appends the second page's 2 rows: 10 + 2 = 12.
        assertEquals(12, count(history));
        pull(history.findViewById(R.id.refresh), false);
        host.run(1500);
        // A third load-more finds no more data, so it toasts and keeps 12.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, count(history));

        tap(main, "正在进行");
        host.run(1000);
        working.findViewById(R.id.tv_retry).performClick();
        host.run(1500);
        // After a successful retry that returns no working tasks, the badge is INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_tab_mission_hot).getVisibility());
        tap(main, "去领任务");
        host.run(1000);
        // The empty working page's button switches to the money tab.
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(Money2Fragment.class.getName()).isVisible());
    }

    static int count(View page) {
        // Assumes the page has a RecyclerView with an adapter set; otherwise it throws
        // NullPointerException.
        return ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    static SortedFragment sorted(Activity main, String category) {
        Fragment money = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(Money2Fragment.class.getName());
        for (Fragment f : money.getChildFragmentManager().getFragments()) {
            // CID is read from the fragment's arguments; the first page with a matching category
            // wins.
            if (f instanceof SortedFragment && category.equals(f.getArguments().getString("CID"))) return (SortedFragment) f;
        }
        throw new AssertionError("no page for category " + category);
    }

    static <T extends Fragment> T page(Activity main, Class<T> type) {
        Fragment mission = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MissionFragment.class.getName());
        // Returns the first child page of the given type.
        for (Fragment f : mission.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type);
    }
}
