package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * Event for a keyboard press
 */
public class KeyboardPressedEvent {
}
