/*
 * One page of emoji keys together with the KeyGrid that maps a touch point to one of them. The
 * constructor passes the bounds to a KeyGrid built with 3 and 6.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

import com.brivirel.emojikeypad.keyboard.model.KeyGrid;

import java.util.List;

public class EmojiPalette {
    private int width;
    private int height;
    private List<EmojiBounds> items;
    private KeyGrid grid;


    EmojiPalette(int width, int height, List<EmojiBounds> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        grid = new KeyGrid(width, height, 3, 6, items);
    }


    public List<EmojiBounds> getEmojis() {
        return items;
    }


    public EmojiBounds findEmojiAt(int x, int y) {
        // The grid was built only from items, so any key it returns is an EmojiBounds.
        return (EmojiBounds) grid.keyAt(x, y);
    }

    public int getHeight() {
        return height;
    }

}
