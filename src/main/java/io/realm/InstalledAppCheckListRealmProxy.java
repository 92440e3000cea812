/*
 * Maps InstalledAppCheckList objects onto a Realm table keyed by the urlscheme string, with two
 * boolean columns. initTable creates the table and validateTable checks an existing one.
 * copyOrUpdate either finds a row by urlscheme and overwrites its booleans through update, or
 * creates a new row through copy. The instance accessors read and write columns of the bound row
 * after checking that the Realm is valid. equals and hashCode identify an object by Realm path,
 * table name and row index.
 */
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.db.realm.InstalledAppCheckList;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppCheckListRealmProxy extends InstalledAppCheckList {
    /**
     * Creates a new managed row and maps the source to it in cache before copying all three
     * fields; a null urlscheme is stored as an empty string.
     */
    public static InstalledAppCheckList copy(Realm realm, InstalledAppCheckList newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        InstalledAppCheckList realmObject = realm.createObject(InstalledAppCheckList.class);
        cache.put(newObject, realmObject);
        realmObject.setUrlscheme(newObject.getUrlscheme() != null ? newObject.getUrlscheme() : "");
        realmObject.setHaving(newObject.isHaving());
        realmObject.setSendLog(newObject.isSendLog());
        return realmObject;
    }

    /**
     * With update set, the object's urlscheme is looked up in the primary-key column; a hit (row
     * index not -1) is wrapped in a new proxy bound to that row, cached, and has only its booleans
     * overwritten. A miss, or update false, creates a new row through copy.
     */
    public static InstalledAppCheckList copyOrUpdate(Realm realm, InstalledAppCheckList object, boolean update, Map<RealmObject, RealmObject> cache) {
        if (update) {
            Table table = realm.getTable(InstalledAppCheckList.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUrlscheme());
            if (rowIndex != -1L) {
                InstalledAppCheckListRealmProxy realmObject = new InstalledAppCheckListRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getRow(rowIndex);
                cache.put(object, realmObject);
                return update(realm, realmObject, object, cache);
            }
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Same order as the columns initTable adds.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("urlscheme", "isHaving", "isSendLog");
    }

    /**
     * Builds the table only when absent, indexing urlscheme and making it the primary key so
     * copyOrUpdate can find rows by it. An existing table is returned without checking its
     * columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InstalledAppCheckList")) {
            Table table = transaction.getTable("class_InstalledAppCheckList");
            table.addColumn(ColumnType.STRING, "urlscheme");
            table.addColumn(ColumnType.BOOLEAN, "isHaving");
            table.addColumn(ColumnType.BOOLEAN, "isSendLog");
            table.setIndex(table.getColumnIndex("urlscheme"));
            table.setPrimaryKey("urlscheme");
            return table;
        }
        return transaction.getTable("class_InstalledAppCheckList");
    }

    /**
     * org.json's isNull is also true for a missing key, so absent or null fields keep their
     * current value. A value getBoolean cannot read throws JSONException after earlier fields were
     * already set.
     */
    public static void populateUsingJsonObject(InstalledAppCheckList obj, JSONObject json) throws JSONException {
        if (obj.realm == null) {
        }
        if (!json.isNull("urlscheme")) {
            obj.setUrlscheme(json.getString("urlscheme"));
        }
        if (!json.isNull("isHaving")) {
            obj.setHaving(json.getBoolean("isHaving"));
        }
        if (!json.isNull("isSendLog")) {
            obj.setSendLog(json.getBoolean("isSendLog"));
        }
    }

    /**
     * Only the two booleans change; urlscheme is the key the row was found by.
     */
    static InstalledAppCheckList update(Realm realm, InstalledAppCheckList realmObject, InstalledAppCheckList newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setHaving(newObject.isHaving());
        realmObject.setSendLog(newObject.isSendLog());
        return realmObject;
    }

    /**
     * A present table must have exactly three columns with these names and types; the names go
     * into a map, so column order does not matter. A missing table passes without error.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_InstalledAppCheckList")) {
            Table table = transaction.getTable("class_InstalledAppCheckList");
            if (table.getColumnCount() != 3) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 3; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }
            if (!columnTypes.containsKey("urlscheme")) {
                throw new IllegalStateException("Missing column 'urlscheme'");
            }
            if (columnTypes.get("urlscheme") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'urlscheme'");
            }
            if (!columnTypes.containsKey("isHaving")) {
                throw new IllegalStateException("Missing column 'isHaving'");
            }
            if (columnTypes.get("isHaving") != ColumnType.BOOLEAN) {
                throw new IllegalStateException("Invalid type 'boolean' for column 'isHaving'");
            }
            if (!columnTypes.containsKey("isSendLog")) {
                throw new IllegalStateException("Missing column 'isSendLog'");
            }
            if (columnTypes.get("isSendLog") != ColumnType.BOOLEAN) {
                throw new IllegalStateException("Invalid type 'boolean' for column 'isSendLog'");
            }
            return;
        }
    }

    /**
     * Equal when both proxies point at the same row: same Realm file path, table name and row
     * index.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstalledAppCheckListRealmProxy aInstalledAppCheckList = (InstalledAppCheckListRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aInstalledAppCheckList.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aInstalledAppCheckList.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aInstalledAppCheckList.row.getIndex()) return false;

        return true;
    }

    /**
     * Each accessor checks the Realm is still usable, then finds the column index in
     * Realm.columnIndices by class and field name.
     */
    @Override
    public String getUrlscheme() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("InstalledAppCheckList").get("urlscheme"));
    }

    /**
     * Hashes the three values equals compares, so equal proxies hash alike; the long index is
     * folded to an int by XOR of its halves, so index 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean isHaving() {
        realm.checkIfValid();
        return row.getBoolean(Realm.columnIndices.get("InstalledAppCheckList").get("isHaving"));
    }

    @Override
    public boolean isSendLog() {
        realm.checkIfValid();
        return row.getBoolean(Realm.columnIndices.get("InstalledAppCheckList").get("isSendLog"));
    }

    @Override
    public void setHaving(boolean value) {
        realm.checkIfValid();
        row.setBoolean(Realm.columnIndices.get("InstalledAppCheckList").get("isHaving"), value);
    }

    @Override
    public void setSendLog(boolean value) {
        realm.checkIfValid();
        row.setBoolean(Realm.columnIndices.get("InstalledAppCheckList").get("isSendLog"), value);
    }

    @Override
    public void setUrlscheme(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("InstalledAppCheckList").get("urlscheme"), value);
    }

    /**
     * A valid row prints, for example, InstalledAppCheckList =
     * [{urlscheme:abc},{isHaving:true},{isSendLog:false}].
     */
    @Override
    public String toString() {
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("InstalledAppCheckList = [");
        stringBuilder.append("{urlscheme:");
        stringBuilder.append(getUrlscheme());
        stringBuilder.append("},");
        stringBuilder.append("{isHaving:");
        stringBuilder.append(isHaving());
        stringBuilder.append("},");
        stringBuilder.append("{isSendLog:");
        stringBuilder.append(isSendLog());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
