/*
 * Callback that EmojiPagerAdapter uses to report a tapped category by its index in the adapter's
 * category array.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

interface OnCategoryClickListener {

    void onCategoryClick(int index);

}
