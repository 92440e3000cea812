/*
 * Realm migration that changes nothing and reports back the schema version it was given.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import io.realm.Realm;
import io.realm.RealmMigration;

final class KeepVersionMigration implements RealmMigration {
    @Override
    public long execute(Realm realm, long oldVersion) {
        return oldVersion;
    }
}
