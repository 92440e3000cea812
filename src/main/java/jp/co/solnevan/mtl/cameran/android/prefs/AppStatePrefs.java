/*
 * Keeps app-wide state in the SharedPreferences file named "run": launch counts, the last start
 * time and the 15-minute session test built on it, per-filter "New" flags, a download-source flag,
 * two slash-delimited lists of IDs already handled, and the last tapped camera button. Every
 * accessor reopens that file through getPrefs, so instances cache no values. Most writers use
 * commit, which writes synchronously; the two ID-list markers use apply, which returns before the
 * write reaches disk.
 */
package jp.co.solnevan.mtl.cameran.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * アプリケーション動作に関わるフラグ等を記憶
 */
public class AppStatePrefs {
    @SuppressWarnings("unused")
    private final static String TAG = AppStatePrefs.class.getSimpleName();
    /** カメラ画面でタップされたボタンの保存キー */
    private final String tappedButtonKey = "KEY_CAMERA_VIEW_TAPPED_BUTTON";
    
    /**
     * Stored exactly as passed and used on every getPrefs call, so an Activity passed here stays
     * referenced for as long as this object lives.
     */
    private Context appContext;

    public AppStatePrefs(Context context){
        appContext = context;
    }
    
    /** 起動回数を取得 */
    public int getBootTimes() {
        SharedPreferences prefs = getPrefs("run");
        return prefs.getInt("boot_times", 0);
    }
    
    /** アプリ起動回数を保存 */
    public void incrementBootTimes() {
        SharedPreferences prefs = getPrefs("run");
        Editor editor = prefs.edit();
        // The new value is the current count plus one, e.g. 4 becomes 5; with nothing stored
        // getBootTimes gives 0, so the first call stores 1.
        editor.putInt("boot_times", getBootTimes() + 1);
        editor.commit();
    }

    /** 一日におけるアプリ起動回数を保存 */
    public void setBootTimesPerDay(int times) {
        SharedPreferences prefs = getPrefs("run");
        Editor editor = prefs.edit();
        editor.putInt("boot_times_per_day", times);
        editor.commit();
    }
    
    /** 一日におけるアプリ起動回数を取得 */
    public int getBootTimesPerDay() {
        SharedPreferences prefs = getPrefs("run");
        // Defaults to 1 rather than 0 when nothing has been stored.
        return prefs.getInt("boot_times_per_day", 1);
    }
    
    /** フィルター選択タブを開いた際に「New」を表示（フラグ設定）する */
    public void setNewFilterIcon(String fileName, boolean setNew) {
        SharedPreferences prefs = getPrefs("run");
        Editor editor = prefs.edit();
        // The key is the prefix joined directly to fileName, so "sepia" maps to
        // "new_filter_iconsepia"; an unset key reads as false in isNewFilterIcon.
        editor.putBoolean("new_filter_icon" + fileName, setNew);
        editor.commit();
    }

    /** フィルターの「New」表示フラグを取得する */
    public boolean isNewFilterIcon(String fileName) {
        SharedPreferences prefs = getPrefs("run");
        return prefs.getBoolean("new_filter_icon" + fileName, false);
    }
     
    /** 最後に起動した日時を保存 */
    public void saveLatestStartTime() {
        SharedPreferences prefs = getPrefs("run");
        Editor editor = prefs.edit();
        editor.putLong("latest_start_time", System.currentTimeMillis());
        editor.commit();
    }

    private final static String RECEIVED_DL_SOURCE_KEY = "KEY_RECEIVED_DL_SOURCE";

    public void setReceivedDlSource(boolean flg) {
        SharedPreferences prefs = getPrefs("run");
        Editor editor = prefs.edit();
        editor.putBoolean(RECEIVED_DL_SOURCE_KEY, flg);
        editor.commit();
    }

    public boolean isReceivedDlSource() {
        SharedPreferences prefs = getPrefs("run");
        boolean flg = prefs.getBoolean(RECEIVED_DL_SOURCE_KEY, false);
        return flg;
    }

