// Stand-in for Realm Java (no JVM build is served): moves a Realm's data to a new schema version.
package io.realm;

public interface RealmMigration {
    long execute(Realm realm, long version);
}
