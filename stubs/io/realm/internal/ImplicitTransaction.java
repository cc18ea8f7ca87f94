// Stand-in for io.realm.internal.ImplicitTransaction (object store: the tables of one open store
// file, by name).
package io.realm.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction {

    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** The named table; an absent one is created empty. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public Collection<Table> getTables() {
        return tables.values();
    }
}
