/*
 * Drawing data shared by layout and popup keys: text label, hint text, icon and hint icon, plus
 * flags for special labels and theme-locked keys; subclasses supply the label color.
 */
package com.brivirel.emojikeypad.keyboard.model.keys;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.brivirel.emojikeypad.keyboard.model.BaseKey;

public abstract class DrawableKey extends BaseKey {
	protected String label;
	protected String hint;
	protected Drawable icon, hintIcon;
	protected boolean specialLabel;
	protected boolean locked;

	public DrawableKey(int left, int top) {
		super(left, top);
	}

	public abstract int getLabelColor();

	/**
	 * Default of no visible hint color; subclasses that draw hints override this.
	 */
	public int getHintColor() {
		return Color.TRANSPARENT;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHint() {
		return hint;
	}

	public Drawable getHintIcon() {
		return hintIcon;
	}

	public boolean hasSpecialLabel() {
		return specialLabel;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
