/*
 * Realm-persisted row pairing a URL scheme with two flags: whether the app behind it is installed,
 * and whether a log was already sent for it. Both flags start false until set.
 */
package jp.co.solnevan.mtl.cameran.android.db.realm;

import io.realm.RealmObject;

/**
 * 外部アプリインストール確認 DB
 */
public class InstalledAppCheckList extends RealmObject {
    // urlscheme
    private String urlscheme;

    // インストール済みかどうか
    private boolean isHaving;

    // ログ送信済みかどうか
    private boolean isSendLog;

    public String getUrlscheme() {
        return urlscheme;
    }

    public boolean isHaving() {
        return isHaving;
    }

    public boolean isSendLog() {
        return isSendLog;
    }

    public void setHaving(boolean having) {
        isHaving = having;
    }

    public void setSendLog(boolean sendLog) {
        isSendLog = sendLog;
    }

    public void setUrlscheme(String urlscheme) {
        this.urlscheme = urlscheme;
    }
}
