package com.dalsalor.offerwall.util.topcheck;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that keeps the process alive (and restarted) while the foreground check runs
 * with another app on top.
 */
public class DaemonService extends Service {

    public static void startDaemon(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