    /**
     * 最後にアプリを起動した日時を取得
     * 
     * @return 最後にアプリを起動した日時。未だに起動したことなければ 0。
     */
    public long getLatestStartTime() {
        SharedPreferences prefs = getPrefs("run");
        return prefs.getLong("latest_start_time", 0);
    }
    
    /**
     * アプリを起動後、15分以上経っているか否か。
     * @return 起動後15分以上経っていれば trueを返す。getLatestStartTime()が0ならtrueを返す。
     */
    public boolean isSessionExpired() {
        long saveStartTime = getLatestStartTime();
        if(saveStartTime == 0){
            // 保存されてない可能性もあるので 0 は更新するとする
            return true;
        }
        // 15 * 60 * 1000 = 900000 ms: saved at T, the session is still live at T + 899999 and
        // expired from T + 900000; if the clock has moved back before T the difference is negative
        // and this returns false.
        return (System.currentTimeMillis() - saveStartTime) >= (15 * 60 * 1000);
    }
    
	/**
	 * お知らせタブのバッジ表示済みのアンケートIDを保存
	 */
	public void markNoticeTabBadgeShown(String questantId) {
		// Skipping empty IDs keeps "//" out of the list, so an empty ID is never reported as
		// shown.
		if (TextUtils.isEmpty(questantId)) {
			return; // NOP
		}
		SharedPreferences prefs = getPrefs("run");
		// The list starts as "/" and each ID is appended followed by "/", so after marking "12"
		// and "34" it reads "/12/34/".
		String questantConstraint = prefs.getString("addCountNoticeTabBadgeForQuestant", "/");
		// Wrapping the ID in slashes matches whole entries only: "/1/" is not found in "/12/34/".
		String questant = "/" + questantId + "/";
		if (!questantConstraint.contains(questant)) {
			// 存在していなかった場合だけ追記
			prefs.edit().putString("addCountNoticeTabBadgeForQuestant", questantConstraint + questantId + "/").apply();
		}
	}

    public boolean isNoticeTabBadgeShown(String questantId) {
		SharedPreferences prefs = getPrefs("run");
		String questantConstraint = prefs.getString("addCountNoticeTabBadgeForQuestant", "/");
		String questant = "/" + questantId + "/";
		return questantConstraint.contains(questant);
    }    

    
	/**
	 * アンケートを表示済みに保存
	 */
    public void markQuestantShown(String questantId) {
		if (TextUtils.isEmpty(questantId)) {
			return; // NOP
		}
		SharedPreferences prefs = getPrefs("run");
		// A different key from the notice-badge list with the same "/id/" format, so the two sets
		// are tracked independently.
		String questantConstraint = prefs.getString("AlreadyShownQuestant", "/");
		String questant = "/" + questantId + "/";
		if (!questantConstraint.contains(questant)) {
			// 存在していなかった場合だけ追記
			prefs.edit().putString("AlreadyShownQuestant", questantConstraint + questantId + "/").apply();
		}
	}

    public boolean isQuestantShown(String questantId) {
		SharedPreferences prefs = getPrefs("run");
		String questantConstraint = prefs.getString("AlreadyShownQuestant", "/");
		String questant = "/" + questantId + "/";
		return questantConstraint.contains(questant);
    }    
    
    
    /**
     * The platform returns the same SharedPreferences instance for the same name within a process,
     * so calling this on every access stays cheap.
     */
    public SharedPreferences getPrefs(String prefsKey) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        return prefs;
    }

    public void setCameraViewTappedButton(int tabKey) {
        SharedPreferences prefs = getPrefs("run");
        Editor editor = prefs.edit();
        editor.putInt(tappedButtonKey, tabKey);
        editor.commit();
    }

    /**
     * Returns 0 when setCameraViewTappedButton has never stored a value.
     */
    public int getCameraViewTappedButton() {
        SharedPreferences prefs = getPrefs("run");
        return prefs.getInt(tappedButtonKey, 0);
    }
}
