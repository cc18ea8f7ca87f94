/*
 * A keyboard key that draws one emoji entry, which may span several lines, into a bitmap the size
 * of its bounds. The constructor stores the cell rectangle and the trimmed text. Each getDrawable
 * call renders a new bitmap: fitTextSize shrinks the shared static paint until the text fits, and
 * the layout is then centred. The paint and font metrics are shared by every instance, so each
 * render resets the text size before fitting.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.model.BaseKey;

public class EmojiBounds extends BaseKey {

    /**
     * The starting size, the shrink step and the side padding are converted from dp to pixels
     * once, at class load.
     */
    private static final int TEXT_SIZE = DeviceUtils.dpToPx(22);
    private static final int TEXT_SIZE_STEP = DeviceUtils.dpToPx(1);
    private static final int PADDING = DeviceUtils.dpToPx(4);


    /**
     * Shared by every instance, and refilled by fitTextSize on each shrink step.
     */
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private static TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private boolean pressed;
    private String text;
    private boolean isMultiCell;


    public EmojiBounds(int left, int top, int width, int height, String text, boolean isMultiCell) {
        super(left, top);
        this.width = width;
        this.height = height;
        // Leading and trailing newlines are stripped so that blank lines don't count as lines in
        // fitTextSize; for example, "\nA\nB\n" becomes "A\nB".
        this.text = text.replaceAll("^\n+", "").replaceAll("\n+$", "");
        this.isMultiCell = isMultiCell;
    }

    /**
     * When the bitmap can't be allocated, this shows a short toast and returns null, so
     * getDrawable can return null.
     */
    private Drawable renderDrawable() {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            Toast.makeText(App.getAppContext(), R.string.out_of_memory, Toast.LENGTH_SHORT)
                    .show();
            return null;
        }
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The colour is read from the current theme on every render, so a theme change shows on
        // the next call.
        textPaint.setColor(ThemeManager.getCurrentTheme().emojiTextColor);

        int textWidth = fitTextSize();

        // The layout width is the fitted width of the widest line, so each newline-separated line
        // gets its own row.
        StaticLayout textLayout = new StaticLayout(text, textPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // Centres the layout; for example, a 120x100 key with a 90x60 layout is drawn from (15,
        // 20).
        bitmapCanvas.translate(
                (width - textLayout.getWidth()) / 2,
                (height - textLayout.getHeight()) / 2);
        textLayout.draw(bitmapCanvas);

        return new BitmapDrawable(App.getAppContext().getResources(), bitmap);

    }

    /**
     * Shrinks the shared paint from 22dp in 1dp steps: first until all lines stack below the key
     * height, then until the widest line fits the width less 4dp on each side. At density 2, a 120
     * px key leaves 104 px. Returns that line's width in pixels, rounded up.
     */
    private int fitTextSize() {
        float textWidth = 0;
        String[] split = text.split("\n");
        textPaint.setTextSize(TEXT_SIZE);
        while (true) {
            textPaint.getFontMetrics(fontMetrics);
            if ((Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom)) * split.length < height)
                break;
            textPaint.setTextSize(textPaint.getTextSize() - TEXT_SIZE_STEP);
        }

        int widthAvailable = width - PADDING * 2;

        for (int i = 0; i < split.length; i++) {
            float curWidth = textPaint.measureText(split[i]);
            if (curWidth > textWidth) {
                textWidth = curWidth;
                // Shrinking for a wider line only makes the lines already measured narrower, so
                // they still fit; only a new widest line can trigger more shrinking.
                while (textWidth > widthAvailable) {
                    textPaint.setTextSize(textPaint.getTextSize() - TEXT_SIZE_STEP);
                    textWidth = textPaint.measureText(split[i]);
                }
            }
        }
        // Rounded up so the StaticLayout is at least as wide as the measured line.
        return (int) Math.ceil(textWidth);
    }


    public String getText() {
        return text;
    }


    /**
     * Renders a fresh bitmap on every call instead of caching one, so each call allocates again
     * and may return null.
     */
    public Drawable getDrawable() {
        return renderDrawable();
    }


    /**
     * True when EmojiRepository gave this key a span of more than one grid cell.
     */
    public boolean isImage() {
        return isMultiCell;
    }


    public boolean isPressed() {
        return pressed;
    }


    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
