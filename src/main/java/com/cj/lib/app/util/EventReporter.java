/*
 * Logs an event id and forwards it to the analytics library's MobclickAgent, skipping the call
 * when the context or id is null.
 */
package com.cj.lib.app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: EventReporter
 */
public class EventReporter {
    public static void reportEvent(Context ctx, String eventId) {
        if ((null != eventId) && (null != ctx)) {
            Logger.info("***","onEventTimes eventId: "+eventId);
            MobclickAgent.onEvent(ctx, eventId);
        }
    }
}
