package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * 端末情報を取得するヘルパークラス.
 */
public class DeviceInfo {

    /**
     * 端末名を取得する.
     *
     * @return 端末名(メーカー名 + 機種名)
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 機種名を取得する.
     *
     * @return 機種名
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * OSバージョンを取得する.
     *
     * @return OSバージョン
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * タブレット端末かどうか(画面サイズが LARGE 以上).
     *
     * @return タブレットの場合 true
     */
    public static boolean isTablet() {
        // The mask keeps only the size bits of screenLayout. The sizes are ordered ints, so both
        // LARGE and XLARGE count as tablets.
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Fire OS (Amazon端末) かどうか.
     *
     * @return Fire OS の場合 true
     */
    public static boolean isFireOs() {
        // The match ignores case, so "amazon" also counts.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
