// Stand-in for io.realm.RealmResults (object store: the rows a query found, as managed objects).
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> rowIndices;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rowIndices) {
        this.realm = realm;
        this.clazz = clazz;
        this.rowIndices = rowIndices;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rowIndices.get(location));
    }

    @Override
    public int size() {
        return rowIndices.size();
    }
}
