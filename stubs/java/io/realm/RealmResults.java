// Stand-in for Realm Java (no JVM build is served): the objects a query found, bound to their rows.
package io.realm;

import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Row> rows;

    /**
     * Rows fixed at query time, unlike Realm Java, whose results follow later changes.
     */
    RealmResults(Realm realm, Class<E> clazz, List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.bind(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes the found objects from the Realm (inside a write transaction). */
    @Override
    public void clear() {
        realm.checkIfValid();
        for (Row row : rows) {
            if (row.isAttached()) {
                row.getTable().remove(row.getIndex());
            }
        }
        rows.clear();
    }

    @Override
    public E remove(int location) {
        realm.checkIfValid();
        Row row = rows.remove(location);
        E removed = realm.bind(clazz, row);
        if (row.isAttached()) {
            row.getTable().remove(row.getIndex());
        }
        return removed;
    }

    public RealmQuery<E> where() {
        return realm.where(clazz);
    }
}
