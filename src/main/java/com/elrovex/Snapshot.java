package com.elrovex;

import java.io.Closeable;
import java.io.InputStream;

/**
 * A snapshot of the values for an entry.
 */
public final class Snapshot implements Closeable {
    private final String key;
    private final long sequenceNumber;
    private final InputStream[] ins;
    private final long[] lengths;
    final DiskLruCache cache;

    Snapshot(DiskLruCache cache, String key, long sequenceNumber, InputStream[] ins, long[] lengths) {
        this.cache = cache;
        this.key = key;
        this.sequenceNumber = sequenceNumber;
        this.ins = ins;
        this.lengths = lengths;
    }

    /**
     * Returns the stream with the value for {@code index}.
     */
    public InputStream getInputStream(int index) {
        // An index outside the value count throws ArrayIndexOutOfBoundsException. Reading consumes
        // the stream, so each value can be read once.
        return ins[index];
    }

    /**
     * Returns the byte length of the value for {@code index}.
     */
    public long getLength(int index) {
        return lengths[index];
    }

    @Override
    public void close() {
        // Closes every value stream; the streams stay open until then.
        for (InputStream in : ins) {
            IoUtils.closeQuietly(in);
        }
    }
}
