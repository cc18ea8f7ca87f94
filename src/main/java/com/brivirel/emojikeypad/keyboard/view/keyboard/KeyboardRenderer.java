/*
 * Draws keyboard keys into an offscreen ARGB bitmap, which views then copy onto their own canvas.
 * render() allocates the bitmap when it is missing or its size changes, wipes it and paints every
 * key. drawKeyInRect() wipes and repaints a single key inside the existing bitmap, so it does
 * nothing until render() has succeeded at least once. Both paths share one Paint, whose text size
 * and color are set again for each key, and one Canvas that is bound to the current bitmap.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.keyboard.model.keys.DrawableKey;

import java.util.List;

public class KeyboardRenderer {
    private Paint paint;
    /**
     * Null until the first successful render() and again after an allocation failure; canvas is
     * recreated whenever this is replaced.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Grown to the full bitmap area in render() so the clip covers everything drawn there.
     */
    private Rect dirtyRect = new Rect();
    private Resources resources;
    private int secondaryTextInset;
    private int textPadding;
    private int primaryTextSize;
    private int secondaryTextSize;
    private int specialTextSize;

    public KeyboardRenderer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        resources = App.getAppContext().getResources();
        primaryTextSize = resources.getDimensionPixelSize(R.dimen.key_primary_text_size);
        secondaryTextSize = resources.getDimensionPixelSize(R.dimen.key_secondary_text_size);
        specialTextSize = resources.getDimensionPixelSize(R.dimen.key_special_text_size);
        // Hint text sits textPadding below the key's top edge, and its center sits
        // secondaryTextInset left of the right edge.
        textPadding = DeviceUtils.dpToPx(6);
        secondaryTextInset = DeviceUtils.dpToPx(12);
        // Center alignment makes the x passed to drawText the middle of the text, so key.width / 2
        // centers a label horizontally.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void drawKeyInRect(DrawableKey key, Rect rect) {
        if (bitmap == null) return;
        // REPLACE discards any earlier clip, so the clear and the redraw only touch this rectangle
        // and the rest of the bitmap is kept.
        canvas.clipRect(rect, Region.Op.REPLACE);
        // CLEAR mode sets the pixels to fully transparent instead of blending over them, so no
        // trace of the previous key state remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawKey(key);
    }

    public void render(List<? extends DrawableKey> keys, int width, int height) {
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                bitmap = null;
                Toast.makeText(App.getAppContext(), R.string.out_of_memory, Toast.LENGTH_SHORT).show();
                return;
            }
            if (bitmap == null) return;
            canvas = new Canvas(bitmap);
        }

        // The union with the full size makes the clip cover the whole bitmap, replacing a smaller
        // clip left by drawKeyInRect().
        dirtyRect.union(0, 0, width, height);
        canvas.clipRect(dirtyRect, Region.Op.REPLACE);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Keys are painted in list order, so a later key covers an earlier one where they overlap.
        for (int i = 0; i < keys.size(); i++) {
            drawKey(keys.get(i));
        }
    }

    private void drawKey(DrawableKey key) {
        Drawable iconDrawable = key.getIcon();
        // The icon is bounded at the origin and then moved by the translate; save/restore keeps
        // these translations from adding up across keys.
        iconDrawable.setBounds(0, 0, key.width, key.height);
        canvas.save();
        canvas.translate(key.left, key.top);
        iconDrawable.draw(canvas);

        CharSequence label = key.getLabel();
        Drawable hintIcon = key.getHintIcon();
        if (label != null) {
            // Keys with a special label use the special text size.
            if (!key.hasSpecialLabel()) paint.setTextSize(primaryTextSize);
            else paint.setTextSize(specialTextSize);

            int yOffset = 0;
            // Locked keys have their label or hint icon raised by the special bottom-padding
            // dimension.
            if (key.isLocked()) {
                yOffset = resources.getDimensionPixelSize(R.dimen.key_special_text_bottom_padding);
            }
            float textX = key.width / 2;
            // The baseline is half of (text size minus descent) below the key's middle; for
            // example, height 100, size 40 and descent 10 give 50 + 15 = 65.
            float textY = key.height / 2 + (paint.getTextSize() - paint.descent()) / 2;
            paint.setColor(key.getLabelColor());
            canvas.drawText(label.toString(), textX, textY - yOffset, paint);

            String hint = key.getHint();
            if (hint != null) {
                paint.setTextSize(secondaryTextSize);
                paint.setColor(key.getHintColor());
                // The hint baseline is measured from the key's top edge and is placed near the
                // top-right corner.
                float hintTextY = paint.getTextSize() - paint.descent() + textPadding;
                canvas.drawText(hint, key.width - secondaryTextInset, hintTextY, paint);
            }
        } else if (hintIcon != null) {
            int yOffset = 0;
            if (key.isLocked()) {
                yOffset = resources.getDimensionPixelSize(R.dimen.key_special_text_bottom_padding);
            }
            // This second translate adds to the key translation and centers the icon at its
            // intrinsic size, lifted by yOffset on locked keys.
            canvas.translate(
                    (key.width - hintIcon.getIntrinsicWidth()) / 2,
                    ((key.height - hintIcon.getIntrinsicHeight()) / 2) - yOffset
            );
            hintIcon.setBounds(0, 0, hintIcon.getIntrinsicWidth(), hintIcon.getIntrinsicHeight());
            hintIcon.draw(canvas);
        }

        canvas.restore();
    }
}
