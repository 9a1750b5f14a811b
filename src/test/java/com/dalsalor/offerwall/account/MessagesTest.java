/*
 * Robolectric tests of the message center and of the page that shows one message, run against
 * Host.server as a signed-in user. The list tests reach the center from the account tab and find
 * rows by their tv_title text through titles(). They then reopen the center to check that a
 * deletion or a read mark was kept. The page test starts MessageContentActivity directly through
 * open(), with the extras the list would pass, to cover each open_type.
 */
package com.dalsalor.offerwall.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.LoadingDialog;
import com.dalsalor.offerwall.widget.SwipeDeleteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message center, its rows and the message page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void swipeOpensDeleteAndTheRowStaysDeleted() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_message_center));
        RecyclerView list = host.top().findViewById(R.id.rv_message);
        assertTrue(titles(list).contains("欢迎使用"));
        // titles() reads the children in order, so the index of a title is also the index of its
        // row view.
        SwipeDeleteLayout row = (SwipeDeleteLayout) list.getChildAt(titles(list).indexOf("欢迎使用"));
        // A leftward drag from 20 pixels short of the right edge to x = 20 slides the row open and
        // shows its delete button.
        Ui.swipe(host, row, row.getWidth() - 20, 20);
        assertTrue(row.isOpen());
        Ui.tap(host, row.findViewById(R.id.tv_delete));
        assertFalse(titles(list).contains("欢迎使用"));
        // Only the deleted row goes; the other listed message is still there.
        assertTrue(titles(list).contains("提现说明"));

        host.top().finish();
        host.run(300);
        // A new center loads the list afresh and still lacks the row, so the deletion outlived the
        // activity.
        Ui.tap(host, main.findViewById(R.id.rl_message_center));
        list = host.top().findViewById(R.id.rv_message);
        assertFalse(titles(list).contains("欢迎使用"));
        assertTrue(titles(list).contains("提现说明"));
    }

    @Test
    public void readingAMessageShowsItAndClearsItsUnreadMark() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Activity main = Ui.launch(host);
        Ui.tap(host, main.findViewById(R.id.rl_tab_account));
        Ui.tap(host, main.findViewById(R.id.rl_message_center));
        Activity center = host.top();
        RecyclerView list = center.findViewById(R.id.rv_message);
        View row = list.getChildAt(titles(list).indexOf("欢迎使用"));
        // A message that has not been read yet carries the new_message mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_message).getVisibility());
        Ui.tap(host, row.findViewById(R.id.layout_container));
        assertEquals(MessageContentActivity.class, host.top().getClass());
        assertEquals("完成任务即可赚取零花钱，满10元即可提现。", Ui.text(host.top(), R.id.tv_content));
        host.top().finish();
        host.run(300);
        // The row is looked up again after returning, since the list may have bound a different
        // view to that message.
        row = list.getChildAt(titles(list).indexOf("欢迎使用"));
        assertEquals(View.GONE, row.findViewById(R.id.new_message).getVisibility());

        center.finish();
        host.run(300);
        Ui.tap(host, main.findViewById(R.id.rl_message_center));
        list = host.top().findViewById(R.id.rv_message);
        // In a fresh center, the opened message stays read and the untouched one is still unread.
        assertTrue(read(list, "欢迎使用"));
        assertFalse(read(list, "提现说明"));
    }

    /** open_type 0 is text (empty text is the error page), 1 a web page, any other value the error page. */
    @Test
    public void openTypeChoosesTextWebPageOrErrorPage() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Ui.launch(host);
        // open_type 0 with text shows the text and hides the error layout.
        Activity text = open(host, 0, "", "正文");
        assertEquals(View.VISIBLE, text.findViewById(R.id.tv_content).getVisibility());
        assertEquals("正文", Ui.text(text, R.id.tv_content));
        assertEquals(View.GONE, text.findViewById(R.id.layout_net_error).getVisibility());

        Activity empty = open(host, 0, "", "");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_net_error).getVisibility());

        String link = Host.server.baseUrl() + "/pages/faq.html";
        // Type 1 shows the web view and loads exactly the given link.
        Activity web = open(host, 1, link, "");
        WebView page = web.findViewById(R.id.wv_content);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.layout_net_error).getVisibility());
        // The page redirects once: it starts twice and finishes once, and no loading dialog stays.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, link, null);
        client.onPageStarted(page, link + "?next", null);
        client.onPageFinished(page, link + "?next");
        // Any LoadingDialog shown along the way must have been dismissed by that single finish.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }

        // Type 2 gets the error page even with both a link and text: neither the text view nor the
        // web view is used.
        Activity other = open(host, 2, link, "正文");
        assertEquals(View.VISIBLE, other.findViewById(R.id.layout_net_error).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_content).getVisibility());
        assertNull(shadowOf((WebView) other.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    /** The message page as MessageAdapter starts it. */
    private static Activity open(Host host, int openType, String link, String content) throws Exception {
        // Built on the application context. The extras are open_type, link and content.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageContentActivity.class)
                .putExtra("open_type", openType).putExtra("link", link).putExtra("content", content);
        // Waits 300 ms for the page to set itself up, then returns it from the top of the stack.
        return host.start(intent).run(300).top();
    }

    /** The titles of the rows shown, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, so titles of rows scrolled out of view are
        // missing.
        for (int k = 0; k < list.getChildCount(); k++) {
            titles.add(((TextView) list.getChildAt(k).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** Whether the row with this title shows as read (no unread mark). */
    private static boolean read(RecyclerView list, String title) {
        // indexOf gives -1 for a title that isn't shown, and getChildAt(-1) gives null, so the
        // call then fails. Callers pass titles that are on screen.
        View row = list.getChildAt(titles(list).indexOf(title));
        // Anything but VISIBLE counts as read, GONE and INVISIBLE alike.
        return row.findViewById(R.id.new_message).getVisibility() != View.VISIBLE;
    }
}
