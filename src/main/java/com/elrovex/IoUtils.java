package com.elrovex;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small stream helpers for the disk cache.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Closes closeable, ignoring null and an IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
