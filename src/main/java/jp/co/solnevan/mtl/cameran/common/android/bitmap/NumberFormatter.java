package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import java.text.NumberFormat;

/**
 * NumberFormatter.
 */
public class NumberFormatter {

    /**
     * カンマを付与する.
     *
     * @param number 数値
     * @return カンマ付文字列数値
     */
    public static String formatNumber(int number) {
        // Uses the default locale's grouping, so 1234567 gives "1,234,567" under English locales.
        return NumberFormat.getInstance().format(number);
    }
}
