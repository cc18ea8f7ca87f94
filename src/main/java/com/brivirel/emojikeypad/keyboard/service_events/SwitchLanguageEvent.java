package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * Event for switching language
 */
public class SwitchLanguageEvent {
}
