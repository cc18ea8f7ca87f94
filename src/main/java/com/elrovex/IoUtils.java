package com.elrovex;

import java.io.Closeable;
import java.io.File;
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

    /**
     * Deletes the files and folders inside dir, not dir itself.
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }
}
