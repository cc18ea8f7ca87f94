/*
 * One key of a popup keyboard: it shows its code as a single-character label over a background
 * drawable, and its pressed flag selects the state for both that drawable and the label color.
 */
package com.brivirel.emojikeypad.keyboard.model.keys.popup;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.brivirel.emojikeypad.keyboard.model.keys.DrawableKey;

public class PopupKey extends DrawableKey {
    private static final int[] EMPTY_STATE = new int[]{};
    private static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};

    private int code;
    private ColorStateList colors;

    private boolean pressed;

    public PopupKey(int code, int left, int top, int width, int height, Drawable background, ColorStateList colors) {
        super(left, top);
        this.width = width;
        this.height = height;
        this.code = code;
        this.label = Character.toString((char) code);
        this.icon = background;
        this.colors = colors;
    }

    private int[] getState() {
        return pressed ? PRESSED_STATE : EMPTY_STATE;
    }

    public int getCenterX() {
        // Integer center: left 0 and width 45 give 22.
        return left + width / 2;
    }

    public int getCenterY() {
        return top + height / 2;
    }

    @Override
    public Drawable getHintIcon() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    @Override
    public Drawable getIcon() {
        // This drawable is the same object for every key of a PopupKeyboard, so its state is set
        // on each read and matches whichever key was read last.
        icon.setState(getState());
        return icon;
    }

    @Override
    public int getLabelColor() {
        return colors.getColorForState(getState(), Color.GREEN);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
