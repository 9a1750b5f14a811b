package com.dalsalor.offerwall.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.Host;
import com.dalsalor.offerwall.MainActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** What a user does on the account screens, for the account tests. */
final class Ui {
    private Ui() {
    }

    /** Launches the app and waits for the main screen (the first start in a JVM is slow). */
    static Activity launch(Host host) throws Exception {
        host.launch();
        for (int k = 0; k < 40 && !(host.top() instanceof MainActivity); k++) host.run(500);
        host.run(500);
        return host.top();
    }

    /** Taps the view with this id on the top activity and lets the app answer. */
    static void tap(Host host, int id) throws Exception {
        tap(host, host.top().findViewById(id));
    }

    static void tap(Host host, View view) throws Exception {
        view.performClick();
        host.run(1200);
    }

    static void type(Host host, int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The latest dialog's text view with this id. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A finger drag on the view from one y to another (x in its middle). */
    static void drag(Host host, View view, float fromY, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            float y = fromY + (toY - fromY) * k / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        host.run(1200);
    }

    /** A horizontal finger drag on the view. */
    static void swipe(Host host, View view, float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int k = 1; k <= 10; k++) {
            float x = fromX + (toX - fromX) * k / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        host.run(300);
    }

    /** Saves a seed user that has no phone (so no password sign-in) as the app's session does. */
    static void signInBySession(int uid, String session) throws Exception {
        URL url = new URL(Host.server.baseUrl() + "/app/user/my_account.php?uid=" + uid + "&session_id=" + session);
        try (InputStream in = url.openStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
            AppUser.getInstance().updateFromJson(data);
            AppUser.getInstance().saveUser();
            AppUser.getInstance().setLoggedIn();
        }
    }

    /** True when the phone and password sign in on the server replacement. */
    static boolean canSignIn(String phone, String password) throws Exception {
        URL url = new URL(Host.server.baseUrl() + "/app/user/login.php?username=" + phone + "&password=" + password);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).optInt("code", -1) == 0;
        }
    }
}
