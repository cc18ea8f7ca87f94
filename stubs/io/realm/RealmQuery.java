// Stand-in for io.realm.RealmQuery (object store: a query over one model class's table; each
// condition narrows the matching rows).
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Filters eagerly: the constructor takes every row index at once, and each condition removes the
 * rows that fail it right away. The public RealmQuery instead builds a native query that runs only
 * when a find method is called, so a row added after where() is never seen by a query built here.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> rowIndices = new ArrayList<Long>();

    RealmQuery(Realm realm, Class<E> clazz, Table table) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
        for (long i = 0; i < table.size(); i++) {
            rowIndices.add(i);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        long column = column(fieldName, ColumnType.STRING);
        for (Iterator<Long> it = rowIndices.iterator(); it.hasNext(); ) {
            String s = table.getString(column, it.next());
            if (s == null ? value != null : !s.equals(value)) {
                it.remove();
            }
        }
        return this;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, boolean caseSensitive) {
        long column = column(fieldName, ColumnType.STRING);
        for (Iterator<Long> it = rowIndices.iterator(); it.hasNext(); ) {
            String s = table.getString(column, it.next());
            if (s == null || !s.regionMatches(!caseSensitive, 0, value, 0, value.length())) {
                it.remove();
            }
        }
        return this;
    }

    /** The matching rows ordered by the field; rows with equal values keep their table order. */
    public RealmResults<E> findAllSorted(String fieldName, final boolean sortAscending) {
        final long column = column(fieldName, null);
        final boolean isString = table.getColumnType(column) == ColumnType.STRING;
        List<Long> sorted = new ArrayList<Long>(rowIndices);
        Collections.sort(sorted, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                int order;
                if (isString) {
                    String x = table.getString(column, a);
                    String y = table.getString(column, b);
                    order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                } else {
                    order = Long.compare(table.getLong(column, a), table.getLong(column, b));
                }
                return sortAscending ? order : -order;
            }
        });
        return new RealmResults<E>(realm, clazz, sorted);
    }

    /** The first matching row, or null when none matches. */
    public E findFirst() {
        return rowIndices.isEmpty() ? null : realm.get(clazz, rowIndices.get(0));
    }

    /** The field's column; type null accepts any type. */
    private long column(String fieldName, ColumnType type) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        if (type != null && table.getColumnType(column) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not of type " + type);
        }
        return column;
    }
}
