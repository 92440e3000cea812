// Stand-in for Realm Java (no JVM build is served): the base of the model classes. A managed
// object (made by Realm.createObject) is its generated proxy, bound to a row of the Realm.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    protected Row row;
    protected Realm realm;

    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkIfValid();
        row.getTable().remove(row.getIndex());
    }

    public boolean isValid() {
        return row != null && row.isAttached();
    }
}
