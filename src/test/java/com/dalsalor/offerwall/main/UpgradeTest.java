/*
 * Checks the upgrade dialog that the main screen adds under the tag UPGRADE, and the version check
 * behind the account tab's help row. It reuses MainScreenTest's sign-in and wait helpers. Download
 * tests tap submit, wait until the status leaves its in-progress text, then check the final
 * status, the saved file and the install intent. Tests that edit the served version settings
 * restore them in finally.
 */
package com.dalsalor.offerwall.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.account.AccountFragment;
import com.dalsalor.offerwall.widget.UpgradeDialogFragment;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The version check at the main screen and in the account tab, and the upgrade download. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Null until the screen has added the dialog fragment, which lets until poll it.
     */
    static UpgradeDialogFragment upgrade(MainActivity main) {
        return (UpgradeDialogFragment) main.getSupportFragmentManager().findFragmentByTag("UPGRADE");
    }

    /**
     * Works only once the fragment has created its dialog; before that, getDialog is null and this
     * throws NullPointerException.
     */
    static TextView view(DialogFragment fragment, int id) {
        return fragment.getDialog().findViewById(id);
    }

    @Test
    public void newerVersionDownloadsTheServedApkAndHandsItToTheInstaller() throws Exception {
        Host host = new Host();
        MainActivity main = MainScreenTest.signedIn(host, "13800138000");
        MainScreenTest.until(host, () -> upgrade(main) != null);
        UpgradeDialogFragment dialog = upgrade(main);
        assertNotNull(dialog);
        view(dialog, R.id.tv_submit).performClick();
        // The status is a CharSequence, hence contentEquals. The wait ends at any other text,
        // success or failure.
        MainScreenTest.until(host, () -> !"正在下载".contentEquals(view(dialog, R.id.tv_status).getText()));
        assertEquals("下载完成", view(dialog, R.id.tv_status).getText().toString());

        // Reads the URL from the DATA argument the dialog was given, so the test fetches exactly
        // what the dialog downloaded.
        String url = new JSONObject(dialog.getArguments().getString("DATA")).getString("down_url");
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        // The expected save path: yqz/download/ under external storage, named after the app_name
        // string.
        File apk = new File(Environment.getExternalStorageDirectory(), "yqz/download/" + main.getString(R.string.app_name) + ".apk");
        // A byte-for-byte match shows the dialog saved the served body unchanged.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        view(dialog, R.id.tv_install).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadOffersToDownloadAgain() throws Exception {
        // An unreachable server, and an error status whose page is no package.
        for (String url : new String[]{"http://127.0.0.1:1/offerwall.apk", "{base}/files/app/offerwall.txt"}) {
            // Each URL runs in a fresh Host, with its own sign-in.
            failedDownload(url);
        }
    }

    private static void failedDownload(String url) throws Exception {
        Host host = new Host();
        JsonObject version = Host.server.settings().getAsJsonObject("version");
        // Set before sign-in so the version check offers this URL; the key is removed in finally.
        version.addProperty("down_url", url);
        try {
            MainActivity main = MainScreenTest.signedIn(host, "13800138000");
            MainScreenTest.until(host, () -> upgrade(main) != null);
            UpgradeDialogFragment dialog = upgrade(main);
            view(dialog, R.id.tv_submit).performClick();
            MainScreenTest.until(host, () -> !"正在下载".contentEquals(view(dialog, R.id.tv_status).getText()));
            assertEquals("下载失败", view(dialog, R.id.tv_status).getText().toString());
            // On failure, the install button becomes the retry action.
            assertEquals("重新下载", view(dialog, R.id.tv_install).getText().toString());
        } finally {
            version.remove("down_url");
        }
    }

    @Test
    public void accountHelpChecksTheVersionToo() throws Exception {
        Host host = new Host();
        MainActivity main = MainScreenTest.signedIn(host, "13800138000");
        MainScreenTest.until(host, () -> upgrade(main) != null);
        // Dismissed first, so the main screen's dialog cannot be mistaken for the one the help row
        // opens.
        upgrade(main).dismiss();
        main.findViewById(R.id.rl_tab_account).performClick();
        host.run(1500);
        Fragment account = main.getSupportFragmentManager().findFragmentByTag(AccountFragment.class.getName());
        account.getView().findViewById(R.id.rl_help).performClick();
        // The account fragment shows its upgrade dialog as a child fragment, so the wait is on its
        // child fragment manager.
        MainScreenTest.until(host, () -> !account.getChildFragmentManager().getFragments().isEmpty());
        // Exactly one child, so a single help tap adds a single dialog.
        assertEquals(1, account.getChildFragmentManager().getFragments().size());
        assertNotNull(((DialogFragment) account.getChildFragmentManager().getFragments().get(0)).getDialog());
    }

    @Test
    public void sameVersionOpensNothing() throws Exception {
        Host host = new Host();
        JsonObject version = Host.server.settings().getAsJsonObject("version");
        int offered = version.get("version_code").getAsInt();
        // Offering code 1 is treated as not newer, as the asserts below require; the old value is
        // kept for the restore.
        version.addProperty("version_code", 1);
        try {
            MainActivity main = MainScreenTest.signedIn(host, "13800138000");
            assertNull(upgrade(main));
            main.findViewById(R.id.rl_tab_account).performClick();
            host.run(1500);
            Fragment account = main.getSupportFragmentManager().findFragmentByTag(AccountFragment.class.getName());
            account.getView().findViewById(R.id.rl_help).performClick();
            host.run(1500);
            // Zero children: the help row's check also opened nothing.
            assertEquals(0, account.getChildFragmentManager().getFragments().size());
        } finally {
            version.addProperty("version_code", offered);
        }
    }
}
