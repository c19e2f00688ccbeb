/*
 * Formats a count of seconds as a colon-separated clock string, and leaves out the day and hour
 * fields when they are zero.
 */
package com.yl.filemodule.utils;

import java.util.Locale;

public class TimeTools {
    /**
     * 秒转换为时分秒
     */
    public static String secondToTime(long second) {
        // Splits the total by repeated division and remainder. For example, 90061 seconds gives 1
        // day with 3661 left, then 1 hour, 1 minute and 1 second, which is formatted below as
        // 1:01:01:01.
        long days = second / 86400;             //转换天数
        second = second % 86400;                //剩余秒数
        long hours = second / 3600;             //转换小时
        second = second % 3600;                 //剩余秒数
        long minutes = second / 60;             //转换分钟
        second = second % 60;                   //剩余秒数
        // When there are days, every lower field is padded to two digits.
        if (0 < days) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d:%02d", days, hours, minutes, second);
        } else {
            if (hours > 0) {
                // Each branch uses %02d only where the value is below 10, so all four branches
                // give two-digit minutes and seconds; 3725 seconds gives 1:02:05.
                if (minutes < 10 && second < 10) {
                    return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, second);
                } else if (minutes < 10) {
                    return String.format(Locale.getDefault(), "%d:%02d:%d", hours, minutes, second);
                } else if (second < 10) {
                    return String.format(Locale.getDefault(), "%d:%d:%02d", hours, minutes, second);
                } else {
                    return hours + ":" + minutes + ":" + second;
                }
            } else {
                // With no hours the minutes are not padded: 65 seconds gives 1:05, and 0 seconds
                // gives 0:00.
                if (second < 10) {
                    return String.format(Locale.getDefault(), "%d:%02d", minutes, second);
                } else {
                    return minutes + ":" + second;
                }
            }


        }
    }
}
