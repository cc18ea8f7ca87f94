/*
 * Keyboard key parsed from one XML Key element. Its size and preview flag come from the Keyboard
 * attributes, with defaults taken from the owning KeyboardLayout. Its codes, label, background
 * index and flags come from the RegularKey attributes. The first code is the key's own, and the
 * rest feed a popup keyboard. Label, code and popup codes are uppercased whenever the layout is
 * shifted, and the checkable, checked and pressed flags choose the drawable state used for icons
 * and colors.
 */
package com.brivirel.emojikeypad.keyboard.model.keys.layout;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.keyboard.model.keys.DrawableKey;

public class XmlKey extends DrawableKey {
	/**
	 * Shared state arrays handed to drawables and color lists; they must not be modified.
	 */
	private static final int[] EMPTY_STATE = new int[] {};
	private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed };
	private static final int[] CHECKED_STATE = new int[] { android.R.attr.state_checked };
	private static final int[] CHECKED_PRESSED_STATE = new int[] {
			android.R.attr.state_pressed, android.R.attr.state_checked };
	private static final int[] CHECKABLE_STATE = new int[] { android.R.attr.state_checkable };
	private static final int[] CHECKABLE_PRESSED_STATE = new int[] {
			android.R.attr.state_pressed, android.R.attr.state_checkable };

	private boolean checkable;
	private boolean checkedState;
	private boolean pressed;
	private int[] codes;
	private boolean repeatable, enabled;
	private int backgroundIndex;
	private ColorStateList labelColor, hintColor;
	private KeyboardLayout keyboard;
	private boolean showPopupHint, upperCaseLabel;

	public XmlKey(KeyboardLayout keyboard, int left, int top,
			Resources resources, XmlResourceParser parser) {
		super(left, top);
		this.keyboard = keyboard;
		readAttributes(resources, parser);
	}

	private void readAttributes(Resources res, XmlResourceParser parser) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
				R.styleable.Keyboard);

		float wF = a.getFloat(0, 0);
		// A fraction of 0 means the attribute is absent, so the layout default is used; otherwise
		// 0.15 on a 1080-pixel layout gives 162.
		width = wF == 0 ? keyboard.getDefaultKeyWidth() : (int) (wF * keyboard
				.getWidth());
		height = keyboard.getKeyHeight();
		// Must be read before parseCodes, which uses it to decide whether to set a hint.
		showPopupHint = a.getBoolean(1, keyboard.isPreviewEnabled());

		a.recycle();

		a = res.obtainAttributes(Xml.asAttributeSet(parser),
				R.styleable.RegularKey);

		parseCodes(a.getString(0));
		backgroundIndex = a.getInt(5, -1);
		repeatable = a.getBoolean(2, false);
		enabled = a.getBoolean(3, true);
		upperCaseLabel = a.getBoolean(4, true);

		CharSequence label = a.getText(1);
		this.label = label != null ? label.toString() : null;

		a.recycle();
	}

	private void parseCodes(String codes) {
		// Example: "97, #e1" gives codes 97 and 225.
		String codesSplit[] = codes.split(",");

		this.codes = new int[codesSplit.length];
		for (int i = 0; i < this.codes.length; ++i) {
			// a leading '#' marks a hexadecimal code; entries are trimmed, so ", " separates too
			codesSplit[i] = codesSplit[i].trim();
			if (codesSplit[i].charAt(0) == '#') {
				this.codes[i] = Integer.parseInt(
						codesSplit[i].substring(1, codesSplit[i].length()), 16);
			} else {
				this.codes[i] = Integer.parseInt(codesSplit[i].trim());
			}
		}
		// The hint shows the first popup code as a character; it is fixed here and not recomputed
		// when shift changes.
		if (this.codes.length > 1 && showPopupHint) {
			hint = String.valueOf((char) getPopupCodes()[0]);
		}
		int code = this.codes[0];
		// Enter, space, -6 and -7 start with specialLabel set.
		if (code == 10 || code == ' ' || code == -6 || code == -7) {
			specialLabel = true;
		}
	}

	/**
	 * Checked wins over merely checkable, and each is combined with pressed; a key that is not
	 * checkable only ever reports pressed or no state.
	 */
	private int[] getState() {
		int[] drawableState = EMPTY_STATE;
		if (checkable) {
			if (checkedState) {
				drawableState = pressed ? CHECKED_PRESSED_STATE : CHECKED_STATE;
			} else {
				drawableState = pressed ? CHECKABLE_PRESSED_STATE
						: CHECKABLE_STATE;
			}
		} else if (pressed) {
			drawableState = PRESSED_STATE;
		}
		return drawableState;
	}

	public void setLabelColor(ColorStateList colors) {
		this.labelColor = colors;
	}

	public void setHintColor(ColorStateList colors) {
		this.hintColor = colors;
	}

	@Override
	public String getLabel() {
		// upperCaseLabel defaults to true, so labels are uppercased on shift unless the XML turns
		// that off.
		if (keyboard.isShifted() && label != null && upperCaseLabel) {
			return LanguagesManager.toUpperCase(label);
		}
		return label;
	}

	public int getCode() {
		return keyboard.isShifted() ? LanguagesManager.toUpperCase(codes[0])
				: codes[0];
	}

	public int[] getPopupCodes() {
		// Null for a single-code key, so callers must test the result before using it.
		int[] popupCodes = codes.length == 1 ? null : new int[codes.length - 1];
		for (int i = 1; i < codes.length; ++i) {
			if (keyboard.isShifted()) {
				popupCodes[i - 1] = LanguagesManager.toUpperCase(codes[i]);
			} else {
				popupCodes[i - 1] = codes[i];
			}
		}
		return popupCodes;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getBackgroundIndex() {
		return backgroundIndex;
	}

	@Override
	public Drawable getHintIcon() {
		if (hintIcon != null) {
			hintIcon.setState(getState());
		}
		return hintIcon;
	}

	public void setHintIcon(Drawable img) {
		this.hintIcon = img;
	}

	@Override
	public Drawable getIcon() {
		// Needs setIcon to have run first; the state is set on each read so the drawable reflects
		// the key's current flags.
		icon.setState(getState());
		return icon;
	}

	public void setIcon(Drawable img) {
		this.icon = img;
	}

	@Override
	public int getLabelColor() {
		// Needs setLabelColor first; green is returned when no entry in the list matches the
		// state.
		return labelColor.getColorForState(getState(), Color.GREEN);
	}

	@Override
	public int getHintColor() {
		return hintColor.getColorForState(getState(), Color.GREEN);
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
		if (!checkable) {
			checkedState = false;
		}
	}

	/**
	 * Also makes the key checkable, which getState requires before it reports the checked state.
	 */
	public void setChecked() {
		checkedState = true;
		checkable = true;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
