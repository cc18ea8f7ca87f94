/*
 * Maps the DictEntry model onto a Realm table named class_DictEntry, with a string column word
 * that carries a search index and an integer column rank. initTable creates that table when it is
 * absent. validateTable checks an existing table and records its column indices in static fields,
 * which every getter and setter then uses to read or write the bound row. The static helpers build
 * managed entries from JSON or from unmanaged objects. Equality and hashing identify an entry by
 * its Realm path, table name and row index rather than by its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brivirel.emojikeypad.keyboard.view.suggestions.DictEntry;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Proxyclass serves as a compatibility adapter between the Realm-
 * superclass and your target object. This class overrides the getters/setters
 * of DictEntry and redirects them to the underlying Realm row, for example:
 * <pre>
 * {@code
 * // Getter
 * public String getWord() {
 *     realm.checkIfValid();
 *     return row.getString(INDEX_WORD);
 * }
 *
 * // Setter
 * public void setWord(String value) {
 *     realm.checkIfValid();
 *     row.setString(INDEX_WORD, value);
 * }
 * }
 * </pre>
 */
public class DictEntryRealmProxy extends DictEntry {

    /**
     * Column positions are shared by all proxies and hold 0 until validateTable sets them, so
     * validation must run before any accessor is used.
     */
    private static long INDEX_WORD;
    private static long INDEX_RANK;
    /**
     * Model field names in declaration order, wrapped read-only so callers of getFieldNames cannot
     * change the list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("word");
        fieldNames.add("rank");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Field name to column index, built only by validateTable and null before it runs.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getWord() {
        // Each accessor checks the owning Realm first, then reads or writes the bound row at the
        // cached column index.
        realm.checkIfValid();
        return row.getString(INDEX_WORD);
    }

    @Override
    public void setWord(String value) {
        realm.checkIfValid();
        row.setString(INDEX_WORD, value);
    }

    @Override
    public int getRank() {
        realm.checkIfValid();
        // Rank lives in a 64-bit integer column, so reading narrows it back to int and writing
        // widens it.
        return (int) row.getLong(INDEX_RANK);
    }

    @Override
    public void setRank(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_RANK, (long) value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // The schema is built only on first use; an existing table is returned as is without
        // checking its columns, which is left to validateTable.
        if(!transaction.hasTable("class_DictEntry")) {
            Table table = transaction.getTable("class_DictEntry");
            table.addColumn(ColumnType.STRING, "word");
            table.addColumn(ColumnType.INTEGER, "rank");
            // The index on word speeds up lookups by word, and validateTable rejects a table that
            // lacks it.
            table.setIndex(table.getColumnIndex("word"));
            table.setPrimaryKey("");
            return table;
        } else {
            return transaction.getTable("class_DictEntry");
        }
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DictEntry")) {
            throw new io.realm.exceptions.RealmMigrationNeededException("The DictEntry class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_DictEntry");
        // Checks run in order: table present, exactly two columns, then each column's name and
        // type, plus the index for word; the first mismatch throws.
        if (table.getColumnCount() != 2L) {
            throw new IllegalStateException("Column count does not match");
        }
        // Names are gathered with their types so the lookups below do not depend on column order.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 2L; i++) {
           columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        if (!columnTypes.containsKey("word")) {
            throw new IllegalStateException("Missing column 'word'");
        }
        if (columnTypes.get("word") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'word'");
        }
        if (!table.hasIndex(table.getColumnIndex("word"))) {
            throw new IllegalStateException("Index not defined for field 'word'");
        }
        if (!columnTypes.containsKey("rank")) {
            throw new IllegalStateException("Missing column 'rank'");
        }
        if (columnTypes.get("rank") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'rank'");
        }
        // A fresh map replaces any earlier one, so re-validating overwrites indices recorded for a
        // previous table.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long columnIndex = table.getColumnIndex(fieldName);
            if (columnIndex == -1) {
                throw new io.realm.exceptions.RealmMigrationNeededException("Field '" + fieldName + "' not found for type DictEntry");
            }
            columnIndices.put(fieldName, columnIndex);
        }
        INDEX_WORD = table.getColumnIndex("word");
        INDEX_RANK = table.getColumnIndex("rank");
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    public static DictEntry createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // A new row is always made; a key that is missing or JSON null leaves that field unset.
        DictEntry entry = realm.createObject(DictEntry.class);
        if (!json.isNull("word")) {
            entry.setWord(json.getString("word"));
        }
        if (!json.isNull("rank")) {
            entry.setRank(json.getInt("rank"));
        }
        return entry;
    }

    public static DictEntry createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        DictEntry entry = realm.createObject(DictEntry.class);
        // Consumes exactly one JSON object through endObject; unknown names and null values go to
        // skipValue so the reader stays on the next name, e.g. {"word":"hi","x":1,"rank":null}
        // sets only word.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("word") && reader.peek() != JsonToken.NULL) {
                entry.setWord(reader.nextString());
            } else if (name.equals("rank") && reader.peek() != JsonToken.NULL) {
                entry.setRank(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return entry;
    }

    public static DictEntry copyOrUpdate(Realm realm, DictEntry object, boolean update, Map<RealmObject, RealmObject> cache) {
        // An object already managed by this same Realm (same id) is returned unchanged; a
        // standalone object, whose realm is null, or one from another Realm is copied into a new
        // row.
        if (object.realm != null && object.realm.getId() == realm.getId()) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static DictEntry copy(Realm realm, DictEntry newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        DictEntry realmObject = realm.createObject(DictEntry.class);
        // The source is mapped to its new row before fields are set, so callers sharing the cache
        // can find the copy.
        cache.put(newObject, realmObject);
        // A null word is written as an empty string rather than null.
        realmObject.setWord((newObject.getWord() != null) ? newObject.getWord() : "");
        realmObject.setRank(newObject.getRank());
        return realmObject;
    }

    static DictEntry update(Realm realm, DictEntry realmObject, DictEntry newObject, Map<RealmObject, RealmObject> cache) {
        // Overwrites both fields of an existing managed row in place; the cache is not consulted.
        realmObject.setWord((newObject.getWord() != null) ? newObject.getWord() : "");
        realmObject.setRank(newObject.getRank());
        return realmObject;
    }

    @Override
    public String toString() {
        // When isValid is false a fixed marker is printed instead of reading columns; otherwise
        // word "hi" with rank 3 yields DictEntry = [{word:hi},{rank:3}].
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DictEntry = [");
        stringBuilder.append("{word:");
        stringBuilder.append(getWord() != null ? getWord() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rank:");
        stringBuilder.append(getRank());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Combines Realm path, table name and row index with the 31-multiplier scheme; the index
        // is folded to int by XOR of its high and low halves, so row 5 adds 5, and proxies for the
        // same row hash alike.
        int result = 17;
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so only two proxies compare, and they are equal when they
        // point at the same row of the same table in the same Realm file, whatever their field
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        DictEntryRealmProxy other = (DictEntryRealmProxy)o;

        String path = realm.getPath();
        String otherPath = other.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = other.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != other.row.getIndex()) return false;

        return true;
    }

}
