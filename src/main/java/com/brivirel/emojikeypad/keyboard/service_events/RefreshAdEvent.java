package com.brivirel.emojikeypad.keyboard.service_events;

/**
 * Event requesting an ad refresh
 */
public class RefreshAdEvent {

}
