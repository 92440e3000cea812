// Stand-in for Realm Java (no JVM build is served): an in-memory table of typed columns and rows.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class Table {
    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final WriteCheck writeCheck;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    final List<Row> rows = new ArrayList<Row>();
    private long primaryKey = NO_PRIMARY_KEY;

    /** Tells whether the table's Realm is in a write transaction. */
    public interface WriteCheck {
        void checkWritable();
    }

    public Table(String name, WriteCheck writeCheck) {
        this.name = name;
        this.writeCheck = writeCheck;
    }

    void checkWritable() {
        writeCheck.checkWritable();
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName) {
        if (getColumnIndex(columnName) != NO_MATCH) {
            throw new IllegalArgumentException("Column already exists: " + columnName);
        }
        columnNames.add(columnName);
        columnTypes.add(type);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    /** Searching is by scan, so an index changes nothing but is accepted. */
    public void setIndex(long columnIndex) {
        if (columnIndex < 0 || columnIndex >= columnNames.size()) {
            throw new IllegalArgumentException("No column " + columnIndex);
        }
    }

    /**
     * Only that the column exists is checked, not its type or whether its values repeat, unlike
     * Realm, which refuses a primary key on a column that is neither string nor integer or that
     * holds duplicate values.
     */
    public void setPrimaryKey(String columnName) {
        long index = getColumnIndex(columnName);
        if (index == NO_MATCH) {
            throw new IllegalArgumentException("Field \"" + columnName + "\" does not exist on the table " + name);
        }
        primaryKey = index;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public boolean hasPrimaryKey() {
        return primaryKey >= 0;
    }

    public long size() {
        return rows.size();
    }

    public long addEmptyRow() {
        checkWritable();
        Row row = new Row(this, columnNames.size());
        for (int i = 0; i < columnTypes.size(); i++) {
            row.values[i] = defaultValue(columnTypes.get(i));
        }
        rows.add(row);
        return rows.size() - 1;
    }

    private static Object defaultValue(ColumnType type) {
        switch (type) {
            case STRING: return "";
            case BOOLEAN: return Boolean.FALSE;
            case INTEGER: case DATE: return 0L;
            case FLOAT: case DOUBLE: return 0d;
            default: return null;
        }
    }

    public Row getRow(long index) {
        return rows.get((int) index);
    }

    public void remove(long index) {
        checkWritable();
        Row row = rows.remove((int) index);
        row.table = null;
    }

    public void clear() {
        checkWritable();
        for (Row row : rows) {
            row.table = null;
        }
        rows.clear();
    }

    public long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < rows.size(); i++) {
            Object v = rows.get(i).values[(int) columnIndex];
            if (value == null ? v == null : value.equals(v)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            Object v = rows.get(i).values[(int) columnIndex];
            if (v instanceof Number && ((Number) v).longValue() == value) {
                return i;
            }
        }
        return NO_MATCH;
    }

    /** The rows as they are now, to put back by restore() when a transaction is cancelled. */
    public Object snapshot() {
        List<Object[]> copy = new ArrayList<Object[]>();
        for (Row row : rows) {
            copy.add(new Object[] {row, row.values.clone()});
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public void restore(Object snapshot) {
        List<Row> kept = new ArrayList<Row>();
        for (Object[] entry : (List<Object[]>) snapshot) {
            Row row = (Row) entry[0];
            row.values = (Object[]) entry[1];
            row.table = this;
            kept.add(row);
        }
        for (Row row : rows) {
            if (!kept.contains(row)) {
                row.table = null;
            }
        }
        rows.clear();
        rows.addAll(kept);
    }

    @Override
    public String toString() {
        return "Table " + name + " " + columnNames + " (" + rows.size() + " rows)";
    }
}
