// Stand-in for io.realm.exceptions.RealmMigrationNeededException (object store: the file's schema
// does not match the model classes).
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String detailMessage) {
        super(detailMessage);
    }
}
