// Stand-in for Realm Java (no JVM build is served): one row of an in-memory Table. Writes are
// only allowed inside the Realm's write transaction.
package io.realm.internal;

public class Row {
    Table table;
    Object[] values;

    Row(Table table, int columns) {
        this.table = table;
        this.values = new Object[columns];
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return table == null ? -1 : table.rows.indexOf(this);
    }

    public boolean isAttached() {
        return table != null;
    }

    private Object get(long column) {
        if (table == null) {
            throw new IllegalStateException("Row has been deleted or its Realm closed");
        }
        return column < values.length ? values[(int) column] : null;
    }

    /**
     * Any value goes into any column, as no column type is checked, unlike Realm, which rejects a
     * value whose type does not match the column's.
     */
    private void set(long column, Object value) {
        if (table == null) {
            throw new IllegalStateException("Row has been deleted or its Realm closed");
        }
        table.checkWritable();
        if (column >= values.length) {
            Object[] grown = new Object[(int) table.getColumnCount()];
            System.arraycopy(values, 0, grown, 0, values.length);
            values = grown;
        }
        values[(int) column] = value;
    }

    public Object getValue(long column) {
        return get(column);
    }

    public String getString(long column) {
        Object v = get(column);
        return v == null ? "" : (String) v;
    }

    public boolean getBoolean(long column) {
        Object v = get(column);
        return v != null && (Boolean) v;
    }

    public long getLong(long column) {
        Object v = get(column);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public double getDouble(long column) {
        Object v = get(column);
        return v == null ? 0d : ((Number) v).doubleValue();
    }

    public void setString(long column, String value) {
        if (value == null) {
            throw new IllegalArgumentException("Null String is not allowed.");
        }
        set(column, value);
    }

    public void setBoolean(long column, boolean value) {
        set(column, value);
    }

    public void setLong(long column, long value) {
        set(column, value);
    }

    public void setDouble(long column, double value) {
        set(column, value);
    }
}
