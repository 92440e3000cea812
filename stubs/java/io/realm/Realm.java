// Stand-in for Realm Java (no JVM build is served): a small working in-memory Realm. Each Realm
// file path names one in-memory store (kept while the process lives); model classes get their
// tables from their generated proxies (io.realm.<Model>RealmProxy: initTable, getFieldNames);
// writes need a write transaction, and cancelling one puts the rows back as they were.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Realm implements java.io.Closeable {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    /** Model class simple name, then field name, to the field's column index. */
    public static Map<String, Map<String, Long>> columnIndices = new ConcurrentHashMap<String, Map<String, Long>>();

    private static final Map<String, Store> stores = new HashMap<String, Store>();

    private static final class Store {
        ImplicitTransaction transaction;
        long version;
        boolean inTransaction;
        Map<Table, Object> snapshot;
    }

    private final String path;
    private final Store store;
    private boolean closed;

    private Realm(String path, Store store) {
        this.path = path;
        this.store = store;
    }

    public static Realm getInstance(Context context) {
        return getInstance(context, DEFAULT_REALM_NAME);
    }

    public static Realm getInstance(Context context, String fileName) {
        return getInstance(new File(context.getFilesDir(), fileName).getAbsolutePath());
    }

    /**
     * A new Realm object comes back on every call, while Realm itself hands back one cached
     * instance for each thread and path.
     */
    private static Realm getInstance(String path) {
        synchronized (stores) {
            Store store = stores.get(path);
            if (store == null) {
                final Store created = new Store();
                created.transaction = new ImplicitTransaction(new Table.WriteCheck() {
                    @Override
                    public void checkWritable() {
                        if (!created.inTransaction) {
                            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
                        }
                    }
                });
                store = created;
                stores.put(path, store);
            }
            return new Realm(path, store);
        }
    }

    public static boolean deleteRealmFile(Context context) {
        return deleteRealmFile(context, DEFAULT_REALM_NAME);
    }

    public static boolean deleteRealmFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        synchronized (stores) {
            stores.remove(file.getAbsolutePath());
        }
        return !file.exists() || file.delete();
    }

    public static void migrateRealmAtPath(String realmPath, RealmMigration migration) {
        Realm realm = getInstance(new File(realmPath).getAbsolutePath());
        realm.beginTransaction();
        try {
            realm.store.version = migration.execute(realm, realm.store.version);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    public String getPath() {
        return path;
    }

    public long getVersion() {
        return store.version;
    }

    /**
     * Only a closed instance is refused; there is no check that the calling thread is the one that
     * opened this instance, which Realm's own check makes.
     */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    public void beginTransaction() {
        checkIfValid();
        synchronized (store) {
            // A second beginTransaction on the same path throws here even when it comes from
            // another thread or another instance, where Realm makes the other thread wait for the
            // write lock.
            if (store.inTransaction) {
                throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
            }
            store.inTransaction = true;
            store.snapshot = new HashMap<Table, Object>();
            for (Table table : store.transaction.tables().values()) {
                store.snapshot.put(table, table.snapshot());
            }
        }
    }

    public void commitTransaction() {
        checkIfValid();
        synchronized (store) {
            if (!store.inTransaction) {
                throw new IllegalStateException("Not inside a transaction.");
            }
            store.inTransaction = false;
            store.snapshot = null;
        }
    }

    public void cancelTransaction() {
        checkIfValid();
        synchronized (store) {
            if (!store.inTransaction) {
                throw new IllegalStateException("Not inside a transaction.");
            }
            for (Map.Entry<Table, Object> entry : store.snapshot.entrySet()) {
                entry.getKey().restore(entry.getValue());
            }
            // Tables first made inside the cancelled transaction have no snapshot, so they stay
            // with all rows removed, while Realm's rollback takes such a table away as well.
            for (Table table : store.transaction.tables().values()) {
                if (!store.snapshot.containsKey(table)) {
                    table.restore(new java.util.ArrayList<Object[]>());
                }
            }
            store.inTransaction = false;
            store.snapshot = null;
        }
    }

    public boolean isInTransaction() {
        return store.inTransaction;
    }

    private static Class<?> proxyClass(Class<? extends RealmObject> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
        } catch (ClassNotFoundException e) {
            throw new RealmException("Could not find the generated proxy class for " + clazz.getName());
        }
    }

    /** The model class's table, made from its proxy the first time. */
    public Table getTable(Class<? extends RealmObject> clazz) {
        checkIfValid();
        String name = "class_" + clazz.getSimpleName();
        synchronized (store) {
            boolean fresh = !store.transaction.hasTable(name);
            Table table;
            try {
                Class<?> proxy = proxyClass(clazz);
                if (fresh) {
                    Method init = proxy.getMethod("initTable", ImplicitTransaction.class);
                    table = (Table) init.invoke(null, store.transaction);
                } else {
                    table = store.transaction.getTable(name);
                }
                if (!columnIndices.containsKey(clazz.getSimpleName())) {
                    @SuppressWarnings("unchecked")
                    List<String> fields = (List<String>) proxy.getMethod("getFieldNames").invoke(null);
                    Map<String, Long> indices = new HashMap<String, Long>();
                    for (String field : fields) {
                        indices.put(field, table.getColumnIndex(field));
                    }
                    columnIndices.put(clazz.getSimpleName(), indices);
                }
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not set up the table of " + clazz.getName(), e);
            }
            return table;
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E bind(Class<E> clazz, Row row) {
        try {
            E object = (E) proxyClass(clazz).getDeclaredConstructor().newInstance();
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an object of " + clazz.getName(), e);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        Table table = getTable(clazz);
        long index = table.addEmptyRow();
        return bind(clazz, table.getRow(index));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    public <E extends RealmObject> void clear(Class<E> clazz) {
        getTable(clazz).clear();
    }
}
