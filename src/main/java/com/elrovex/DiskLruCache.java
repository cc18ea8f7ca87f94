package com.elrovex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A size-bounded cache of entries on disk, each with valueCount files, evicted least recently
 * used first. A journal in the directory records every edit so the cache is rebuilt on open:
 *
 * <pre>
 *     com.elrovex.DiskLruCache      (magic)
 *     1                            (journal version)
 *     100                          (app version)
 *     2                            (value count)
 *
 *     DIRTY key                    (an edit began)
 *     CLEAN key 832 21054          (the edit was committed, with each file's length)
 *     REMOVE key                   (the edit was aborted, or the entry removed)
 *     READ key                     (the entry was read)
 * </pre>
 *
 * A DIRTY line without a following CLEAN or REMOVE is an unfinished edit: on open its files are
 * deleted.
 */
public final class DiskLruCache {
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TMP = "journal.tmp";
    static final String MAGIC = "com.elrovex.DiskLruCache";
    static final String VERSION_1 = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    /**
     * Swallows every write; handed out when a value's file can't be created.
     */
    static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    private final long maxSize;
    final int valueCount;
    private long size = 0;
    private Writer journalWriter;
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    private int redundantOpCount;

    /**
     * Sequence number of the next committed edit; a snapshot carries its entry's number.
     */
    private long nextSequenceNumber = 0;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if none exists. A journal that can't be read, or
     * was written for another app version or value count, is thrown away with the cache's files.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException();
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cache.journalFile, true), StandardCharsets.US_ASCII));
                return cache;
            } catch (IOException journalIsCorrupt) {
                // The cache owns its directory: everything in it goes.
                IoUtils.deleteContents(directory);
            }
        }
        directory.mkdirs();
        cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(journalFile), StandardCharsets.US_ASCII));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION_1.equals(version)
                    || !Integer.toString(appVersion).equals(appVersionString)
                    || !Integer.toString(valueCount).equals(valueCountString) || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
                        + valueCountString + ", " + blank + "]");
            }
            int lineCount = 0;
            for (String line; (line = reader.readLine()) != null; lineCount++) {
                readJournalLine(line);
            }
            redundantOpCount = lineCount - lruEntries.size();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        }
        if (parts[0].equals(CLEAN)) {
            entry.readable = true;
            entry.currentEditor = null;
            entry.setLengths(Arrays.copyOfRange(parts, 2, parts.length));
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            entry.currentEditor = new Editor(this, entry);
        } else if (parts[0].equals(READ) && parts.length == 2) {
            // The lookup above already moved the entry to the recent end.
        } else {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Adds up the size of the clean entries and deletes the files of unfinished edits.
     */
    private void processJournal() throws IOException {
        deleteIfExists(journalFileTmp);
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    deleteIfExists(entry.getCleanFile(t));
                    deleteIfExists(entry.getDirtyFile(t));
                }
                i.remove();
            }
        }
    }

    /**
     * Writes a new journal without redundant lines, replacing the current one.
     */
    private synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        Writer writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(journalFileTmp), StandardCharsets.US_ASCII));
        try {
            writer.write(MAGIC + "\n" + VERSION_1 + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor != null) {
                    writer.write(DIRTY + ' ' + entry.key + '\n');
                } else {
                    writer.write(CLEAN + ' ' + entry.key + entry.getLengthsString() + '\n');
                }
            }
        } finally {
            writer.close();
        }
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("can't replace " + journalFile);
        }
        redundantOpCount = 0;
        journalWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
    }

    private static void deleteIfExists(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("failed to delete " + file);
        }
    }

    /**
     * Returns a snapshot of the entry named key, or null if it doesn't exist or is not readable.
     */
    public synchronized Snapshot get(String key) throws IOException {
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        // Open all streams at once, so the snapshot stays whole even if the entry changes later.
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // A file was deleted behind the cache's back.
            for (InputStream in : ins) {
                IoUtils.closeQuietly(in);
            }
            return null;
        }
        redundantOpCount++;
        journalWriter.write(READ + ' ' + key + '\n');
        journalWriter.flush();
        cleanUp();
        return new Snapshot(this, key, entry.sequenceNumber, ins, entry.lengths.clone());
    }

    /**
     * Returns an editor for the entry named key, or null if another edit of it is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(this, entry);
        entry.currentEditor = editor;
        // Flush the journal before creating files, so a crash leaves no file the journal lacks.
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    /**
     * Ends an edit: on success its dirty files become the entry's clean files, else they are
     * deleted. A new entry must have written every value to be committed.
     */
    void completeEdit(Editor editor, boolean success) throws IOException {
        synchronized (this) {
            Entry entry = editor.entry;
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            if (success && !entry.readable) {
                for (int i = 0; i < valueCount; i++) {
                    if (!editor.written[i]) {
                        editor.abort();
                        throw new IllegalStateException("Newly created entry didn't create value for index " + i);
                    }
                    if (!entry.getDirtyFile(i).exists()) {
                        editor.abort();
                        return;
                    }
                }
            }
            for (int i = 0; i < valueCount; i++) {
                File dirty = entry.getDirtyFile(i);
                if (success) {
                    if (dirty.exists()) {
                        File clean = entry.getCleanFile(i);
                        dirty.renameTo(clean);
                        long oldLength = entry.lengths[i];
                        long newLength = clean.length();
                        entry.lengths[i] = newLength;
                        size = size - oldLength + newLength;
                    }
                } else {
                    deleteIfExists(dirty);
                }
            }
            redundantOpCount++;
            entry.currentEditor = null;
            if (entry.readable | success) {
                entry.readable = true;
                journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengthsString() + '\n');
                if (success) {
                    entry.sequenceNumber = nextSequenceNumber++;
                }
            } else {
                lruEntries.remove(entry.key);
                journalWriter.write(REMOVE + ' ' + entry.key + '\n');
            }
            journalWriter.flush();
            cleanUp();
        }
    }

    /**
     * Drops the entry named key and its files. Returns false if there is no such entry or it is
     * being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        removeEntry(entry);
        cleanUp();
        return true;
    }

    private void removeEntry(Entry entry) throws IOException {
        for (int i = 0; i < valueCount; i++) {
            deleteIfExists(entry.getCleanFile(i));
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.write(REMOVE + ' ' + entry.key + '\n');
        journalWriter.flush();
        lruEntries.remove(entry.key);
    }

    /**
     * Evicts the least recently used entries while over maxSize, and compacts the journal once at
     * least 2000 of its lines are redundant and they outnumber the entries.
     */
    private void cleanUp() throws IOException {
        while (size > maxSize) {
            Entry eldest = null;
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor == null) {
                    eldest = entry;
                    break;
                }
            }
            if (eldest == null) {
                break;
            }
            removeEntry(eldest);
        }
        if (redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size()) {
            rebuildJournal();
        }
    }

    private static void validateKey(String key) {
        if (key.contains(" ") || key.contains("\n") || key.contains("\r")) {
            throw new IllegalArgumentException("keys must not contain spaces or newlines: \"" + key + "\"");
        }
    }
}
