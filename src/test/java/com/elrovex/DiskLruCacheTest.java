/*
 * Exercises a disk cache opened in a temporary folder with one value per entry and a 10-byte
 * limit. The write helper leaves its edit open so each test chooses between commit and abort. The
 * read helper closes its snapshot and returns null for a missing key. The second test opens a new
 * cache over the same folder so the journal is replayed.
 */
package com.elrovex;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The disk cache's edits (commit, abort, remove, eviction) and the journal that rebuilds
 * it on open.
 */
public class DiskLruCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DiskLruCache open(int appVersion) throws IOException {
        // Arguments are directory, app version, values per entry (1) and the byte limit (10).
        return DiskLruCache.open(folder.getRoot(), appVersion, 1, 10);
    }

    /** Writes the value in a new edit, left open. */
    private static Editor write(DiskLruCache cache, String key, String value) throws IOException {
        Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.close();
        return editor;
    }

    private static String read(DiskLruCache cache, String key) throws IOException {
        Snapshot snapshot = cache.get(key);
        if (snapshot == null) return null;
        try {
            // readAllBytes needs Java 9 or later.
            return new String(snapshot.getInputStream(0).readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            snapshot.close();
        }
    }

    @Test
    public void commitAbortRemoveAndEviction() throws IOException {
        DiskLruCache cache = open(1);
        Editor editor = write(cache, "k", "hello");
        // While an edit is open, a second edit on the key returns null, and get sees no value
        // until commit.
        assertNull(cache.edit("k"));
        assertNull(cache.get("k"));
        editor.commit();
        assertEquals(5, cache.get("k").getLength(0));
        assertEquals("hello", read(cache, "k"));

        // Aborting an edit of an existing entry keeps its committed value.
        write(cache, "k", "other").abort();
        assertEquals("hello", read(cache, "k"));
        write(cache, "new", "x").abort();
        assertNull(cache.get("new"));
        // Aborting the first edit of a key deletes its temporary file.
        assertFalse(new File(folder.getRoot(), "new.0.tmp").exists());

        assertTrue(cache.remove("k"));
        assertNull(cache.get("k"));
        assertFalse(new File(folder.getRoot(), "k.0").exists());

        // 10 bytes at most: the least recently used entry goes first
        write(cache, "a", "1234").commit();
        write(cache, "b", "1234").commit();
        read(cache, "a");
        // Trace: a and b bring the total to 8 bytes, and reading a makes b the least recently
        // used. Adding c brings the total to 12, over the 10-byte limit, so b is evicted and 8
        // bytes remain.
        write(cache, "c", "1234").commit();
        assertEquals(Arrays.asList("1234", null, "1234"), Arrays.asList(read(cache, "a"), read(cache, "b"), read(cache, "c")));
    }

    @Test
    public void journalReplayKeepsCommitsAndDropsUnfinishedEdits() throws IOException {
        DiskLruCache cache = open(1);
        write(cache, "a", "aaa").commit();
        write(cache, "b", "bb").commit();
        cache.remove("b");
        // The edit of c is never finished, so the journal has no commit for it.
        write(cache, "c", "c");

        DiskLruCache reopened = open(1);
        assertEquals("aaa", read(reopened, "a"));
        assertNull(reopened.get("b"));
        assertNull(reopened.get("c"));
        assertFalse(new File(folder.getRoot(), "c.0.tmp").exists());
        // The replay leaves no edit open on c, so a new one can start.
        assertNotNull(reopened.edit("c"));

        // a journal of another app version is thrown away with its entries
        assertNull(open(2).get("a"));
        // The version mismatch deletes the old entries' files as well.
        assertFalse(new File(folder.getRoot(), "a.0").exists());
    }
}
