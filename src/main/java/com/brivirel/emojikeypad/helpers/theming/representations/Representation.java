/*
 * Mutable holder of a DrawableType, which starts as LAYER_DRAWABLE, and three int values for the
 * common, pressed and selected states.
 */
package com.brivirel.emojikeypad.helpers.theming.representations;

/**
 * Represenatation for each element
 *
 */
public class Representation {
    private DrawableType type = DrawableType.LAYER_DRAWABLE;
    /**
     * Each state value stays -1 until its setter is called.
     */
    private int common = -1;
    private int pressed = -1;
    private int selected = -1;

    public DrawableType getType() {
        return type;
    }

    public void setType(DrawableType type) {
        this.type = type;
    }

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public int getPressed() {
        return pressed;
    }

    public void setPressed(int pressed) {
        this.pressed = pressed;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }


}
