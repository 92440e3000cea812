/*
 * Builds a new SimpleDateFormat for the given pattern using the device's default locale; each call
 * creates a fresh instance rather than sharing one.
 */
package calvizo.core.util;

import android.annotation.TargetApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * DefaultLocale対応のDate形式ユーティリティ
 * 
 */
@Deprecated
@TargetApi(android.os.Build.VERSION_CODES.DONUT)
public class DateFormatUtil {
    /**
     * インスタンス作成
     *
     * @param format 日付けの形式
     * @return DateFormatのインスタンス
     */
    public static DateFormat get(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }
}
