/*
 * Builds a keyboard from an XML layout resource and holds its shift state. The constructor parses
 * Keyboard, Row, Key and IncludeRow elements into positioned XmlKey objects. The screen width
 * becomes the keyboard width and the bottom of the last row becomes its height. The keys are then
 * indexed in a 4 × 10 KeyGrid for touch lookup and styled by the current theme. Keys read their
 * size defaults and the shift state back from this object, and setShifted announces changes as a
 * ShiftEvent on the bus.
 */
package com.brivirel.emojikeypad.keyboard.model.keys.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.EditorInfoHelper;
import com.brivirel.emojikeypad.keyboard.model.KeyGrid;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class KeyboardLayout {
	private List<XmlKey> keys = new ArrayList<XmlKey>();
	private XmlKey shiftKey, enterKey, spaceKey;
	private int width, height;
	private int defaultKeyWidth;
	private int keyHeight;
	private KeyGrid grid;
	private int resId;
	private int nextLayoutResId, alternateLayoutResId;
	private boolean previewEnabled;
	private boolean shifted, capsLocked;

	public KeyboardLayout(Context context, int resId) {
		this.resId = resId;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.height = parseRows(context, context.getResources().getXml(resId),
				0);
		// Built only after parsing, because the grid needs the final height and every key's final
		// position.
		this.grid = new KeyGrid(width, height, 4, 10, keys);

		ThemeManager.getCurrentTheme().applyThemeToKeyboard(this);
	}

	/**
	 * Reads rows starting at y and returns the y below the last row, then closes the parser. It
	 * recurses for IncludeRow.
	 */
	private int parseRows(Context context, XmlResourceParser parser, int y) {
		XmlKey key = null;
		boolean inKey = false;
		boolean inRow = false;
		int rowWidth = 0;
		int x = 0, maxRowHeight = 0;
		List<XmlKey> rowKeys = new LinkedList<XmlKey>();
		Resources res = context.getResources();
		// Width of a hidden language key; only a space key parsed later in this same call receives
		// it, since each recursive call starts again at 0.
		int hiddenLanguageKeyWidth = 0;
		boolean customTheme = hasCustomTheme();

		try {
			int event;
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					if ("Row".equals(tag)) {
						inRow = true;
						x = 0;
						rowWidth = 0;
						maxRowHeight = 0;
					} else if ("Key".equals(tag)) {
						inKey = true;
						// Created with the layout's current default width, key height and preview
						// flag, so a Keyboard element must come before the keys for those to be
						// set.
						key = new XmlKey(this, x, y, res, parser);
						// -3 is the language switch key
						if (key.getCode() == -3
								&& LanguagesManager.getEnabledLanguagesCount() >= 2) {
							key.setLocked(customTheme);
						} else {
							if (key.getCode() == -3
									&& LanguagesManager
											.getEnabledLanguagesCount() < 2) {
								// hidden; its width is given to the space key
								hiddenLanguageKeyWidth = key.width;
								key.width = 0;
								// Skips adding the key to the row; its end tag then advances x by
								// the zeroed width, so the following keys close the gap.
								continue;
							} else if (key.getCode() == -1) {
								shiftKey = key;
							} else if (key.getCode() == 10) {
								enterKey = key;
								enterKey.setLocked(customTheme);
							} else if (key.getCode() == 32) {
								spaceKey = key;
								spaceKey.setLocked(customTheme);
								spaceKey.setLabel(LanguagesManager
										.getCurrentLanguage().getSpaceLabel());
								if (hiddenLanguageKeyWidth > 0) {
									key.width += hiddenLanguageKeyWidth;
								}
							} else if (key.getCode() == -6) {
								key.setLocked(customTheme);
								key.setLabel(LanguagesManager
										.getCurrentLanguage().firstLetters);
							} else if (key.getCode() == -4) {
								key.setLocked(customTheme);
							} else if (key.getCode() == -7) {
								key.setLocked(customTheme);
							}
						}

						maxRowHeight = Math.max(maxRowHeight, key.height);
						rowWidth += key.width;

						rowKeys.add(key);
					} else if ("Keyboard".equals(tag)) {
						readKeyboardAttributes(res, parser);
					} else if ("IncludeRow".equals(tag)) {
						// Included rows start at the current y, share this layout's attributes,
						// and append their keys directly to keys; their bottom becomes the new y.
						y = parseRows(
								context,
								context.getResources().getXml(
										readIncludeRowId(res, parser)), y);
					}
				} else if (event == XmlResourceParser.END_TAG) {
					if (inKey) {
						inKey = false;
						x += key.width;
					} else if (inRow) {
						inRow = false;
						y += maxRowHeight;
						// center the row horizontally
						int emptySpace = (width - rowWidth) / 2;
						if (emptySpace > 0) {
							for (int i = 0; i < rowKeys.size(); ++i) {
								rowKeys.get(i).left += emptySpace;
							}
						}
						keys.addAll(rowKeys);
						rowKeys.clear();
					}
				}
			}

		} catch (Exception e) {
			// Parsing stops at the first failure; keys of completed rows are kept, a half-read row
			// is dropped, and the y reached so far is returned.
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return y;
	}

	private void readKeyboardAttributes(Resources res, XmlResourceParser parser) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
				R.styleable.Keyboard);
		float wF = a.getFloat(0, 0);
		// The width is a fraction of the screen: 0.1 on a 1080-pixel screen gives 108.
		defaultKeyWidth = (int) (wF * width);
		keyHeight = res.getDimensionPixelSize(R.dimen.key_height);
		previewEnabled = a.getBoolean(1, true);
		alternateLayoutResId = a.getResourceId(2, -1);
		nextLayoutResId = a.getResourceId(3, -1);
		a.recycle();
	}

	private int readIncludeRowId(Resources res, XmlResourceParser parser) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
				R.styleable.IncludeRow);
		int id = a.getResourceId(0, -1);
		a.recycle();
		return id;
	}

	/**
	 * Requires the layout to contain a key with code 10, because only that key sets enterKey.
	 */
	public void updateEnterKeyLabel(EditorInfo editorInfo) {
		String label = EditorInfoHelper.getEnterKeyLabel(editorInfo);
		enterKey.setLabel(label);
	}

	// special keys are locked on any theme other than 0 and 1
	private boolean hasCustomTheme() {
		return !(ThemeManager.getCurrentTheme().id == 1 || ThemeManager
				.getCurrentTheme().id == 0);
	}

	public XmlKey getSpaceKey() {
		return spaceKey;
	}

	public XmlKey getEnterKey() {
		return enterKey;
	}

	public List<XmlKey> getKeys() {
		return keys;
	}

	public XmlKey getKeyAt(int x, int y) {
		// The cast holds because the grid was built from this layout's XmlKey list.
		return (XmlKey) grid.keyAt(x, y);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDefaultKeyWidth() {
		return defaultKeyWidth;
	}

	public int getKeyHeight() {
		return keyHeight;
	}

	public int getResId() {
		return resId;
	}

	public int getAlternateLayoutResId() {
		return alternateLayoutResId;
	}

	public int getNextLayoutResId() {
		return nextLayoutResId;
	}

	public boolean isPreviewEnabled() {
		return previewEnabled;
	}

	public boolean isShifted() {
		return shifted;
	}

	/**
	 * Posts an event on every call, even when the value is unchanged. Unshifting also clears caps
	 * lock, and the shift key's checkable flag follows the shift state, which clears its checked
	 * state when off.
	 */
	public void setShifted(boolean shifted) {
		this.shifted = shifted;
		BusHelper.post(new ShiftEvent(shifted));
		if (!shifted) {
			setCapsLocked(false);
		}
		if (shiftKey != null) {
			shiftKey.setCheckable(shifted);
		}
	}

	public boolean isCapsLocked() {
		return capsLocked;
	}

	/**
	 * Turning caps lock on marks the shift key checked, so the layout needs a shift key; turning
	 * it off leaves the key as it is until setShifted(false) clears it.
	 */
	public void setCapsLocked(boolean capsLocked) {
		this.capsLocked = capsLocked;
		if (capsLocked) {
			shiftKey.setChecked();
		}
	}
}
