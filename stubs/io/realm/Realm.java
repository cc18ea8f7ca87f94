// Stand-in for io.realm.Realm (object store, whose engine is native device code): a small store
// kept in one text file, loaded when opened and saved by commitTransaction.
//
// File format (plain UTF-8 text, '\n' line ends):
// - A table starts with a header line: '@' + table name, then for each column a TAB and
//   "name:TYPE" (TYPE is STRING or INTEGER); an indexed column has ":INDEX" after its type.
// - Every following line, up to the next header line, is one row: the column values in column
//   order, TAB-separated (missing trailing values take the default "" or 0). INTEGER values are
//   decimal. In STRING values a backslash, TAB and newline are written \\, \t and \n, and a row
//   whose first value starts with '@' writes it as \@.
// - Empty lines are skipped.
// Example (the dictionaries src/main/res/raw/dict_<lang>; <TAB> is one tab character):
//   @class_DictEntry<TAB>word:STRING:INDEX<TAB>rank:INTEGER
//   the<TAB>255
//   hello<TAB>120
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class Realm {

    private static final String TABLE_PREFIX = "class_";

    private final File file;
    private final ImplicitTransaction transaction = new ImplicitTransaction();
    /** Each model class's generated proxy class, once its table has been set up and checked. */
    private final Map<Class<?>, Class<?>> proxyClasses = new HashMap<Class<?>, Class<?>>();
    boolean closed;

    private Realm(File file) {
        this.file = file;
        if (file.exists()) {
            load();
        }
    }

    /** Opens the store file name in dir; a missing file gives an empty store. */
    public static Realm getInstance(File dir, String name) {
        return new Realm(new File(dir, name));
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public int getId() {
        return getPath().hashCode();
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void close() {
        closed = true;
    }

    public void beginTransaction() {
        checkIfValid();
    }

    /** Saves the store to its file. */
    public void commitTransaction() {
        checkIfValid();
        save();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz, table(clazz));
    }

    /** Adds a row to the class's table and returns the generated proxy bound to it. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, table(clazz).addEmptyRow());
    }

    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        try {
            E object = clazz.cast(proxyClasses.get(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = table(clazz).getRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create the proxy of " + clazz, e);
        }
    }

    /** The class's table; on first use the generated proxy sets it up (initTable) and checks it (validateTable). */
    private Table table(Class<?> clazz) {
        if (!proxyClasses.containsKey(clazz)) {
            try {
                Class<?> proxy = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
                Method initTable = proxy.getMethod("initTable", ImplicitTransaction.class);
                Method validateTable = proxy.getMethod("validateTable", ImplicitTransaction.class);
                initTable.invoke(null, transaction);
                validateTable.invoke(null, transaction);
                proxyClasses.put(clazz, proxy);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new RealmException("Could not set up the table of " + clazz, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not find the generated proxy class for " + clazz, e);
            }
        }
        return transaction.getTable(TABLE_PREFIX + clazz.getSimpleName());
    }

    private void load() {
        int lineNumber = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            Table table = null;
            String line;
            while ((line = in.readLine()) != null) {
                lineNumber++;
                if (line.isEmpty()) {
                    continue;
                }
                String[] fields = line.split("\t", -1);
                if (line.charAt(0) == '@') {
                    table = transaction.getTable(fields[0].substring(1));
                    for (int i = 1; i < fields.length; i++) {
                        String[] column = fields[i].split(":");
                        long index = table.addColumn(ColumnType.valueOf(column[1]), column[0]);
                        if (column.length > 2 && column[2].equals("INDEX")) {
                            table.setIndex(index);
                        }
                    }
                } else if (table == null) {
                    throw new RealmException("Row before any table header");
                } else {
                    long row = table.addEmptyRow();
                    for (int i = 0; i < fields.length && i < table.getColumnCount(); i++) {
                        if (table.getColumnType(i) == ColumnType.STRING) {
                            table.setString(i, row, unescape(fields[i]));
                        } else {
                            table.setLong(i, row, Long.parseLong(fields[i].trim()));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new RealmException("Could not read " + file + " at line " + lineNumber, e);
        }
    }

    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                for (Table table : transaction.getTables()) {
                    out.write("@" + table.getName());
                    for (long i = 0; i < table.getColumnCount(); i++) {
                        out.write("\t" + table.getColumnName(i) + ":" + table.getColumnType(i)
                                + (table.hasIndex(i) ? ":INDEX" : ""));
                    }
                    out.write("\n");
                    for (long row = 0; row < table.size(); row++) {
                        for (long i = 0; i < table.getColumnCount(); i++) {
                            if (i > 0) {
                                out.write("\t");
                            }
                            if (table.getColumnType(i) == ColumnType.STRING) {
                                String value = escape(table.getString(i, row));
                                out.write(i == 0 && value.startsWith("@") ? "\\" + value : value);
                            } else {
                                out.write(Long.toString(table.getLong(i, row)));
                            }
                        }
                        out.write("\n");
                    }
                }
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RealmException("Could not save " + file, e);
        }
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
    }

    private static String unescape(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
