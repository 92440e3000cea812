/*
 * Keeps the app's run state in Android SharedPreferences: boot counts, the last start time,
 * wallpaper flags and list, one-time display flags, and the review and download-source flags.
 * Every accessor except getBoolean and setBoolean reads or writes the "run" file through getPrefs,
 * which opens the named file in MODE_PRIVATE with the stored Context. Every setter commits at
 * once, except setBoolean, which commits only when asked. sendStartLog and setLatestAppStartTime
 * share the stored start time, so calling setLatestAppStartTime first makes sendStartLog see a gap
 * near zero and return false.
 */
package jp.co.solnevan.mtl.cameran.android.pref;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class AppPref {
    /**
     * バージョンごとにリリース情報を出すためにプレフスのキーに付けるサフィックス
     */
    private static final String REVEASE_MSG_VERSION_SUFFIX = "2.2.4";
    /**
     * The suffixes become part of the release-message and new-filter keys, so changing one gives a
     * fresh key whose flag reads as its default until it is set again.
     */
    private static final String REVEASE_MSG_VERSION_SUFFIX2 = "20130304";
    private static final String REVEASE_MSG_VERSION_SUFFIX3 = "20130201";
    
    private static final String TAG = AppPref.class.getSimpleName(); 
    
    /**
     * ブートした回数
     */
    private static final String KEY_BOOT_TIMES = "boot_times";
    private static final String KEY_BOOT_TIMES_PER_DAY = "boot_times_per_day";
    private static final String KEY_WALLPAPER = "wallpaper";

    private static final String KEY_WALLPAPER_LIST = "wallpaper_list";
    
    /**
     * 前回起動日時 起動ログ送信の判定に利用する
     */
    private static final String KEY_LATEST_START_TIME = "latest_start_time";

    /**
     * APPの見直しお願いを１度送信したか
     */
    private static final String KEY_SENDED_REVIEW = "send_review";
    
    private static final String KEY_RECEIVED_DL_SOURCE = "KEY_RECEIVED_DL_SOURCE";
    
    /**
     * 前回の起動から一定時間は起動ログの送信を行わないようにするためのもの。 単位はミリ秒.
     */
    private static final int START_LOG_VALID_TIME = 1000 * 60 * 15;

    /**
     * 起動関連の情報を保存するプリファレンス名
     */
    public static final String PREFS_RUN = "run";
    
    /**
     * エフェクト＋新着 の新着表示用
     */
    public static final String KEY_RUN_SHOW_NEW_FILTER_ICON = "new_filter_icon_" + REVEASE_MSG_VERSION_SUFFIX3;
    /**
     * フィルタx3の回数
     */
    public static final String KEY_RUN_FILTER_X3_COUNT = "filter_x3_count";
    /**
     * 「リリース情報」のメッセージ表示から出したカメラ可否判定用
     */
    public static final String KEY_RUN_SHOW_RELEASE_MSG_CAMERA = "release_msg_camera_" + REVEASE_MSG_VERSION_SUFFIX;
    /**
     * 「リリース情報」のメッセージ表示から出したメニュー可否判定用
     */
    public static final String KEY_RUN_SHOW_RELEASE_MSG_MENU = "release_msg_menu_" + REVEASE_MSG_VERSION_SUFFIX2;

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * The Context is kept for the whole life of the object, because every read and write opens the
     * preference file through it again.
     */
    public AppPref(Context context) {
        mContext = context;
    }

    public void addBootTimes() {
        // The count defaults to 0 when it has never been stored, so the first call stores 1 and a
        // later call on a stored 4 stores 5.
        int boot = getBootTimes();
        ++boot;
        getPrefs(PREFS_RUN).edit().putInt(KEY_BOOT_TIMES, boot).commit();
    }

    /**
     * 前回の起動日時を取得する。まだ設定されていないなら、0を返す。
     * 
     * @return 起動日時 ( or 0 )
     */
    public long getLatestAppStartTime() {
        return getPrefs(PREFS_RUN).getLong(KEY_LATEST_START_TIME, 0);
    }

    public SharedPreferences getPrefs(String prefName) {
        return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * シェアプリファレンスからBOOLEAN値を取得する
     */
    public boolean getBoolean(String prefName, String key, boolean defValue) {
        final boolean result = getPrefs(prefName).getBoolean(key, defValue);
        Logger.debug(TAG, "getBoolean pref:%s key:%s value:%s", prefName, key, result);
        return result;
    }

    /**
     * シェアプリファレンスからBOOLEAN値をセットする
     */
    public void setBoolean(String prefName, String key, boolean value, boolean tf) {
        // Changes go into a local Editor and are stored only if commit runs below.
        SharedPreferences.Editor edit = getPrefs(prefName).edit();
        edit.putBoolean(key, value);

        Logger.debug(TAG, "setBoolean pref:%s key:%s value:%s", prefName, key, value);

        // When tf is false the edit is never committed, so this call does not save the value.
        if (tf) {
            edit.commit();
            Logger.debug(TAG, "commit");
        }
    }

    public int getBootTimes() {
        return getPrefs(PREFS_RUN).getInt(KEY_BOOT_TIMES, 0);
    }
    
    public int getBootTimesPerDay() {
    	// The default here is 1, not 0, so a value that was never stored reads as one boot per
    	// day.
    	return getPrefs(PREFS_RUN).getInt(KEY_BOOT_TIMES_PER_DAY, 1);
    }
    
    public void setBootTimesPerDay(int perday) {
        getPrefs(PREFS_RUN).edit().putInt(KEY_BOOT_TIMES_PER_DAY, perday).commit();
    }
    
    public void setWallpaper() {
    	// There is no way to clear this flag here, so once set it stays true.
    	getPrefs(PREFS_RUN).edit().putBoolean(KEY_WALLPAPER, true).commit();
    }
    
    public boolean getWallpaper() {
    	return getPrefs(PREFS_RUN).getBoolean(KEY_WALLPAPER, false);
    }

    
    public void setWallpaperList(String wallpaperList) {
    	getPrefs(PREFS_RUN).edit().putString(KEY_WALLPAPER_LIST, wallpaperList).commit();
    }
    
    public String getWallpaperList() {
    	// Returns null when no list has been stored, so callers must handle a missing list.
    	return getPrefs(PREFS_RUN).getString(KEY_WALLPAPER_LIST, null);
    }
    
    /**
     * 起動ログを送信してもよいか
     * 
     * @return 送ってもいいなら、true
     */
    public boolean sendStartLog() {
        final long lastTime = getLatestAppStartTime();
        // A stored time of 0 means no start has been recorded yet, so the first start is always
        // allowed to send.
        if (lastTime == 0) {
            return true;
        }
        final long now = System.currentTimeMillis();
        // START_LOG_VALID_TIME is 900,000 ms. A gap of 899,999 ms gives false and a gap of 900,000
        // ms gives true. A clock set back in time gives a negative gap and so false.
        return (now - lastTime) >= START_LOG_VALID_TIME;
    }

    /**
     * 現在の時間をセットする。
     */
    public void setLatestAppStartTime() {
        final long now = System.currentTimeMillis();
        // Stores the wall-clock time in milliseconds, which sendStartLog later compares with the
        // current time.
        getPrefs(PREFS_RUN).edit().putLong(KEY_LATEST_START_TIME, now).commit();
    }

    /**
     * 新着フィルタアイコンを一度表示したかを保持するキーのプレフィックス
     */
    private static final String KEY_SHOW_ONCE_NEW_FILTER_ICON_PREFIX = "new_filter_icon";
    /**
     * 新着フィルタアイコンを一度表示したか
     */
    public boolean getShowOnceNewFilterIcon(String key) {
        // The key is the prefix plus the caller's string, so key "_x" reads "new_filter_icon_x".
        // Passing "_" plus REVEASE_MSG_VERSION_SUFFIX3 therefore hits the same entry as
        // KEY_RUN_SHOW_NEW_FILTER_ICON.
        return getPrefs(PREFS_RUN).getBoolean(KEY_SHOW_ONCE_NEW_FILTER_ICON_PREFIX + key, false);
    }

    public void setShowOnceNewFilterIcon(String key, boolean value) {
        getPrefs(PREFS_RUN).edit().putBoolean(KEY_SHOW_ONCE_NEW_FILTER_ICON_PREFIX + key, value)
                .commit();
    }

    // 「リリース情報」のお知らせ
    public boolean showVersionupMsgByCameraView() {
        // Defaults to true, so the camera release message shows until it is turned off. The menu
        // flag below defaults to false instead.
        return getPrefs(PREFS_RUN).getBoolean(KEY_RUN_SHOW_RELEASE_MSG_CAMERA, true);
    }

    // 「リリース情報」のお知らせ
    public boolean showVersionupMsgByMenuView() {
        return getPrefs(PREFS_RUN).getBoolean(KEY_RUN_SHOW_RELEASE_MSG_MENU, false);
    }
    
    public void setShowVersionupMsgByCameraView(boolean tf) {
        getPrefs(PREFS_RUN).edit().putBoolean(KEY_RUN_SHOW_RELEASE_MSG_CAMERA, tf).commit();
    }

    public void setShowVersionupMsgByMenuView(boolean tf) {
        getPrefs(PREFS_RUN).edit().putBoolean(KEY_RUN_SHOW_RELEASE_MSG_MENU, tf).commit();
    }
    
    public boolean getSendReview() {
        return getPrefs(PREFS_RUN).getBoolean(KEY_SENDED_REVIEW, false);
    }
    
    public void setSendReview() {
        // Only sets the flag to true. No method here resets it.
        getPrefs(PREFS_RUN).edit().putBoolean(KEY_SENDED_REVIEW, true).commit();
    }
    
    
    public boolean receivedDLSource() {
        return getPrefs(PREFS_RUN).getBoolean(KEY_RECEIVED_DL_SOURCE, false);
    }
    
    public void setReceivedDLSource(boolean tf) {
        getPrefs(PREFS_RUN).edit().putBoolean(KEY_RECEIVED_DL_SOURCE, tf).commit();
    }
    
}
