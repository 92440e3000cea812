/*
 * A process-wide singleton that hands out the two user-log IDs by passing each request to a new
 * UserLogIdStore. getInstance rebinds the context every time, so the getters use whichever context
 * was passed last.
 */
package jp.co.solnevan.mtl.userlog;

import android.content.Context;

import calvizo.core.http.AppUtils;

/**
 * ユーザーログ用 UUID 取得クラス
 *
 */
public class UserLog {
    private static final String TAG = UserLog.class.getSimpleName();

    private boolean debuggable = false;

    private boolean enabled = true;

    /**
     * シングルトンインスタンス
     */
    private static UserLog instance = new UserLog();

    private Context context = null;

    /**
     * コンストラクタ
     *
     */
    private UserLog() {

    }

    /**
     * インスタンス取得
     *
     * @param context Context
     * @return UserLogインスタンス
     */
    public static UserLog getInstance(Context context) {
        // The previously bound context is replaced and the debuggable flag is read again on each
        // call.
        instance.bindContext(context);
        return instance;
    }

    private void bindContext(Context context) {
        this.context = context;
        this.debuggable = AppUtils.isDebuggable(this.context);
    }

    public String getStoredUuid() {

        // A new store is built per call, so nothing is cached here and each call reads preferences
        // again.
        UserLogIdStore store = new UserLogIdStore(this.context);
        return store.getStoredUuid();
    }

    public String getVendorUuid() {

        UserLogIdStore store = new UserLogIdStore(this.context);
        return store.getVendorUuid();
    }
}
