/*
 * Holds three int colors for the enabled, checked and pressed states; the constructor takes them
 * in enabled, checked, pressed order.
 */
package com.brivirel.emojikeypad.helpers.theming.representations;

/**
 * Representation of a color state list
 *
 */
public class ColorStateRepresentation {
    public int colorChecked;
    public int colorEnabled;
    public int colorPressed;

    public ColorStateRepresentation(int colorEnabled, int colorChecked, int colorPressed) {
        this.colorEnabled = colorEnabled;
        this.colorChecked = colorChecked;
        this.colorPressed = colorPressed;
    }

}
