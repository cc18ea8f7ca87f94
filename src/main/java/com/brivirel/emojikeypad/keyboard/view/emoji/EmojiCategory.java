/*
 * Immutable record of one emoji category that holds its raw resource, title string and icon
 * drawable ids. CATEGORIES lists the twelve built-in categories in display order.
 * EmojiPagerAdapter indexes into whatever category array it is given and reports those indices to
 * its listener, so reordering this array changes what each index means.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import com.brivirel.emojikeypad.R;

public class EmojiCategory {

    public final int rawResId;
    public final int titleResId;
    public final int iconResId;

    public EmojiCategory(int rawResId, int titleResId, int iconResId) {
        this.rawResId = rawResId;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    /**
     * Twelve entries fill one page of EmojiPagerAdapter exactly, and a thirteenth entry would open
     * a second page.
     */
    public static final EmojiCategory[] CATEGORIES = new EmojiCategory[] {
            new EmojiCategory(R.raw.category_new, R.string.category_new, R.drawable.category_new),
            new EmojiCategory(R.raw.category_emoji, R.string.category_emoji, R.drawable.category_emoji),
            new EmojiCategory(R.raw.category_mood, R.string.category_mood, R.drawable.category_mood),
            new EmojiCategory(R.raw.category_love, R.string.category_love, R.drawable.category_love),
            new EmojiCategory(R.raw.category_inscription, R.string.category_writings, R.drawable.category_inscription),
            new EmojiCategory(R.raw.category_nature, R.string.category_nature, R.drawable.category_nature),
            new EmojiCategory(R.raw.category_sport, R.string.category_sport, R.drawable.category_sports),
            new EmojiCategory(R.raw.category_girly, R.string.category_girly, R.drawable.category_girly),
            new EmojiCategory(R.raw.category_food, R.string.category_food, R.drawable.category_food),
            new EmojiCategory(R.raw.category_greetings, R.string.category_greetings, R.drawable.category_greetings),
            new EmojiCategory(R.raw.category_lifestyle, R.string.category_lifestyle, R.drawable.category_lifestyle),
            new EmojiCategory(R.raw.category_fun, R.string.category_fun, R.drawable.category_fun),
    };
}
