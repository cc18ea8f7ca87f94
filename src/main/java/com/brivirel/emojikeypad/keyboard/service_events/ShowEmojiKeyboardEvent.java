/*
 * Empty event class; receivers distinguish it solely by its type.
 */
package com.brivirel.emojikeypad.keyboard.service_events;

public class ShowEmojiKeyboardEvent {
}
