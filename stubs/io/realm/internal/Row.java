// Stand-in for io.realm.internal.Row (object store: one row of a table, read and written by index
// of column).
package io.realm.internal;

public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return table.getString(columnIndex, index);
    }

    public void setString(long columnIndex, String value) {
        table.setString(columnIndex, index, value);
    }

    public long getLong(long columnIndex) {
        return table.getLong(columnIndex, index);
    }

    public void setLong(long columnIndex, long value) {
        table.setLong(columnIndex, index, value);
    }
}
