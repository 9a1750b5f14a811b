package com.dalsalor.offerwall.util.topcheck;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Remembers the last activity whose window came to the front, for TopActivityHelper where usage
 * access is not granted. Its instance is set while the user has the service enabled.
 */
public class TopActivityAccessibilityService extends AccessibilityService {
    private static TopActivityAccessibilityService instance;
    private ComponentName topActivity;

    public static TopActivityAccessibilityService getInstance() {
        return instance;
    }

    public ComponentName getTopActivity() {
        return topActivity;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getPackageName() == null || event.getClassName() == null) {
            return;
        }
        ComponentName component = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
        try {
            // Only activities count; dialogs, toasts and the keyboard also change window state.
            getPackageManager().getActivityInfo(component, 0);
            topActivity = component;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
