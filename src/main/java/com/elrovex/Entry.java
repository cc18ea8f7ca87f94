/*
 * Keeps one cache key's per-value file lengths and current editor. It parses those lengths from
 * journal text and names each value's clean file and ".tmp" dirty file in the cache directory.
 */
package com.elrovex;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * A cache entry: its key, file lengths and current editor.
 */
final class Entry {
    final DiskLruCache cache;
    final String key;

    /**
     * Lengths of this entry's files.
     */
    final long[] lengths;

    boolean readable;

    /**
     * The ongoing edit, if any.
     */
    Editor currentEditor;

    long sequenceNumber;

    Entry(DiskLruCache cache, String key) {
        this.cache = cache;
        this.key = key;
        this.lengths = new long[cache.valueCount];
    }

    /**
     * Each length gets a leading space: lengths 10 and 20 give " 10 20".
     */
    public String getLengthsString() {
        StringBuilder result = new StringBuilder();
        for (long size : lengths) {
            result.append(' ').append(size);
        }
        return result.toString();
    }

    /**
     * Set lengths using decimal numbers like "10123".
     */
    void setLengths(String[] strings) throws IOException {
        // The count must equal valueCount, and any number that fails to parse also raises the
        // IOException.
        if (strings.length != cache.valueCount) {
            throw invalidLengths(strings);
        }

        try {
            for (int i = 0; i < strings.length; i++) {
                lengths[i] = Long.parseLong(strings[i]);
            }
        } catch (NumberFormatException e) {
            throw invalidLengths(strings);
        }
    }

    /**
     * Throws by itself, so the callers' throw statements are never reached; the return type only
     * lets them be written as throw.
     */
    private IOException invalidLengths(String[] strings) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    public File getCleanFile(int i) {
        return new File(cache.directory, key + "." + i);
    }

    /**
     * Key "a" with index 0 gives "a.0.tmp", beside the clean file "a.0".
     */
    public File getDirtyFile(int i) {
        return new File(cache.directory, key + "." + i + ".tmp");
    }
}
