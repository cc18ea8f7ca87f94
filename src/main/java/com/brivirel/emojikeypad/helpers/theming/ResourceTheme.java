/*
 * Holds one keyboard theme as a mix of ARGB colors and Android resource ids, and turns the ids
 * into drawables and color lists on demand through the application context's Resources. Getters
 * resolve one id per call, while applyThemeToKeyboard walks every key of a layout and sets its
 * background, label and hint colors, plus an icon for four special key codes. The apply*Background
 * methods write a stored drawable id straight onto a view the caller passes in. Nothing is cached,
 * so each call loads resources afresh.
 */
package com.brivirel.emojikeypad.helpers.theming;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;

import java.util.List;

public class ResourceTheme extends CommonTheme {

	/**
	 * Color state list resource ids, not ARGB values; applyThemeToKeyboard resolves them with
	 * getColorStateList.
	 */
	public int keyLabelColor;
	public int keyLabelSecondaryColor;

	/**
	 * Color state list resource id, resolved each time getEmojiViewNavigationControlsTextColorList
	 * runs.
	 */
	public int emojiNavigationTextColor;

	/**
	 * Drawable resource ids set as view backgrounds by the two emoji category apply methods.
	 */
	public int emojiCategoryBackground;
	public int emojiTopStripCategoryBackground;

	/**
	 * Indexed by XmlKey.getBackgroundIndex() in applyThemeToKeyboard. Every theme shown supplies
	 * exactly four entries, so that value must stay within 0..3.
	 */
	public int[] keyBackgrounds;

	/**
	 * Drawable resource ids: the first is loaded by getPopupKeyBackgroundDrawable, the other three
	 * are set on views by the matching apply methods.
	 */
	public int popupKeyBackground;
	public int previewBackground;
	public int popupBackground;
	public int suggestionPopupBackground;

	/**
	 * Color state list resource id for getPopupKeyLabelColorList.
	 */
	public int popupKeyLabelColor;

	/**
	 * The arguments form one long positional list of ints mixing ARGB colors and resource ids, so
	 * a swapped pair still compiles and only shows up at run time as a wrong color or a failed
	 * resource lookup.
	 */
	public ResourceTheme(int id, int previewImageResId, int sampleImageResId, int keyboardBackgroundColor, int emojiBackgroundColor,
			int[] keyBackgrounds, int popupBackground, int previewBackground, int suggestionPopupBackground, int previewTextColor,
			int shiftIcon, int backspaceIconOnKeyboard, int backspaceIconOnEmoji, int globeIcon, int emojiIcon, int keyLabelColor,
			int keyLabelSecondaryColor, int emojiPaletteViewDividerColor, int emojiCategoriesDividerColor,
			int emojiViewTextEditControlsTextColor, int emojiNavigationTextColor, int emojiViewCategoriesTextColor,
			int emojiViewTopStripCategoriesTextColor, int emojiViewSelectedCategoryColor, int emojiCategoryBackground,
			int emojiTopStripCategoryBackground, int emojiPressedBackgroundColor, int suggestionsBackgroundColor,
			int suggestionsTextColor, int adNotifierTextColor, int dividerColor, int popupKeyBackground, int popupKeyLabelColor,
			int emojiTextColor, int suggestionPopupTextColor, int microIcon) {
		// Resource-backed themes are always flagged as not imported.
		this.isImported = false;

		this.id = id;
		this.previewImageResId = previewImageResId;
		this.sampleImageResId = sampleImageResId;
		this.keyboardBackgroundColor = keyboardBackgroundColor;
		this.emojiBackgroundColor = emojiBackgroundColor;

		this.keyBackgrounds = keyBackgrounds;
		this.popupBackground = popupBackground;
		this.previewBackground = previewBackground;
		this.suggestionPopupBackground = suggestionPopupBackground;
		this.previewTextColor = previewTextColor;

		this.shiftIcon = shiftIcon;
		this.backspaceIconOnKeyboard = backspaceIconOnKeyboard;
		this.backspaceIconOnEmoji = backspaceIconOnEmoji;
		this.globeIcon = globeIcon;
		this.emojiIcon = emojiIcon;
		this.keyLabelColor = keyLabelColor;
		this.keyLabelSecondaryColor = keyLabelSecondaryColor;

		this.emojiPaletteViewDividerColor = emojiPaletteViewDividerColor;
		this.emojiCategoriesDividerColor = emojiCategoriesDividerColor;

		this.emojiViewTextEditControlsTextColor = emojiViewTextEditControlsTextColor;
		this.emojiNavigationTextColor = emojiNavigationTextColor;
		this.emojiViewCategoriesTextColor = emojiViewCategoriesTextColor;
		this.emojiViewTopStripCategoriesTextColor = emojiViewTopStripCategoriesTextColor;
		this.emojiViewSelectedCategoryBackground = emojiViewSelectedCategoryColor;
		this.emojiCategoryBackground = emojiCategoryBackground;
		this.emojiTopStripCategoryBackground = emojiTopStripCategoryBackground;
		this.emojiPressedBackgroundColor = emojiPressedBackgroundColor;

		this.suggestionsBackgroundColor = suggestionsBackgroundColor;
		this.suggestionsTextColor = suggestionsTextColor;
		this.adNotifierTextColor = adNotifierTextColor;
		this.dividerColor = dividerColor;

		this.popupKeyBackground = popupKeyBackground;
		this.popupKeyLabelColor = popupKeyLabelColor;
		this.emojiTextColor = emojiTextColor;
		this.suggestionPopupTextColor = suggestionPopupTextColor;
		this.microIcon = microIcon;
	}

