/*
 * Runs device-id lookups through the Main library on one daemon worker thread and reports each
 * result through a callback. A lazily created singleton owns a ThreadPoolExecutor with one core
 * and one maximum thread, fed by an unbounded queue, so queued queries run one after another in
 * the order they were submitted. The class is its own thread factory and uncaught-exception
 * handler. When the worker dies, a new executor is built over the same queue. cancelAll stops the
 * pool and drops any pending queries.
 */
package com.cj.lib.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.shuzilm.core.Main;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: DeviceIdFetcher
 * @Description: 查询设备id
 */

public class DeviceIdFetcher implements Thread.UncaughtExceptionHandler,
        ThreadFactory {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DeviceIdFetcher sInstance;
    /**
     * Holds the callback from the most recent queryDeviceId call; each task reads this field when
     * it finishes, not the callback that was passed with that task.
     */
    private QueryCallback callback;
    /**
     * Every executor that createExecutor builds shares this queue, so tasks still waiting in it
     * survive an executor replacement.
     */
    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor pool;
    private Thread workThread;

    public static DeviceIdFetcher getInstance() {
        if (null == sInstance) {
            synchronized (DeviceIdFetcher.class) {
                // The second null test runs inside the lock, so two threads that both saw null
                // cannot create two instances.
                if (null == sInstance) {
                    sInstance = new DeviceIdFetcher();
                }
            }
        }

        return sInstance;
    }

    public DeviceIdFetcher() {
        // The queue must exist before createExecutor runs, because the executor is handed this
        // same queue.
        taskQueue = new LinkedBlockingQueue<Runnable>();
        createExecutor(this);
    }

    public void queryDeviceId(final Context context,
                          final String apiKey, final String channel, final String message,
                          final QueryCallback cb) {
        // Keeps only the application context, so a queued task does not hold the caller's context
        // while it waits for the worker.
        final Context appContext = context.getApplicationContext();
        this.callback = cb;

        execute(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        Log.e("device_id", "getQueryID");
                        // Sets the key and host, then calls go, then asks for the id; all three
                        // calls run in this order on the worker thread.
                        Main.setConfig("apiKey", apiKey);
                        Main.setConfig("url", "api.shuzilm.cn");
                        Main.go(appContext, channel, message);

                        long t=System.currentTimeMillis();
                        String deviceId = Main.getQueryID(appContext, channel, message);
                        Logger.info("***","device_id: " + deviceId+", cost: "+(System.currentTimeMillis()-t));

                        // A null or empty id is turned into an exception, so it reaches
                        // onException in the catch below instead of onSucceeded.
                        if (TextUtils.isEmpty(deviceId)) {
                            throw new RuntimeException("empty device id");
                        }

                        if (null != callback) {
                            callback.onSucceeded(deviceId);
                        }else {
                            Logger.info("***","mQueryCallBack null");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();

                        if (null != callback) {
                            callback.onException(e);
                        }
                    }
                }
            }
        });
    }


    /**
     * Both methods are called on the worker thread, which is why RegisterService posts back to its
     * handler before touching its own state.
     */
    public interface QueryCallback {
        public void onSucceeded(String deviceId);

        public void onException(Throwable tr);
    }

    @Override
    public Thread newThread(Runnable r) {
        workThread = new Thread(r);
        // A daemon thread does not keep the process's VM alive on its own.
        workThread.setDaemon(true);
        workThread.setName("WorkTread");
        workThread.setUncaughtExceptionHandler(this);

        return workThread;
    }

    private static void createExecutor(DeviceIdFetcher fetcher) {
        // Core and maximum size are both 1 and core threads are not set to time out, so the
        // 60-second keep-alive has no effect and the single thread stays alive while idle.
        fetcher.pool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                fetcher.taskQueue, fetcher);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Builds a fresh executor over the same task queue after a worker thread dies from an
        // uncaught throwable.
        createExecutor(this);
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }

    /**
     * 取消并清除所有未执行的请求
     */
    public void cancelAll() {
        if (null != this.pool) {
            // shutdownNow interrupts the running task and stops the executor from starting queued
            // ones; clearing the queue afterwards empties the shared queue as well.
            this.pool.shutdownNow();
        }

        if (null != this.taskQueue) {
            this.taskQueue.clear();
        }
    }
}
