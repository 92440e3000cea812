/*
 * Opens, closes and migrates the app's Realm database file, recovering from open or migration
 * failures by deleting the file so the next open starts empty. openRealm retries once after
 * deleting; migrateRealm runs a migration that falls back to a version-preserving migration and
 * then to deletion. The close and cancel helpers swallow every exception so they fit cleanup
 * paths.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import io.realm.Realm;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * RealmDB関連ヘルパー
 */
public class RealmHelper {

    /**
     * 専用DB作成
     * @param context
     * @return
     */
    public static Realm openRealm(Context context) {
        Realm realm = null;
        // オープンできない場合はDBファイルを削除して開き直す
        try {
            realm = Realm.getInstance(context, "cameran.realm");
        } catch (ExceptionInInitializerError e) {
            Logger.warn("REALM db can not open FAILED.");
            Logger.printStackTrace(e);

            deleteRealmFile(context);

            if (FeatureFlags.isTestMode()) {
                // Test mode only: shows a notice that the data was reset.
                LayoutUtil.setContentLayoutByName(context, "[debugのみ表示]DBオープンできないのでデータをリセット");
            }

            realm = Realm.getInstance(context, "cameran.realm");
        }
        return realm;
    }

    public static void cancelRealmTransaction(Realm realm) {
        try {
            realm.cancelTransaction();
        } catch (Exception ignore) {
        }
    }

    public static void deleteRealmFile(Context context) {
        Realm.deleteRealmFile(context, "cameran.realm");
    }

    public static void closeRealm(Realm realm) {
        try {
            // A null realm throws inside the try and is ignored, which lets migrateRealm's finally
            // run when opening failed.
            realm.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * DBのマイグレーションを行う。
     * 再オープンでもマイグレーションが必要な場合はDBファイルを削除する。
     * @param context
     */
    public static void migrateRealm(Context context) {
        Realm realm = null;
        // Uses the same file name that openRealm opens.
        String realmFileAbsolutePath = context.getFilesDir() + File.separator + "cameran.realm";
        try {
            realm = openRealm(context);
            HashtagUtils.deleteOldHistory(realm);

            // A RealmMigrationNeededException from any of the three calls above goes to the catch
            // below.
            Realm.migrateRealmAtPath(realmFileAbsolutePath, new NoOpMigration());
        } catch (RealmMigrationNeededException e) {
            Logger.printStackTrace(e);

            // バージョンを変えずにマイグレーションしてから開き直す
            Realm.migrateRealmAtPath(realmFileAbsolutePath, new KeepVersionMigration());
            try {
                realm = openRealm(context);
            } catch (RealmMigrationNeededException e2) {
                Logger.warn("REALM db migration FAILED. RECREATE!");
                Logger.printStackTrace(e2);
                // Last resort: the file is removed so the next open creates an empty database.
                deleteRealmFile(context);
                if (FeatureFlags.isTestMode()) {
                    LayoutUtil.setContentLayoutByName(context, "[debugのみ表示]DBのマイグレーションに失敗したのでデータをリセットした");
                }
            }
        } finally {
            closeRealm(realm);
        }
    }

}
