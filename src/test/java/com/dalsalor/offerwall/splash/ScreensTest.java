package com.dalsalor.offerwall.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.dalsalor.offerwall.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Every activity of the manifest opens for a signed-in user: its layout and resources are found. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpens() throws Exception {
        Host host = new Host().signIn("13800138000", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The system's download manager, as on a device.
        shadowOf(app.getPackageManager()).addPackage("com.android.providers.downloads");
        StringBuilder failures = new StringBuilder();
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            try {
                // Extras as the app's callers give them (task list, live page bridge).
                host.start(new Intent().setClassName(app, a.name).putExtra("MISSION_ID", "101")
                        .putExtra("roomId", "71232992").putExtra("cdn", "1")).run(300);
                for (Activity top; (top = host.top()) != null; host.run(100)) top.finish();
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failures.append(a.name).append(": ").append(trace.toString(), 0, Math.min(1500, trace.toString().length())).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
