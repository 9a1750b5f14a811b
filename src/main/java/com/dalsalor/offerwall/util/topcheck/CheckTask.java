package com.dalsalor.offerwall.util.topcheck;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;

/**
 * One foreground-time check of an app. TopActivityChecker hands it the top component about once a
 * second; each second counts for the first unfinished check point if that component matches it.
 * Leaving the app for a package that is not allowed fails the check, keeping the time counted so
 * far, and a later start goes on from there.
 */
public class CheckTask {

    public enum CheckState {CS_CHECKING, CS_SUCCESS, CS_FAILURE}

    public interface CheckTaskListener {
        void onSuccess(ComponentName component, CheckTask task);

        void onFailure(ComponentName component, CheckTask task);
    }

    /**
     * Seconds to spend in one activity of a package; an empty activity name means any of its
     * activities.
     */
    public static class CheckPoint {
        private final String packageName;
        private final String activityName;
        private int remaining;

        public CheckPoint(String packageName, String activityName, int seconds) {
            this.packageName = packageName;
            this.activityName = activityName;
            this.remaining = seconds;
        }

        private boolean matches(ComponentName component) {
            return packageName.equals(component.getPackageName())
                    && (activityName.isEmpty() || activityName.equals(component.getClassName()));
        }
    }

    private final String targetPackage;
    private final List<CheckPoint> points;
    private final Set<String> allowedPackages;
    private final String title;
    private final int timeout;
    private CheckState state = CheckState.CS_CHECKING;
    private CheckTaskListener listener;

    private CheckTask(String targetPackage, List<CheckPoint> points, Set<String> allowedPackages,
                      String title, int timeout) {
        this.targetPackage = targetPackage;
        this.points = points;
        this.allowedPackages = allowedPackages;
        this.title = title;
        this.timeout = timeout;
    }

    public static CheckTask create(String targetPackage, List<CheckPoint> points,
                                   Set<String> allowedPackages, String title, int timeout) {
        return new CheckTask(targetPackage, points, allowedPackages, title, timeout);
    }

    public void setListener(CheckTaskListener listener) {
        this.listener = listener;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public int getTimeout() {
        return timeout;
    }

    public CheckState getState() {
        return state;
    }

    /**
     * Seconds still to spend, over all check points.
     */
    public int getRemainingTime() {
        int sum = 0;
        for (CheckPoint point : points) {
            sum += point.remaining;
        }
        return sum;
    }

    /**
     * Packages the user may pass through (installer, payment) without failing the check.
     */
    public boolean isAllowedPackage(ComponentName component) {
        return allowedPackages.contains(component.getPackageName());
    }

    public void onComponentChanged(ComponentName component) {
        if (state == CheckState.CS_SUCCESS) {
            return;
        }
        if (!targetPackage.equals(component.getPackageName())) {
            finish(CheckState.CS_FAILURE, component);
            return;
        }
        state = CheckState.CS_CHECKING;
        for (CheckPoint point : points) {
            if (point.remaining > 0) {
                if (point.matches(component)) {
                    point.remaining--;
                }
                break;
            }
        }
        if (getRemainingTime() <= 0) {
            finish(CheckState.CS_SUCCESS, component);
        }
    }

    private void finish(CheckState result, ComponentName component) {
        state = result;
        // Posted, so the stop also removes the next check that the running one queues after this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TopActivityChecker.getInstance().stop();
            }
        });
        if (listener == null) {
            return;
        }
        if (result == CheckState.CS_SUCCESS) {
            listener.onSuccess(component, this);
        } else {
            listener.onFailure(component, this);
        }
    }

    @Override
    public String toString() {
        return title + " " + state + ", " + getRemainingTime() + "s left";
    }
}
