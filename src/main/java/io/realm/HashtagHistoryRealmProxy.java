/*
 * Maps HashtagHistory onto a Realm table named class_HashtagHistory with four columns: hashtag as
 * a string, and count, type and updated as integers. The static helpers create or check that
 * schema, copy a detached object into a new managed row, and fill an object from JSON. The
 * instance accessors read and write the inherited row through column indexes looked up by field
 * name, and each one first checks that the inherited realm is still valid. Equality and hashing
 * use the realm path, the table name and the row index.
 */
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.db.realm.HashtagHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class HashtagHistoryRealmProxy extends HashtagHistory {
    /**
     * Creates a new managed row and records the source-to-copy pair in cache before any field is
     * set. A null hashtag is stored as an empty string.
     */
    public static HashtagHistory copy(Realm realm, HashtagHistory newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        HashtagHistory realmObject = realm.createObject(HashtagHistory.class);
        cache.put(newObject, realmObject);
        realmObject.setHashtag(newObject.getHashtag() != null ? newObject.getHashtag() : "");
        realmObject.setCount(newObject.getCount());
        realmObject.setType(newObject.getType());
        realmObject.setUpdated(newObject.getUpdated());
        return realmObject;
    }

    /**
     * Delegates to copy, so each call adds a new row.
     */
    public static HashtagHistory copyOrUpdate(Realm realm, HashtagHistory object, boolean update, Map<RealmObject, RealmObject> cache) {
        return copy(realm, object, update, cache);
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("hashtag", "count", "type", "updated");
    }

    /**
     * Adds the four columns only when the table is absent. An existing table is returned as is,
     * and validateTable is the step that checks its columns.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_HashtagHistory")) {
            Table table = transaction.getTable("class_HashtagHistory");
            table.addColumn(ColumnType.STRING, "hashtag");
            table.addColumn(ColumnType.INTEGER, "count");
            table.addColumn(ColumnType.INTEGER, "type");
            table.addColumn(ColumnType.INTEGER, "updated");
            return table;
        }
        return transaction.getTable("class_HashtagHistory");
    }

    /**
     * Sets only the keys that are present and non-null, so a missing or null key leaves that field
     * unchanged. A value that cannot be read as the requested type throws JSONException.
     */
    public static void populateUsingJsonObject(HashtagHistory obj, JSONObject json) throws JSONException {
        if (!json.isNull("hashtag")) {
            obj.setHashtag(json.getString("hashtag"));
        }
        if (!json.isNull("count")) {
            obj.setCount(json.getInt("count"));
        }
        if (!json.isNull("type")) {
            obj.setType(json.getInt("type"));
        }
        if (!json.isNull("updated")) {
            obj.setUpdated(json.getLong("updated"));
        }
    }

    /**
     * Does nothing when the table is absent. Otherwise the table needs exactly four columns, each
     * with its expected type. A long field is stored as INTEGER. A misnamed column makes get
     * return null, which fails its type check and throws.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_HashtagHistory")) {
            Table table = transaction.getTable("class_HashtagHistory");
            if (table.getColumnCount() != 4) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 4; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }
            if (columnTypes.get("hashtag") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'hashtag'");
            }
            if (columnTypes.get("count") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'count'");
            }
            if (columnTypes.get("type") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'type'");
            }
            if (columnTypes.get("updated") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'long' for column 'updated'");
            }
        }
    }

    /**
     * Every accessor calls this lookup, so each read or write goes through Realm's per-class index
     * map.
     */
    private long column(String field) {
        return Realm.columnIndices.get("HashtagHistory").get(field);
    }

    @Override
    public String getHashtag() {
        realm.checkIfValid();
        return row.getString(column("hashtag"));
    }

    @Override
    public void setHashtag(String value) {
        realm.checkIfValid();
        row.setString(column("hashtag"), value);
    }

    @Override
    public int getCount() {
        realm.checkIfValid();
        // The value is stored as a long, and the int cast truncates anything outside int range.
        return (int) row.getLong(column("count"));
    }

    @Override
    public void setCount(int value) {
        realm.checkIfValid();
        row.setLong(column("count"), (long) value);
    }

    @Override
    public int getType() {
        realm.checkIfValid();
        return (int) row.getLong(column("type"));
    }

    @Override
    public void setType(int value) {
        realm.checkIfValid();
        row.setLong(column("type"), (long) value);
    }

    @Override
    public long getUpdated() {
        realm.checkIfValid();
        return row.getLong(column("updated"));
    }

    @Override
    public void setUpdated(long value) {
        realm.checkIfValid();
        row.setLong(column("updated"), value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HashtagHistoryRealmProxy other = (HashtagHistoryRealmProxy) o;
        // Two proxies are equal only when their realm paths, table names and row indexes all
        // match. A null path or name matches only null.
        String realmName = realm.getPath();
        String otherRealmName = other.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;
        String tableName = row.getTable().getName();
        String otherTableName = other.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        return row.getIndex() == other.row.getIndex();
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();
        // Uses the same three inputs as equals. The long row index is folded to an int by XORing
        // its high and low halves.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Returns early without reading, because each getter would fail the realm validity check.
        if (!isValid()) return "Invalid object";
        return "HashtagHistory = [{hashtag:" + getHashtag() + "},{count:" + getCount() + "},{type:" + getType()
                + "},{updated:" + getUpdated() + "}]";
    }
}
