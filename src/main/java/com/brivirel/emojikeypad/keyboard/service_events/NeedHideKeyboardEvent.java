/*
 * Holds no data, so receivers can tell this event apart only by its class.
 */
package com.brivirel.emojikeypad.keyboard.service_events;

public class NeedHideKeyboardEvent {
}
