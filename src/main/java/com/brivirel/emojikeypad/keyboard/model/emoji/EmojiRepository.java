/*
 * Packs a list of emoji entries into palettes of 6 columns by 3 rows sized to the screen.
 * createPalettes removes entries that contain a restricted glyph and then calls buildPalette
 * repeatedly. buildPalette takes entries in order, gives each a cell span from its line count and
 * places it in the first free spot, scanning by row and then by column. Entries that don't fit are
 * held back and put at the front of the list for the next palette. The occupancy grid, deferred
 * list and working list are shared singleton state, reset after each palette.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.DeviceUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class EmojiRepository {

    private static EmojiRepository instance = new EmojiRepository();

    /**
     * Span of the current entry in columns (x) by rows (y), set by setCellSpan.
     */
    private Point cellSpan = new Point();
    // palette grid: 6 columns by 3 rows
    private boolean[][] occupied = new boolean[6][3];
    /**
     * Top-left cell chosen by placeEmoji, or (-1, -1) when nothing fits.
     */
    private Point position = new Point();
    /**
     * Entries skipped on the current palette; reset clears it after they are put back.
     */
    private List<String> deferred = new LinkedList<>();
    /**
     * The same list object the caller passed in, consumed from the front.
     */
    private List<String> remaining;


    public static EmojiRepository getInstance() {
        Log.d("EmojiPalettesGenerator", "getInstance");
        if (instance == null)
            instance = new EmojiRepository();
        return instance;
    }


    public List<EmojiPalette> createPalettes(List<String> emojis) {

        Resources resources = App.getAppContext().getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int paletteHeight = resources.getDimensionPixelSize(R.dimen.emoji_palette_height)
                + DeviceUtils.dpToPx(2);

        // For example, a screen 1080 px wide gives columns 180 px wide; the palette height, the
        // dimension plus 2dp, is split into three rows.
        int emojiWidth = screenWidth / 6;
        int emojiHeight = paletteHeight / 3;

        // remaining refers to the same list as emojis, so the loop ends once buildPalette has
        // drained it, and the caller's list is empty afterwards.
        remaining = emojis;
        removeRestricted(emojis);
        List<EmojiPalette> emojiPalettes = new LinkedList<>();
        while (emojis.size() > 0) {
            emojiPalettes.add(buildPalette(screenWidth, paletteHeight, emojiWidth, emojiHeight));
        }
        return emojiPalettes;
    }


    /**
     * Removes every entry that contains a restricted glyph as a substring; i steps back after each
     * removal so the entry that shifts into that slot is still checked.
     */
    private void removeRestricted(List<String> emojis) {
        for (String removeEmoji : EmojiCategories.restrictedEmojis) {
            for (int i = 0; i < emojis.size(); i++) {
                if (emojis.get(i).contains(removeEmoji)) {
                    emojis.remove(i);
                    i--;
                }
            }
        }
    }


    private EmojiPalette buildPalette(int width, int height, int emojiWidth,
                                      int emojiHeight) {
        List<EmojiBounds> bounds = new LinkedList<>();
        while (remaining.size() > 0) {
            // Entries are taken from the front, so palettes keep the input order apart from
            // deferred entries.
            String emoji = remaining.remove(0);
            placeEmoji(emoji);
            if (position.x != -1) {
                int w = cellSpan.x * emojiWidth;
                int h = cellSpan.y * emojiHeight;
                // For example, span (2, 2) at position (3, 1) with 180x100 cells gives a 360x200
                // multi-cell key at (540, 100).
                boolean isMulti = cellSpan.x > 1 || cellSpan.y > 1;
                int l = position.x * emojiWidth;
                int t = position.y * emojiHeight;
                bounds.add(new EmojiBounds(l, t, w, h, emoji, isMulti));
            } else {
                // emojis that don't fit are retried on the next palette
                deferred.add(emoji);
                // Stops once every cell is taken or 60 entries have been deferred; until then,
                // later entries can still fill the gaps left.
                if (isFull() || deferred.size() == 60) {
                    break;
                }
            }
        }
        EmojiPalette palette = new EmojiPalette(width, height, bounds);
        // Deferred entries go back to the front in the same order, so they are tried first on the
        // next palette.
        remaining.addAll(0, deferred);
        // Clears the grid and the deferred list for the next palette.
        reset();
        return palette;
    }


    private boolean isFull() {
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 3; row++) {
                if (!occupied[col][row])
                    return false;
            }
        }
        return true;
    }


    private void reset() {
        for (int i = 0; i < occupied.length; i++)
            Arrays.fill(occupied[i], false);
        deferred.clear();
    }


    private void placeEmoji(String emoji) {
        setCellSpan(emoji);
        int wSpan = cellSpan.x;
        int hSpan = cellSpan.y;
        position.set(-1, -1);
        // The loop bounds leave room for the span; for example, a 2x3 entry can start only in row
        // 0 and in columns 0 to 4. Rows are scanned first, so the topmost, then leftmost, free
        // spot wins.
        for (int row = 0; row < 3 - (hSpan - 1); row++) {
            for (int col = 0; col < 6 - (wSpan - 1); col++) {
                if (!occupied[col][row]) {
                    boolean fit = true;
                    outer:
                    for (int i = row; i < row + hSpan; i++) {
                        for (int j = col; j < col + wSpan; j++) {
                            if (occupied[j][i]) {
                                fit = false;
                                break outer;
                            }
                        }
                    }
                    if (fit) {
                        position.set(col, row);
                        for (int i = position.y; i < position.y + cellSpan.y; i++) {
                            for (int j = position.x; j < position.x + cellSpan.x; j++) {
                                occupied[j][i] = true;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }


    /**
     * An entry longer than three chars that is not in FlagEmojis gets two columns and a height
     * from its line count: one row for up to 3 lines, two rows for 4 or 5 lines, and three rows
     * for 6 or more. For example, a 4-line entry gets 2x2. Every other entry takes a single cell.
     */
    private void setCellSpan(String emoji) {
        if (emoji.length() > 3 && !FlagEmojis.flags.contains(emoji)) {
            String[] split = emoji.split("\n");

            if (split.length <= 3)
                cellSpan.set(2, 1);
            else {
                if (split.length < 6)
                    cellSpan.set(2, 2);
                else
                    cellSpan.set(2, 3);
            }

        } else
            cellSpan.set(1, 1);
    }
}
