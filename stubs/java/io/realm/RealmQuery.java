// Stand-in for Realm Java (no JVM build is served): a query over a model class's in-memory table;
// conditions are joined by "and".
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Row row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    /**
     * Only the name is checked here, not the column's type, so a condition on a column of another
     * type fails with ClassCastException when the query runs (and not at all on an empty table),
     * unlike Realm, which rejects the type mismatch with IllegalArgumentException as the condition
     * is added.
     */
    private long column(String fieldName) {
        long index = table.getColumnIndex(fieldName);
        if (index < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        return index;
    }

    private RealmQuery<E> add(Condition condition) {
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return equalTo(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, final String value, final boolean caseSensitive) {
        final long col = column(fieldName);
        return add(row -> {
            String v = row.getString(col);
            return caseSensitive ? v.equals(value) : v.equalsIgnoreCase(value);
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final int value) {
        return equalTo(fieldName, (long) value);
    }

    public RealmQuery<E> equalTo(String fieldName, final long value) {
        final long col = column(fieldName);
        return add(row -> row.getLong(col) == value);
    }

    public RealmQuery<E> equalTo(String fieldName, final boolean value) {
        final long col = column(fieldName);
        return add(row -> row.getBoolean(col) == value);
    }

    public RealmQuery<E> beginsWith(String fieldName, final String value) {
        return beginsWith(fieldName, value, true);
    }

    public RealmQuery<E> beginsWith(String fieldName, final String value, final boolean caseSensitive) {
        final long col = column(fieldName);
        return add(row -> caseSensitive ? row.getString(col).startsWith(value)
                : row.getString(col).toLowerCase(Locale.ROOT).startsWith(value.toLowerCase(Locale.ROOT)));
    }

    public RealmQuery<E> lessThan(String fieldName, final int value) {
        return lessThan(fieldName, (long) value);
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        final long col = column(fieldName);
        return add(row -> row.getLong(col) < value);
    }

    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        final long col = column(fieldName);
        return add(row -> row.getLong(col) > value);
    }

    private List<Row> matches() {
        realm.checkIfValid();
        List<Row> found = new ArrayList<Row>();
        for (long i = 0; i < table.size(); i++) {
            Row row = table.getRow(i);
            boolean all = true;
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * The results are the rows that matched at the moment this runs, a fixed list that later
     * writes do not update, unlike Realm, whose query results are live and follow later changes to
     * the table.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, matches());
    }

    public RealmResults<E> findAllSorted(String fieldName, boolean sortAscending) {
        return findAllSorted(new String[] {fieldName}, new boolean[] {sortAscending});
    }

    public RealmResults<E> findAllSorted(String fieldName1, boolean sortAscending1, String fieldName2, boolean sortAscending2) {
        return findAllSorted(new String[] {fieldName1, fieldName2}, new boolean[] {sortAscending1, sortAscending2});
    }

    private RealmResults<E> findAllSorted(String[] fields, final boolean[] ascending) {
        final long[] cols = new long[fields.length];
        for (int i = 0; i < fields.length; i++) {
            cols[i] = column(fields[i]);
        }
        List<Row> rows = matches();
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Row a, Row b) {
                for (int i = 0; i < cols.length; i++) {
                    Comparable va = (Comparable) a.getValue(cols[i]);
                    Comparable vb = (Comparable) b.getValue(cols[i]);
                    int c = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
                    if (c != 0) {
                        return ascending[i] ? c : -c;
                    }
                }
                return 0;
            }
        });
        return new RealmResults<E>(realm, clazz, rows);
    }

    public E findFirst() {
        List<Row> rows = matches();
        return rows.isEmpty() ? null : realm.bind(clazz, rows.get(0));
    }

    public long count() {
        return matches().size();
    }
}
