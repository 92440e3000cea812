// Stand-in for Realm Java (no JVM build is served): the tables of one in-memory Realm by name.
package io.realm.internal;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction {
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final Table.WriteCheck writeCheck;

    public ImplicitTransaction(Table.WriteCheck writeCheck) {
        this.writeCheck = writeCheck;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** The table of that name, made empty when there is none. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name, writeCheck);
            tables.put(name, table);
        }
        return table;
    }

    public Map<String, Table> tables() {
        return tables;
    }
}
