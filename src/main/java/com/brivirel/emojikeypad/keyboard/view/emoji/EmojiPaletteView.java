/*
 * Shows an emoji palette as one cached bitmap from a renderer: the first draw renders every emoji
 * at the view's size, later draws copy that bitmap, and invalidateEmoji redraws one emoji into it
 * and repaints only that area. Width follows the parent, height the palette.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiBounds;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiPalette;

import io.fabric.sdk.android.Fabric;

public class EmojiPaletteView extends View {
    private Rect dirtyRect = new Rect();
    private EmojiPaletteRenderer renderer;
    private EmojiPalette emojiPalette;

    public EmojiPaletteView(Context context, EmojiPalette emojiPalette) {
        super(context);
        this.emojiPalette = emojiPalette;
        init();
    }

    private void init() {
        renderer = new EmojiPaletteRenderer();
        this.setOnTouchListener(new EmojiTouchListener(this));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = emojiPalette.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Rendering waits for the first draw, when getWidth and getHeight are known; after
            // that the cached bitmap is reused as is.
            if (renderer.getBitmap() == null) {
                renderer.renderEmojis(emojiPalette.getEmojis(), getWidth(), getHeight());
            }
            canvas.drawBitmap(renderer.getBitmap(), 0, 0, null);
        } catch (NullPointerException e) {
            Fabric.getLogger().e("Exception", "EmojiPaletteView.onDraw() : NullPointerException in drawController.getBufferBitmap()", e);
        }

    }

    EmojiPalette getEmojiPalette() {
        return emojiPalette;
    }

    void invalidateEmoji(EmojiBounds emojiBounds) {
        // A union with an empty rect gives the emoji's own box, e.g. left 10, top 20, width 40 and
        // height 40 give (10, 20, 50, 60).
        dirtyRect.union(emojiBounds.left, emojiBounds.top, emojiBounds.left + emojiBounds.width, emojiBounds.top + emojiBounds.height);
        renderer.drawEmojiClipped(emojiBounds, dirtyRect);
        invalidate(dirtyRect);
        // Emptying the rect stops the next union from also covering earlier emojis.
        dirtyRect.setEmpty();
    }

}
