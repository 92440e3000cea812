package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the API (text "yyyy-MM-dd HH:mm:ss") as the screens show them, and date ranges.
 */
public final class DateUtil {

    /** The API's date format. */
    private static final String API_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /** The API date as a Date, or null when it is empty or not a date. */
    public static Date parse(String apiDate) {
        if (apiDate == null || apiDate.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(API_DATE_FORMAT, Locale.US).parse(apiDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Time from the API date to now ("5 minutes ago"); the text as given when it is no date. */
    public static String formatRelativeTime(Context context, String apiDate) {
        Date date = parse(apiDate);
        if (date == null) {
            return apiDate;
        }
        long now = System.currentTimeMillis();
        long time = Math.min(date.getTime(), now);
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The API date in the device's date and time format; the text as given when it is no date. */
    public static String formatDisplayDate(Context context, String apiDate) {
        Date date = parse(apiDate);
        if (date == null) {
            return apiDate;
        }
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** True when now lies from start to end (ms, both included). */
    public static boolean isInRange(long now, long start, long end) {
        return start <= now && now <= end;
    }
}