	@Override
	public ColorStateList getEmojiViewNavigationControlsTextColorList() {
		// Resources are fetched from the application context on every call.
		Resources res = App.getAppContext().getResources();
		return res.getColorStateList(emojiNavigationTextColor);
	}

	@Override
	public Drawable getPopupKeyBackgroundDrawable() {
		return App.getAppContext().getResources().getDrawable(popupKeyBackground);
	}

	@Override
	public ColorStateList getPopupKeyLabelColorList() {
		Resources res = App.getAppContext().getResources();
		return res.getColorStateList(popupKeyLabelColor);
	}

	@Override
	public void applyThemeToKeyboard(KeyboardLayout layout) {
		Resources res = App.getAppContext().getResources();
		List<XmlKey> keys = layout.getKeys();
		// Both color lists are resolved once and shared by every key in the layout.
		ColorStateList keyLabels = res.getColorStateList(this.keyLabelColor);
		ColorStateList hintLabels = res.getColorStateList(this.keyLabelSecondaryColor);
		for (XmlKey key : keys) {
			// -1 means no special key; keys with any other code keep whatever hint icon they
			// already had.
			int hintResId = -1;
			// Codes -1 to -4 are the only keys that receive a theme icon, e.g. code -2 takes
			// backspaceIconOnKeyboard.
			if (key.getCode() == -1) {	// shift key
				hintResId = this.shiftIcon;
			}
			else if (key.getCode() == -2) {	// backspace key
				hintResId = this.backspaceIconOnKeyboard;
			}
			else if (key.getCode() == -3) {	// globe key
				hintResId = this.globeIcon;
			}
			else if (key.getCode() == -4) {	// emoji key
				hintResId = this.emojiIcon;
			}
			if (hintResId != -1) {
				Drawable hintIcon = res.getDrawable(hintResId);
				// A Drawable loaded from resources starts with empty bounds; this sizes it to its
				// intrinsic width and height so it has an area to draw in.
				hintIcon.setBounds(0, 0, hintIcon.getIntrinsicWidth(), hintIcon.getIntrinsicHeight());
				key.setHintIcon(hintIcon);
			}
			key.setIcon(res.getDrawable(this.keyBackgrounds[key.getBackgroundIndex()]));
			key.setLabelColor(keyLabels);
			key.setHintColor(hintLabels);
		}
	}

	@Override
	public void applyPopupBackground(View keysPopupContainer) {
		// Takes a drawable resource id, so popupBackground must name a drawable, not an ARGB
		// color.
		keysPopupContainer.setBackgroundResource(this.popupBackground);
	}

	@Override
	public void applyPreviewBackground(View previewContainer) {
		previewContainer.setBackgroundResource(this.previewBackground);
	}

	@Override
	public void applySuggestionPopupBackground(View suggestionView) {
		suggestionView.setBackgroundResource(this.suggestionPopupBackground);
	}

	@Override
	public void applyEmojiViewTopStripCategoryBackground(View topStripCategory) {
		topStripCategory.setBackgroundResource(this.emojiTopStripCategoryBackground);
	}

	@Override
	public void applyEmojiViewCategoryBackground(View buttonCategory) {
		buttonCategory.setBackgroundResource(this.emojiCategoryBackground);
	}

}
