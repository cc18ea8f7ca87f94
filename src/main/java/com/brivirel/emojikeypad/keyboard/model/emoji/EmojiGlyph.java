/*
 * Pairs a glyph's text with a mutable occurrence count and orders instances by count, highest
 * first, for sorting.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

public class EmojiGlyph implements Comparable{

    public String glyph;
    public int count;

    /**
     * Casts without a type check, so comparing with anything other than an EmojiGlyph throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareCount(((EmojiGlyph) o));
    }

    public EmojiGlyph(String text, int count) {
        this.glyph = text;
        this.count = count;
    }

    @Override
    public String toString() {
        return "Glyph{" +
                "glyph='" + glyph + '\'' +
                ", times=" + count +
                '}';
    }

    // descending order by count
    public int compareCount(EmojiGlyph emojiGlyph) {
        // For example, counts of 3 against 5 return 1, so the glyph with 5 sorts first.
        if (this.count < emojiGlyph.count) {
            return 1;
        } else if (this.count > emojiGlyph.count) {
            return -1;
        } else {
            return 0;
        }
    }
}
