/*
 * Carries two public flags, visible and clickable, which the constructor sets and any holder may
 * later read or overwrite directly.
 */
package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * event for show hide overlay.
 */

public class ShowHideDarkOverlayEvent {

    public boolean visible;
    public boolean clickable;

    public ShowHideDarkOverlayEvent(boolean visible, boolean clickable) {
        this.visible = visible;
        this.clickable = clickable;
    }
}
