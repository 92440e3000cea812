package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

import calvizo.core.http.EmptyUtilHolder;

/**
 * 日付の書式化を行う.
 */
public class DateFormatUtils extends EmptyUtilHolder {

    /**
     * Format
     * @param context Activity
     * @param date Date
     * @return 年を含む日付文字列
     */
    public static String formatDateTime(Context context, Date date) {
        // date must be non-null. The year is always included.
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Format
     * @param context Activity
     * @param date Date
     * @return 省略形の日付文字列
     */
    public static String formatDateLong(Context context, Date date) {
        // No date, time or year flags are passed, so the platform picks the fields and abbreviates
        // the names.
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Format
     * @param context Activity
     * @param date Date
     * @return 省略形の日付文字列
     */
    public static String formatDate(Context context, Date date) {
        // Same output as formatDateLong.
        return formatDateLong(context, date);
    }

}
