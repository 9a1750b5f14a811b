package com.dalsalor.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.cj.lib.app.config.ChannelProvider;
import com.cj.lib.app.util.DeviceIdFetcher;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.register.helper.DeviceInfo;
import com.dalsalor.offerwall.share.ShareConfig;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.dalsalor.offerwall.util.topcheck.TopActivityChecker;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: runs the server replacement, points the app at it,
 * starts the activities and services the app asks for, and lets the main looper run.
 */
public class Host {
    public static ApiServer server;
    /** How the user answers a permission request: grant (true) or deny (false). */
    public boolean grant = true;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static List<ActivityController<? extends Activity>> previous = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    public Host() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("offerwall.server", server.baseUrl());
        // Each test is a fresh process: the app's singletons from an earlier test are dropped.
        for (Class<?> type : new Class<?>[]{AppUser.class, OfferwallDbHelper.class, TopActivityChecker.class,
                ShareConfig.class, DeviceIdFetcher.class, ChannelProvider.class, DeviceInfo.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The device id cached in memory and ButterKnife's click debounce, whose re-enable post
        // dies with an earlier test's looper, start afresh too.
        Field id = DeviceIdHelper.class.getDeclaredField("sId");
        id.setAccessible(true);
        id.set(null, "");
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // So are the task details' check tasks, kept by task id for the process.
        Field checks = Class.forName("com.dalsalor.offerwall.mission.DetailsActivity$CheckTaskCache").getDeclaredField("tasks");
        checks.setAccessible(true);
        ((java.util.Map<?, ?>) checks.get(null)).clear();
        // An earlier test's screens close, so their late answers don't reach this test.
        for (ActivityController<? extends Activity> c : previous) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        previous.clear();
        previous = activities;
        // LeakCanary installs once per process; the next test's application installs it again.
        Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
    }

    /** Signs in on the server replacement and saves the user as the app's login does. */
    public Host signIn(String phone, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/app/user/login.php?username="
                + phone + "&password=" + password).openConnection();
        try (InputStream in = http.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
            AppUser.getInstance().updateFromJson(data);
            AppUser.getInstance().saveUser();
            AppUser.getInstance().setLoggedIn();
        }
        return this;
    }

    /** Launches the manifest's launcher activity, as the launcher does. */
    public Host launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public Host start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup());
        return this;
    }

    /** Runs the main looper for the given time, following started activities and services. */
    public Host run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) start(next);
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                answerPermissions(c.get());
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    activities.remove(c);
                }
            }
            Thread.sleep(20);
        }
        return this;
    }

    /** The user's answer to a pending permission request. */
    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) return;
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The activity on top. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The visible texts of the top activity's window and of the latest dialog, one per line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
        if (top != null) texts(top.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the top activity's window into a PNG file. */
    public void png(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Pauses and resumes the top activity, as coming back to it from a closed screen does. */
    public Host resumeTop() throws Exception {
        activities.get(activities.size() - 1).pause().resume();
        return run(300);
    }

    /** Runs the main looper until done holds, for at most millis: answers that need real time to arrive. */
    public Host runUntil(long millis, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long t = 0; t < millis && !done.call(); t += 100) run(100);
        return this;
    }
}
