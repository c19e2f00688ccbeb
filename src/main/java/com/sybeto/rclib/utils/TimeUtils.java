/*
 * Static helpers that turn millisecond durations and timestamps into display strings and parse
 * strings back to dates, each building a fresh SimpleDateFormat in the default locale and time
 * zone. The two message-time methods choose a pattern by comparing calendar year and day-of-year
 * with now, then format through getTime.
 */
package com.sybeto.rclib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 时间显示的格式：秒 - > 时：分：秒
     * @param time 毫秒
     * @return xxx:xx:xx
     */
    public static String timeToString(long time) {
        // Anything under one second, including negative values, shows as 00:00.
        if (time < 1000) {
            return "00:00";
        }

        long second = time / 1000;
        // Hours appear only from 3600 s up; e.g. 3725000 ms is 3725 s, giving 1 hour, 2 minutes, 5
        // seconds and "01:02:05".
        if (second >= 3600) {
            long hour = second / 3600;
            second = second - (3600 * hour);

            long minute = second / 60;
            second = second - (60 * minute);
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        } else {
            // Below an hour only minutes and seconds show; 59999 ms truncates to 59 s and gives
            // "00:59".
            long minute = second / 60;
            second = second - (60 * minute);
            return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        }
    }


    /**
     * 获取当前时间字符串
     */
    public static String getCurrentTimeString(String type) {
        SimpleDateFormat format = new SimpleDateFormat(type, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Long类型转换为String类型(当前时区)
     *
     * @param currentTime long类型时间
     * @param formatType  要转换的string类型的时间格式
     */
    public static String longToString(long currentTime, String formatType) {
        Date date = new Date(currentTime);// long类型转成Date类型
        return dateToString(date, formatType);
    }

    /**
     * date类型转换为String类型(当前时区)
     *
     * @param data       Date类型的时间
     * @param formatType 要转换的string类型的时间格式
     */
    public static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType, Locale.getDefault()).format(data);
    }


    /**
     * @param strTime    时间字符串
     * @param formatType 时间格式
     * @return date
     */
    public static Date stringToDate(String strTime, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.getDefault());
        Date date = null;
        try {
            // A ParseException is printed and swallowed, so callers get null for unparsable input
            // and must check for it.
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 获取美化时间
     */
    public static String getMessageTime(long millisecond) {
        Calendar calendar_value = Calendar.getInstance(Locale.getDefault());
        calendar_value.setTimeInMillis(System.currentTimeMillis());

        Calendar calendar_date = Calendar.getInstance(Locale.getDefault());
        calendar_date.setTimeInMillis(millisecond);

        // Days are compared only within the same calendar year, so a timestamp from the last day
        // of the previous year, viewed on the first day of this year, takes the full-date branch
        // rather than "昨天".
        if (calendar_value.get(Calendar.YEAR) == calendar_date.get(Calendar.YEAR)) { // 同一年
            if (calendar_value.get(Calendar.DAY_OF_YEAR) == calendar_date.get(Calendar.DAY_OF_YEAR)) {
                return getTime(millisecond, "HH:mm");
            } else if (calendar_value.get(Calendar.DAY_OF_YEAR) == (calendar_date.get(Calendar.DAY_OF_YEAR) + 1)) {
                return "昨天";
            } else {
                return getTime(millisecond, "MM月dd日");
            }
        } else {
            return getTime(millisecond, "yyyy年MM月dd日");
        }
    }



    /**
     * 获取聊天列表的时间
     */
    public static String getChatMessageTime(long millisecond) {
        Calendar calendar_value = Calendar.getInstance(Locale.getDefault());
        calendar_value.setTimeInMillis(System.currentTimeMillis());

        Calendar calendar_date = Calendar.getInstance(Locale.getDefault());
        calendar_date.setTimeInMillis(millisecond);

        if (calendar_value.get(Calendar.YEAR) == calendar_date.get(Calendar.YEAR)) { // 同一年
            if (calendar_value.get(Calendar.DAY_OF_YEAR) == calendar_date.get(Calendar.DAY_OF_YEAR)) {
                return getTime(millisecond, "HH:mm");
            } else if (calendar_value.get(Calendar.DAY_OF_YEAR) == (calendar_date.get(Calendar.DAY_OF_YEAR) + 1)) {
                // The Chinese text in these patterns is not a pattern letter, so SimpleDateFormat
                // copies it literally around the date and time fields.
                return getTime(millisecond, "昨天 HH:mm");
            } else {
                return getTime(millisecond, "MM月dd日 HH:mm");
            }
        } else {
            return getTime(millisecond, "yyyy年MM月dd日 HH:mm");
        }
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance, which is not thread-safe, is
     * shared across threads.
     */
    public static String getTime(long time, String type) {
        SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }
}
