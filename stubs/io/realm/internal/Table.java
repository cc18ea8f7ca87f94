// Stand-in for io.realm.internal.Table (object store: a table of typed columns and rows, held in
// memory; io.realm.Realm loads and saves it).
package io.realm.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds columns and rows in Java lists in memory, one Object array per row. Unlike the public
 * Table, setIndex only records a flag that nothing here reads except hasIndex, and setPrimaryKey
 * throws for any column name rather than making that column the primary key.
 */
public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final Set<Long> indexedColumns = new HashSet<Long>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        columnNames.add(name);
        columnTypes.add(type);
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = Arrays.copyOf(rows.get(i), columnNames.size());
            values[values.length - 1] = defaultValue(type);
            rows.set(i, values);
        }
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

    /** The column's index, or -1 when the table has no such column. */
    public long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    public void setIndex(long columnIndex) {
        indexedColumns.add(columnIndex);
    }

    public boolean hasIndex(long columnIndex) {
        return indexedColumns.contains(columnIndex);
    }

    /** The empty name means no primary key, the only setting this store keeps. */
    public void setPrimaryKey(String columnName) {
        if (!columnName.isEmpty()) {
            throw new UnsupportedOperationException("This store keeps no primary keys: " + columnName);
        }
    }

    public long size() {
        return rows.size();
    }

    /** Appends a row holding each column's default value ("" or 0) and returns its index. */
    public long addEmptyRow() {
        Object[] values = new Object[columnNames.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = defaultValue(columnTypes.get(i));
        }
        rows.add(values);
        return rows.size() - 1;
    }

    public Row getRow(long rowIndex) {
        return new Row(this, rowIndex);
    }

    public String getString(long columnIndex, long rowIndex) {
        return (String) rows.get((int) rowIndex)[(int) columnIndex];
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        checkType(columnIndex, ColumnType.STRING);
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }

    public long getLong(long columnIndex, long rowIndex) {
        return (Long) rows.get((int) rowIndex)[(int) columnIndex];
    }

    public void setLong(long columnIndex, long rowIndex, long value) {
        checkType(columnIndex, ColumnType.INTEGER);
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }

    private void checkType(long columnIndex, ColumnType type) {
        if (columnTypes.get((int) columnIndex) != type) {
            throw new IllegalArgumentException("Column '" + getColumnName(columnIndex) + "' of table '" + name
                    + "' is not of type " + type);
        }
    }

    private static Object defaultValue(ColumnType type) {
        return type == ColumnType.STRING ? (Object) "" : (Object) 0L;
    }
}
