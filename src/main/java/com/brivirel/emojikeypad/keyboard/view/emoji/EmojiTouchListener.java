/*
 * Turns touches on an emoji palette view into emoji input. Each event is hit-tested with the
 * palette's findEmojiAt, and the listener tracks one pressed emoji, moving the highlight as the
 * finger crosses cells. On release it sends that emoji's text, keeps the cell highlighted for 200
 * ms, then clears it. Highlight changes set the pressed flag on the EmojiBounds and ask the
 * palette view to redraw only that emoji.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.view.MotionEvent;
import android.view.View;

import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.KeyboardFeedback;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiBounds;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiPalette;

public class EmojiTouchListener implements View.OnTouchListener {

    private EmojiPalette palette;
    private EmojiPaletteView paletteView;

    /**
     * The current press target, which is null when the finger is over no emoji.
     */
    private EmojiBounds pressedEmoji;

    public EmojiTouchListener(EmojiPaletteView paletteView) {
        this.paletteView = paletteView;
        palette = paletteView.getEmojiPalette();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        EmojiBounds touchedEmoji = palette.findEmojiAt(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down only records the target, so the highlight and feedback appear on a move
                // to another cell or on release.
                pressedEmoji = touchedEmoji;
                break;
            case MotionEvent.ACTION_CANCEL:
                deselect(pressedEmoji);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the same cell do nothing, and a move off all emojis leaves null, so
                // a later release sends nothing.
                if(touchedEmoji != pressedEmoji) {
                    deselect(pressedEmoji);
                    pressedEmoji = touchedEmoji;
                    select(pressedEmoji);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(pressedEmoji != null) {
                    // The final copy lets the delayed deselect clear this emoji even if
                    // pressedEmoji has changed by then.
                    final EmojiBounds emojiBounds = pressedEmoji;
                    InputManager.sendEmoji(pressedEmoji.getText());
                    if(!emojiBounds.isPressed()) {
                        select(emojiBounds);
                    }
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deselect(emojiBounds);
                        }
                    }, 200);
                }
                break;
        }
        return true;
    }

    private void select(EmojiBounds emojiBounds) {
        if (emojiBounds != null) {
            // Feedback plays only when an emoji is highlighted, never when it is cleared.
            KeyboardFeedback.playFeedback();
            emojiBounds.setPressed(true);
            paletteView.invalidateEmoji(emojiBounds);
        }
    }

    final void deselect(EmojiBounds emojiBounds) {
        if (emojiBounds != null) {
            emojiBounds.setPressed(false);
            paletteView.invalidateEmoji(emojiBounds);
        }
    }

}
