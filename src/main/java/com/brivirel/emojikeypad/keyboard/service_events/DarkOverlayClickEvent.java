package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * Event for handling click on overlays
 */

public class DarkOverlayClickEvent {
}
