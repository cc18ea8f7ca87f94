/*
 * Bus message carrying the new shift state from KeyboardLayout.setShifted.
 */
package com.brivirel.emojikeypad.keyboard.model.keys.layout;

public class ShiftEvent {
	public boolean shifted;

	public ShiftEvent(boolean shifted) {
		this.shifted = shifted;
	}
}
