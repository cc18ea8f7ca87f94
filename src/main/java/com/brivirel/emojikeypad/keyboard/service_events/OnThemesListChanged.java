package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * Event that themes list was changed
 */
public class OnThemesListChanged {
}
