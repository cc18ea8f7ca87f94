// Stand-in for io.realm.RealmObject (object store: the base of model classes; a managed object is a
// generated proxy bound to its realm and row).
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    /** True while the object is bound to a row of an open realm. */
    public boolean isValid() {
        return row != null && realm != null && !realm.closed;
    }
}
