/*
 * Turns the gap between two millisecond timestamps into a short Chinese relative-time label, and
 * switches to a calendar date once the gap reaches a day.
 */
package com.velrotro.haierfreezer.util;

import java.util.Calendar;

public class TimeUtil {

    public static String toLastTimeString(long currentTime, long lastTime) {

        String timeString = "";
        int subTime = 0;

        // A lastTime later than currentTime, or a lastTime of zero, yields the empty label.
        if (currentTime < lastTime) {
            return timeString;
        }

        if (lastTime == 0) {
            return timeString;
        }

        // The gap is truncated to whole minutes, so 90000 ms gives 1.
        subTime = (int) ((currentTime - lastTime) / (1000 * 60));
        if (subTime == 0) {
            timeString = "刚刚";
        } else if (subTime < 60) {
            timeString = subTime + "分钟前";
        } else if ((subTime /= 60) < 24) {
            timeString = subTime + "小时前";
        } else {

            // Both calendars use the default time zone, so the year comparison follows local time.
            Calendar currentCalendar = Calendar.getInstance();
            Calendar lastCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentTime);
            lastCalendar.setTimeInMillis(lastTime);
            if (currentCalendar.get(Calendar.YEAR) == lastCalendar
                    .get(Calendar.YEAR)) {
                // 显示“M月d日”格式，省略年份信息
                timeString = (lastCalendar.get(Calendar.MONTH) + 1) + "月"
                        + lastCalendar.get(Calendar.DAY_OF_MONTH) + "日";
            } else {

                // 显示“yyyy年M月d日”格式，完整年份信息
                timeString = lastCalendar.get(Calendar.YEAR) + "年"
                        + (lastCalendar.get(Calendar.MONTH) + 1) + "月"
                        + lastCalendar.get(Calendar.DAY_OF_MONTH) + "日";
            }
        }

        return timeString;
    }
}
