/*
 * Callback invoked when a popup keyboard is dismissed.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.popup;

public interface PopupDismissListener {
    void onDismiss();
}
