/*
 * ScrollView that inflates the menu layout into itself on construction; with fill viewport on, it
 * stretches short content to its full height.
 */
package com.brivirel.emojikeypad.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brivirel.emojikeypad.R;

public class MenuView extends ScrollView {
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFillViewport(true);
        inflate(getContext(), R.layout.menu_view, this);
    }
}
