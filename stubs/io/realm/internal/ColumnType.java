// Stand-in for io.realm.internal.ColumnType (object store: the type of a table column).
package io.realm.internal;

public enum ColumnType {
    STRING, INTEGER
}
