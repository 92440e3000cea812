// Stand-in for Realm Java (no JVM build is served): the types of a table's columns.
package io.realm.internal;

public enum ColumnType {
    INTEGER, BOOLEAN, STRING, BINARY, DATE, FLOAT, DOUBLE
}
