/*
 * Wraps an editor's output stream so that each IOException from write, flush or close is swallowed
 * and instead sets editor.hasErrors. Editor.commit then completes the edit as failed and removes
 * the entry.
 */
package com.elrovex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class FaultHidingOutputStream extends FilterOutputStream {
    final Editor editor;

    FaultHidingOutputStream(Editor editor, OutputStream out) {
        super(out);
        this.editor = editor;
    }

    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    /**
     * Overridden so bulk writes go straight to the wrapped stream rather than through
     * FilterOutputStream's byte-by-byte default.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }
}
