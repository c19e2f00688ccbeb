package com.sybeto.common.utils;

import java.util.Date;
import java.util.Locale;

/**
 * The rclib TimeUtils under the names these callers use, plus duration formatting.
 */
public class TimeUtils extends com.sybeto.rclib.utils.TimeUtils {

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on or when showHour is set; e.g. 65 gives
     * "01:05", or "00:01:05" with showHour.
     */
    public static String second2HMS(long second, boolean showHour) {
        long hour = second / 3600;
        long minute = second % 3600 / 60;
        if (showHour || hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second % 60);
    }

    public static String seconds2String(int seconds, boolean showHour) {
        return second2HMS(seconds, showHour);
    }

    /**
     * Epoch millis of the text read with the pattern, 0 when it does not match.
     */
    public static long stringToLong(String time, String formatType) {
        Date date = stringToDate(time, formatType);
        return date == null ? 0 : date.getTime();
    }

    public static String getCurrentTime(String formatType) {
        return getCurrentTimeString(formatType);
    }
}
