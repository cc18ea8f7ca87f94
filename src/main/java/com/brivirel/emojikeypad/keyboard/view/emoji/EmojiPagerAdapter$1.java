package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.view.View;

class EmojiPagerAdapter$1 implements View.OnClickListener {
    final EmojiPagerAdapter adapter;
    final int category;

    EmojiPagerAdapter$1(EmojiPagerAdapter adapter, int category) {
        this.adapter = adapter;
        this.category = category;
    }

    /**
     * Passes the captured category index, not a page position.
     */
    @Override public void onClick(View v) {
        adapter.categoryClickListener.onCategoryClick(category);
    }
}
