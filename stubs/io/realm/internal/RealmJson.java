// Stand-in for io.realm.internal.RealmJson (object store: creates model objects from JSON; the
// generated io.realm.RealmJsonImpl implements it).
package io.realm.internal;

import android.util.JsonReader;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface RealmJson {

    <E extends RealmObject> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json,
                                                            boolean update) throws JSONException;

    <E extends RealmObject> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
            throws IOException;
}
