/*
 * Keeps an offset between the server clock and the device clock and formats times against the
 * corrected clock. setServerTime records a server timestamp together with the local time at that
 * moment, and getServerTimeMillis adds their difference to the current local time. The label
 * methods compare and format dates using that corrected value.
 */
package com.obbelix.comm_lib.util;

import android.annotation.SuppressLint;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    public static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * 当前服务器时间
     */
    private static long serverTimeMillis = System.currentTimeMillis();
    /**
     * 当前本地时间
     */
    private static long localTimeMillis = System.currentTimeMillis();
    /**
     * 用于格式化日期
     */
    private static ThreadLocal<DateFormat> formatCache = new ThreadLocal<DateFormat>();

    public static long getServerTimeMillis() {
        // Example: setServerTime(10000) called when the local clock reads 9000 fixes an offset of
        // 1000, so a later local reading of 9500 returns 10500. Before any call, both fields hold
        // about the class-load time, so the offset is near zero.
        return System.currentTimeMillis() + (serverTimeMillis - localTimeMillis);
    }

    public static String format(String pattern, Date date) {

        return getFormat(pattern).format(date);
    }

    /**
     * Each thread keeps one SimpleDateFormat, which is not thread-safe. A call with a different
     * pattern replaces it, so alternating between two patterns on one thread creates a new
     * formatter every time.
     */
    private static DateFormat getFormat(String pattern) {
        DateFormat df = formatCache.get();
        // 缓存的格式与 pattern 不同时重新创建
        if (df == null || (pattern != null && !pattern.equals(((SimpleDateFormat) df).toPattern()))) {
            df = new SimpleDateFormat(pattern);
            formatCache.set(df);
        }
        return df;
    }

    public static void setServerTime(long serverTimeMillis) {
        TimeUtils.serverTimeMillis = serverTimeMillis;
        // Both values are stored together because the offset is their difference, and the local
        // time is read right after the server value arrives.
        TimeUtils.localTimeMillis = System.currentTimeMillis();
    }

    /**
     * 输入秒数，与服务器时间比较，返回"今天", "MM月dd日" 或 "yyyy年MM月dd日".
     */
    public static String getDateLabel(long seconds) {
        // The input is in seconds, so it is scaled to milliseconds before being compared with
        // server time.
        long milliseconds = seconds * 1000;
        Calendar calendarServerTime = Calendar.getInstance(Locale.CHINA);
        calendarServerTime.setTimeInMillis(getServerTimeMillis());
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(milliseconds);

        // The same year and day of year as the corrected clock returns the "today" string
        // resource. Otherwise, the year decides between the short and the full date format.
        if (calendar.get(Calendar.YEAR) == calendarServerTime.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == calendarServerTime.get(Calendar.DAY_OF_YEAR))
            return AppContext.getInstance().getApplicationContext().getString(R.string.today);
        if (calendar.get(Calendar.YEAR) == calendarServerTime.get(Calendar.YEAR))
            return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(milliseconds));
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * 输入秒数，返回时间的String表示
     */
    public static String getTimeLabel(long seconds) {

        Calendar calendarServerTime = Calendar.getInstance(Locale.CHINA);
        calendarServerTime.setTimeInMillis(getServerTimeMillis());

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The formatter takes its calendar, and so its time zone, from the server-time calendar,
        // and it shows only the hour and minute of the given seconds.
        timeFormat.setCalendar(calendarServerTime);

        return timeFormat.format(new Date(1000l * seconds));
    }

}
