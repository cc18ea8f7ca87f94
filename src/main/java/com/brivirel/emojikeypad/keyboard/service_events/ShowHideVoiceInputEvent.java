package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * Event to hide or show voice layout
 */
public class ShowHideVoiceInputEvent {
    /**
     * True shows the voice layout; false hides it.
     */
    public boolean show;

    public ShowHideVoiceInputEvent(boolean show) {
        this.show = show;
    }
}
