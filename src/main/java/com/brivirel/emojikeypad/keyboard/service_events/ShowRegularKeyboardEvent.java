/*
 * Data-free event type, recognised by receivers through its class alone.
 */
package com.brivirel.emojikeypad.keyboard.service_events;

public class ShowRegularKeyboardEvent {
}
