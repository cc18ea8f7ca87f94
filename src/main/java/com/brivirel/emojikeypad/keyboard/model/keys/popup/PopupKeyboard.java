/*
 * Lays out popup keys for a layout key from that key's popup codes, using key sizes from dimension
 * resources and the current theme's popup background and label colors. Positions are relative to
 * the popup's own top-left corner, and moveFirstKeyTo can afterwards change which code sits where.
 */
package com.brivirel.emojikeypad.keyboard.model.keys.popup;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopupKeyboard {
	private List<PopupKey> keys = new ArrayList<PopupKey>();
	private XmlKey parentKey;
	private int totalWidth, totalHeight;
	private int keyWidth, keyHeight;
	private static final int KEY_GAP = DeviceUtils.dpToPx(5);
	private ColorStateList labelColor;
	private Drawable background;

	public PopupKeyboard(XmlKey parentKey) {
		this.parentKey = parentKey;

		Resources res = App.getAppContext().getResources();
		keyWidth = res.getDimensionPixelSize(R.dimen.popup_keyboard_key_width);
		keyHeight = res
				.getDimensionPixelSize(R.dimen.popup_keyboard_key_height);
		background = ThemeManager.getCurrentTheme()
				.getPopupKeyBackgroundDrawable();
		labelColor = ThemeManager.getCurrentTheme().getPopupKeyLabelColorList();

		layoutKeys();
	}

	private void layoutKeys() {
		// The parent key must have at least two codes; a single-code key yields null here.
		int[] codes = parentKey.getPopupCodes();
		int rowCount, columnCount;

		// More than six codes go into two rows: 7 codes give 4 columns and 2 rows, while 5 codes
		// give one row of 5.
		if (codes.length > 6) {
			columnCount = (int) Math.ceil((float) codes.length / 2);
		} else {
			columnCount = codes.length;
		}
		rowCount = (int) Math.ceil((double) codes.length / (double) columnCount);

		totalWidth = keyWidth * columnCount;
		// Gaps only separate rows: with 60-pixel keys, a 10-pixel gap and 2 rows the height is
		// 130; within a row the keys touch.
		totalHeight = rowCount * (keyHeight + KEY_GAP) - KEY_GAP;

		// keys are laid out from the bottom row upwards
		int left = 0;
		int top = totalHeight - keyHeight;

		PopupKey key;
		for (int i = 0, len = codes.length; i < len; ++i) {
			int code = codes[i];

			key = new PopupKey(code, left, top,
					keyWidth, keyHeight, background, labelColor);
			keys.add(key);

			if (i % columnCount == columnCount - 1) {
				left = 0;
				top -= keyHeight + KEY_GAP;
			} else {
				left += keyWidth;
			}
		}
	}

	/**
	 * Swaps list positions and places, so the two keys trade columns and rows.
	 */
	public void moveFirstKeyTo(int index) {
		// Example with keys at lefts 0, w and 2w: moveFirstKeyTo(2) puts the first code at 2w and
		// at list index 2, so list order still follows position order.
		if (index != 0) {
			Collections.swap(keys, 0, index);
			int tmp = keys.get(0).left;
			keys.get(0).left = keys.get(index).left;
			keys.get(index).left = tmp;
			tmp = keys.get(0).top;
			keys.get(0).top = keys.get(index).top;
			keys.get(index).top = tmp;
		}
	}

	public List<PopupKey> getKeys() {
		return keys;
	}

	public int getTotalWidth() {
		return totalWidth;
	}

	public int getTotalHeight() {
		return totalHeight;
	}

	public int getKeyWidth() {
		return keyWidth;
	}

	public int getKeyHeight() {
		return keyHeight;
	}

	public int getGap() {
		return KEY_GAP;
	}
}
