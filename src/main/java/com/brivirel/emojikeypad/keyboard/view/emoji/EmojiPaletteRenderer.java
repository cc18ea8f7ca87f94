/*
 * Draws an emoji palette into an offscreen ARGB bitmap that a view can copy to the screen.
 * renderEmojis allocates the bitmap when the size changes and redraws every emoji, and
 * drawEmojiClipped clears and redraws one cell inside a clip, e.g. after its pressed state
 * changes. Each cell is drawn as an optional pressed background, a stroked outline, then centred
 * text or a drawable. renderEmojis must succeed first, because drawEmojiClipped does nothing while
 * there is no bitmap.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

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
import com.brivirel.emojikeypad.helpers.theming.CommonTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiBounds;

import java.util.List;

public class EmojiPaletteRenderer {

    private static final int dividerSize = DeviceUtils.dpToPx(1);
    private static final int iconPadding = DeviceUtils.dpToPx(8);

    private Bitmap buffer;
    private Canvas canvas;

    /**
     * This rect is never reset, so each union only grows it, and it becomes at least the full
     * bitmap on every full render.
     */
    private Rect dirtyRect;

    private Paint textPaint;
    private Paint dividerPaint;
    private Paint backgroundPaint;

    public EmojiPaletteRenderer() {
        dirtyRect = new Rect();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(App.getAppContext().getResources().getDimensionPixelSize(R.dimen.emoji_text_size));
        CommonTheme commonTheme = ThemeManager.getCurrentTheme();
        textPaint.setColor(commonTheme.emojiTextColor);

        dividerPaint = new Paint();
        dividerPaint.setColor(commonTheme.emojiPaletteViewDividerColor);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dividerSize);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(commonTheme.emojiPressedBackgroundColor);
    }

    public Bitmap getBitmap() {
        return buffer;
    }

    public void drawEmojiClipped(EmojiBounds emojiBounds, Rect clipArea) {
        if (buffer != null) {
            // REPLACE discards the earlier clip instead of intersecting with it, so a small clip
            // from a previous call does not limit this one.
            canvas.clipRect(clipArea, Region.Op.REPLACE);
            // Clearing only inside the clip removes the cell's old pixels, including a pressed
            // background, before it is redrawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The clip is set before this shift, so it stays in bitmap coordinates while drawing
            // moves up by one divider; the matching translate below undoes it.
            canvas.translate(0, -dividerSize);

            drawEmoji(emojiBounds);

            canvas.translate(0, dividerSize);
        }
    }

    public void renderEmojis(List<? extends EmojiBounds> emojis, int outerWidth, int outerHeight) {
        // The bitmap and canvas are reused unless the bitmap is missing or its size differs.
        if (buffer == null || buffer.getWidth() != outerWidth || buffer.getHeight() != outerHeight) {
            try {
                buffer = Bitmap.createBitmap(outerWidth, outerHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // After a failed allocation getBitmap returns null and nothing is drawn until a
                // later call succeeds.
                buffer = null;
                Toast.makeText(App.getAppContext(), R.string.out_of_memory, Toast.LENGTH_SHORT).show();
                return;
            }

            canvas = new Canvas(buffer);
        }

        dirtyRect.union(0, 0, outerWidth, outerHeight);

        canvas.clipRect(dirtyRect, Region.Op.REPLACE);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.translate(0, -dividerSize);

        // draw all emojis
        for (int i = 0; i < emojis.size(); i++) {
            drawEmoji(emojis.get(i));
        }

        canvas.translate(0, dividerSize);
    }

    private void drawEmoji(EmojiBounds emoji) {
        if (emoji.isPressed()) {
            // The pressed background is drawn before the outline so the outline stays visible on
            // top of it.
            canvas.drawRect(
                    emoji.left, emoji.top, emoji.left + emoji.width, emoji.top + emoji.height,
                    backgroundPaint);
        }
        canvas.drawRect(
                emoji.left, emoji.top, emoji.left + emoji.width, emoji.top + emoji.height,
                dividerPaint);

        // Save and restore keep this cell's translate from shifting the next emoji, whose
        // coordinates are absolute.
        canvas.save();
        canvas.translate(emoji.left, emoji.top);

        if (!emoji.isImage()) {
            // Centres the glyph in the cell, e.g. height 100, text size 40, descent 10: baseline y
            // = 50 + (40 - 10) / 2 = 65.
            canvas.drawText(emoji.getText(), emoji.width / 2,
                    emoji.height / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2, textPaint);
        } else {
            Drawable drawable = emoji.getDrawable();
            // Bounds come from the drawable's own size, not the cell's, inset by iconPadding at
            // the left and at the right edge.
            drawable.setBounds(iconPadding, 0, drawable.getIntrinsicWidth() - iconPadding, drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        canvas.restore();
    }

}
