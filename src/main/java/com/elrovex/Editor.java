package com.elrovex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Edits the values for an entry.
 */
public final class Editor {
    final Entry entry;
    final boolean[] written;
    final DiskLruCache diskCache;
    boolean hasErrors;
    private boolean done;

    Editor(DiskLruCache diskCache, Entry entry) {
        this.diskCache = diskCache;
        this.entry = entry;
        // Written flags are tracked only for entries not yet readable. For readable entries this
        // array is null.
        this.written = (entry.readable) ? null : new boolean[diskCache.valueCount];
    }

    /**
     * Returns an unbuffered output stream to write the value at
     * {@code index}. If the underlying output stream encounters errors
     * when writing to the filesystem, those errors will be silently suppressed.
     * Although suppressed, these errors will prevent the diskCache from
     * committing this edit.
     *
     * @throws IllegalStateException if this editor is no longer the entry's current editor.
     */
    public OutputStream newOutputStream(int index) {
        // The ownership check and written marking run under the cache lock.
        synchronized (diskCache) {
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                // An index counts as written even if opening its file fails afterwards.
                written[index] = true;
            }
            File dirtyFile = entry.getDirtyFile(index);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException e) {
                // Attempt to recreate the cache directory.
                diskCache.directory.mkdirs();
                try {
                    outputStream = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e2) {
                    // We are unable to recover. Silently eat the writes.
                    return DiskLruCache.NULL_OUTPUT_STREAM;
                }
            }
            return new FaultHidingOutputStream(this, outputStream);
        }
    }

    /**
     * Commits this edit so it is visible to readers.  This releases the
     * edit lock so another edit may be started on the same key.
     */
    public void commit() throws IOException {
        // A failed write anywhere in the edit completes it unsuccessfully and also removes the
        // key. done is set only if completeEdit returns.
        if (hasErrors) {
            diskCache.completeEdit(this, false);
            diskCache.remove(entry.key);
        } else {
            diskCache.completeEdit(this, true);
        }
        done = true;
    }

    /**
     * Aborts this edit. This releases the edit lock so another edit may be
     * started on the same key.
     */
    public void abort() throws IOException {
        // Unlike commit, this leaves done unset.
        diskCache.completeEdit(this, false);
    }
}
