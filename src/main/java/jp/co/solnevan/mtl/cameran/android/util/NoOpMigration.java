/*
 * Realm migration that changes nothing and always reports schema version 0.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import io.realm.Realm;
import io.realm.RealmMigration;

final class NoOpMigration implements RealmMigration {
    @Override
    public long execute(Realm realm, long oldVersion) {
        return 0;
    }
}
