/*
 * Screen rectangle of a key: its top-left corner in pixels plus its size.
 */
package com.brivirel.emojikeypad.keyboard.model;

public abstract class BaseKey {
	public int left, top;
	public int width, height;

	public BaseKey(int left, int top) {
		this.left = left;
		this.top = top;
	}
}
