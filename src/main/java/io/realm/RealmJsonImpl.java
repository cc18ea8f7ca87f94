/*
 * Dispatches JSON-based creation by model class to the matching proxy's static method; DictEntry
 * is the only class handled, and any other class throws a RealmException. The object path passes
 * the update flag through, while the stream path reads one JSON object from the reader.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The internal RealmJson implementation. Its methods call the static methods of the
 * generated proxy classes.
 */
class RealmJsonImpl implements RealmJson {

    @Override
    public <E extends RealmObject> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json,
                                                                   boolean update)
        throws JSONException {
        if (clazz.equals(com.brivirel.emojikeypad.keyboard.view.suggestions.DictEntry.class)) {
            // The unchecked cast holds because the class check above guarantees E is DictEntry.
            return (E) DictEntryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + clazz);
        }
    }

    @Override
    public <E extends RealmObject> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        if (clazz.equals(com.brivirel.emojikeypad.keyboard.view.suggestions.DictEntry.class)) {
            return (E) DictEntryRealmProxy.createUsingJsonStream(realm, reader);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + clazz);
        }
    }
}
