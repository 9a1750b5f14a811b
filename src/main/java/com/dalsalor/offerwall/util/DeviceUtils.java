/*
 * Static helpers the screens call directly: toasts, screen starts, keyboard and layout-listener
 * cleanup, package and input checks, size conversions, device facts, and shrinking images before
 * upload. Most of them are one platform call with a fallback. The shared executor is the only
 * state. getTotalMemoryMb and compressImage read files and block their caller, and the executor
 * can run them off the main thread.
 */
package com.dalsalor.offerwall.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cj.lib.app.util.AppUtil;
import com.dalsalor.offerwall.AndroidApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Device facts, sizes, toasts, screen starts and the one background thread the app's screens
 * share. Methods without a Context use the application.
 */
public class DeviceUtils {

    /**
     * One daemon thread: tasks run in the order they are queued and never keep the process alive.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        // The name marks the thread in stack traces and thread lists.
        Thread thread = new Thread(r, "DeviceUtils");
        thread.setDaemon(true);
        return thread;
    });

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        // Toast.makeText needs a thread with a Looper, in practice the main thread.
        Toast.makeText(context, text, duration).show();
    }

    public static void showCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Centers the toast on the screen with no offset, in place of the default spot near the
        // bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void startActivity(Context context, Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        // A null bundle just starts the screen with no extras.
        if (extras != null) intent.putExtras(extras);
        // No task flag is added here, so the context should be an Activity; installApk adds
        // FLAG_ACTIVITY_NEW_TASK itself.
        context.startActivity(intent);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns quietly when the input method service is not available.
        if (imm != null) imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets this start from any context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(String packageName) {
        // Any installed package with this name gives true; only NameNotFoundException means it is
        // absent.
        try {
            AndroidApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        // matches needs the whole string to match: "10000000000" passes, while a leading "+86" or
        // a twelfth digit fails.
        return text.matches("1\\d{10}");
    }

    public static int dp2px(float dp) {
        // Adds 0.5 before truncating, to round to nearest: 10 dp at density 2.75 is 27.5 + 0.5,
        // giving 28 px. The system resources are used, so no Context is needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        // The same rounding the other way: 28 px at density 2.75 is 10.18 + 0.5, giving 10 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Width as the context's resources report it; getDisplayWidth below asks the window
        // manager instead.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width of the whole display in pixels, as the window manager reports it.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * The screen's density in dots per inch (e.g. 320 on an xhdpi screen).
     */
    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's own dimen by name; getIdentifier gives 0 when there is none, and
        // then this returns 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * MemTotal from /proc/meminfo in MB; 0 when it cannot be read. Reads a file: call it off the
     * main thread.
     */
    public static int getTotalMemoryMb() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal: 3867124 kB" becomes 3867124, and
                    // 3867124 / 1024 gives 3776 MB.
                    return (int) (Long.parseLong(line.replaceAll("\\D", "")) / 1024);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // Throws when the package is not found, unlike the helpers here that fall back to a
        // default.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * The network code the server expects: 0 none, 1 wifi, 2/3/4 for 2G/3G/4G.
     */
    public static String getNetworkType() {
        // Uses the application context, so it works without a screen.
        return "" + AppUtil.getNetworkCode(AndroidApplication.getInstance());
    }

    /**
     * Writes a copy of the picked image, at most 1280 px on its longer side, as a JPEG into the
     * app's external cache and returns its file Uri; null when it cannot be read or written.
     */
    public static Uri compressImage(Uri source) {
        Context context = AndroidApplication.getInstance();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels, so the sample size can
            // be chosen before the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles until the longer side fits: for 4000 px, 4000/1 and 4000/2 = 2000 are over
            // 1280 and 4000/4 = 1000 is not, so inSampleSize ends at 4. An unreadable image leaves
            // the sizes at -1, so the loop does not run, and the null bitmap below throws into the
            // catch, which returns null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                // The stream is opened again because the first pass has used it up.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // The millisecond timestamp gives each copy its own file name.
            File file = new File(context.getExternalCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 80 of 100; JPEG keeps no transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
