/*
 * Displays a popup keyboard through a KeyboardRenderer bitmap cache. setKeyboard() marks the cache
 * dirty, so the next onDraw() renders every key at the view's size; otherwise onDraw() only copies
 * the bitmap. redrawKey() repaints one key in place and invalidates the view, so a press change
 * does not rerender the whole popup.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brivirel.emojikeypad.keyboard.model.keys.popup.PopupKey;
import com.brivirel.emojikeypad.keyboard.model.keys.popup.PopupKeyboard;
import com.brivirel.emojikeypad.keyboard.view.keyboard.KeyboardRenderer;

public class PopupKeyboardView extends View {
    private KeyboardRenderer renderer;
    private PopupKeyboard keyboard;
    private boolean dirty;
    private Rect dirtyRect = new Rect();

    public PopupKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    private void initRenderer() {
        renderer = new KeyboardRenderer();
    }

    public void setKeyboard(PopupKeyboard keyboard) {
        this.keyboard = keyboard;
        dirty = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and takes the model's size, so setKeyboard() must be called
        // before layout.
        setMeasuredDimension(keyboard.getTotalWidth(), keyboard.getTotalHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (renderer.getBitmap() == null || dirty) {
            dirty = false;
            renderer.render(keyboard.getKeys(), getWidth(), getHeight());
        }
        canvas.drawBitmap(renderer.getBitmap(), 0, 0, null);
    }

    public void redrawKey(PopupKey key) {
        // The rectangle is emptied after each call, so the union equals just this key's bounds.
        dirtyRect.union(
                key.left,
                key.top,
                key.left + key.width,
                key.top + key.height
        );
        renderer.drawKeyInRect(key, dirtyRect);
        dirtyRect.setEmpty();
        invalidate();
    }
}
