/*
 * Decides whether the current local time falls in a daily hour:minute window, including windows
 * that wrap past midnight, and picks an interval in milliseconds by time of day.
 */
package com.dalsalor.offerwall.util;

import android.text.format.Time;

public class TimeWindowUtil {

    /**
     * 判断当前时间是否在时间段内的工具方法
     *
     * @param sHour 开始小时数
     * @param sMin  开始分钟
     * @param eHour 结束小时数
     * @param eMin  结束分钟
     * @return true 在范围内 否则不在
     */
    public static boolean isInTimeRange(int sHour, int sMin, int eHour, int eMin) {
        long curTime = System.currentTimeMillis();
        Time ctime = new Time();
        ctime.set(curTime);

        // Start and end keep today's date and the current seconds, so a boundary minute counts as
        // inside.
        Time stime = new Time();
        stime.set(curTime);
        stime.hour = sHour;
        stime.minute = sMin;

        Time etime = new Time();
        etime.set(curTime);
        etime.hour = eHour;
        etime.minute = eMin;

        if (stime.before(etime)) {
            if (ctime.before(stime) || ctime.after(etime))
                return false;
            else
                return true;
        } else {
            // 跨天的时间段：开始时间移到前一天
            stime.set(stime.toMillis(true) - 24l * 60 * 60 * 1000);
            // Example 22:00 to 06:00 at 23:00: start moves to yesterday 22:00 and the end check
            // fails, but 23:00 is not before today's 22:00, so the result is true. At 10:00 both
            // checks fail, giving false. Equal start and end count as the whole day.
            boolean inRange = !(ctime.before(stime) || ctime.after(etime));

            Time stime2 = new Time();
            stime2.set(stime.toMillis(true) + 24l * 60 * 60 * 1000);
            if (ctime.before(stime2))
                return inRange;
            else
                return true;
        }
    }

    /**
     * 根据当前所在的时间区间返回间隔时间
     *
     * @return 间隔毫秒数
     */
    public static int getIntervalForNow() {
        // Windows are tried in order with inclusive boundaries, so exactly 12:00 gets 30 s; both
        // late-evening cases return 20 s.
        if (isInTimeRange(0, 0, 12, 0)) {
            return 30 * 1000;
        } else if (isInTimeRange(12, 0, 19, 0)) {
            return 15 * 1000;
        } else if (isInTimeRange(19, 0, 21, 30)) {
            return 10 * 1000;
        } else if (isInTimeRange(21, 30, 24, 59)) {
            return 20 * 1000;
        } else {
            return 20 * 1000;
        }
    }
}
