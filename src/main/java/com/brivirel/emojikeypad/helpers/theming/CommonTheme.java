/*
 * Holds everything a keyboard theme defines: an id, an imported flag, preview and sample image
 * resource ids, drawable resource ids for the special key icons, and a set of plain int colors for
 * keyboard, emoji panel, suggestion strip and dividers. It also declares the operations a concrete
 * theme must supply to turn that data into key icons, view backgrounds, drawables and color lists.
 * Every field is public and also has a matching getter and setter, and the long constructor can
 * set all of them at once. ImportedTheme extends this class and fills several of these fields with
 * -1 or with values derived from its dark flags, so a field's content depends on which constructor
 * or loader built the object.
 */
package com.brivirel.emojikeypad.helpers.theming;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;

/**
 * The most abstract theme representation.
 *
 * @see ImportedTheme
 */
public abstract class CommonTheme {
    /**
     * Theme identifier. ImportedTheme takes it from its constructor argument or from the JSON it
     * is parsed from, and nothing in these classes checks it for uniqueness.
     */
    public int id;
    /**
     * Resource ids of the theme's preview and sample images. The ImportedTheme constructor sets
     * both to -1, because an imported theme carries its preview as the previewImage and
     * previewIcon strings instead.
     */
    public int previewImageResId;
    public int sampleImageResId;

    /**
     * Background colors for the letter keyboard and the emoji panel. The ImportedTheme constructor
     * forwards both unchanged to the long constructor below.
     */
    public int keyboardBackgroundColor;
    public int emojiBackgroundColor;

    /**
     * Icon fields hold drawable resource ids, not colors. ImportedTheme assigns R.drawable values
     * to them in updateIconValues, and its applyThemeToKeyboard passes shiftIcon,
     * backspaceIconOnKeyboard, globeIcon and emojiIcon to Resources.getDrawable for keys with
     * codes -1 to -4.
     */
    public int shiftIcon;
    public int backspaceIconOnKeyboard;
    /**
     * Kept apart from backspaceIconOnKeyboard so that the emoji panel can use the opposite light
     * or dark variant. ImportedTheme picks this one from isEmojiDark rather than from
     * isKeyBoardDark.
     */
    public int backspaceIconOnEmoji;
    public int globeIcon;
    public int emojiIcon;
    /**
     * Set by updateIconValues together with the other keyboard icons. It is the last argument of
     * the long constructor, not the one after emojiIcon.
     */
    public int microIcon;

    /**
     * Plain single colors for text, dividers and backgrounds. Unlike the selector fields of
     * ImportedTheme, they carry no pressed or checked state.
     */
    public int previewTextColor;
    public int emojiPaletteViewDividerColor;
    public int emojiCategoriesDividerColor ;
    public int emojiViewTextEditControlsTextColor;
    public int emojiViewCategoriesTextColor;
    public int emojiViewTopStripCategoriesTextColor;
    public int emojiViewSelectedCategoryBackground;
    public int emojiPressedBackgroundColor;
    public int suggestionsBackgroundColor;
    public int suggestionsTextColor;
    public int adNotifierTextColor;
    public int dividerColor;

    public int emojiTextColor;
    public int suggestionPopupTextColor;

    /**
     * ImportedTheme's constructor passes true here. unpackThemeFromGson re-derives only the icon
     * fields, so on a JSON-built theme this flag holds whatever the JSON supplied.
     */
    public boolean isImported;

    public boolean isImported() {
        return isImported;
    }

    public void setImported(boolean imported) {
        // A plain setter: no other field changes with this flag.
        isImported = imported;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        // Only this field changes. The id is not validated, so a duplicate or negative id is
        // stored as given.
        this.id = id;
    }

    public int getPreviewImageResId() {
        return previewImageResId;
    }

    /**
     * ImportedTheme's constructor has already stored -1 here. A value set later replaces that -1,
     * and updateIconValues does not touch it.
     */
    public void setPreviewImageResId(int previewImageResId) {
        this.previewImageResId = previewImageResId;
    }

    public int getSampleImageResId() {
        return sampleImageResId;
    }

    public void setSampleImageResId(int sampleImageResId) {
        this.sampleImageResId = sampleImageResId;
    }

    public int getKeyboardBackgroundColor() {
        return keyboardBackgroundColor;
    }

    public void setKeyboardBackgroundColor(int keyboardBackgroundColor) {
        this.keyboardBackgroundColor = keyboardBackgroundColor;
    }

    public int getEmojiBackgroundColor() {
        return emojiBackgroundColor;
    }

    public void setEmojiBackgroundColor(int emojiBackgroundColor) {
        this.emojiBackgroundColor = emojiBackgroundColor;
    }

    public int getShiftIcon() {
        return shiftIcon;
    }

    /**
     * On an ImportedTheme, updateIconValues overwrites this field and the other icon ids. A value
     * set here therefore lasts only until that method runs again, for example when
     * unpackThemeFromGson or the constructor calls it.
     */
    public void setShiftIcon(int shiftIcon) {
        this.shiftIcon = shiftIcon;
    }

    public int getBackspaceIconOnKeyboard() {
        return backspaceIconOnKeyboard;
    }

    public void setBackspaceIconOnKeyboard(int backspaceIconOnKeyboard) {
        this.backspaceIconOnKeyboard = backspaceIconOnKeyboard;
    }

    public int getBackspaceIconOnEmoji() {
        return backspaceIconOnEmoji;
    }

    /**
     * Chosen from isEmojiDark by ImportedTheme.updateIconValues, so a later call to that method
     * replaces the value set here.
     */
    public void setBackspaceIconOnEmoji(int backspaceIconOnEmoji) {
        this.backspaceIconOnEmoji = backspaceIconOnEmoji;
    }

    public int getGlobeIcon() {
        return globeIcon;
    }

    public void setGlobeIcon(int globeIcon) {
        this.globeIcon = globeIcon;
    }

    public int getEmojiIcon() {
        return emojiIcon;
    }

    public void setEmojiIcon(int emojiIcon) {
        this.emojiIcon = emojiIcon;
    }

    public int getPreviewTextColor() {
        return previewTextColor;
    }

    public void setPreviewTextColor(int previewTextColor) {
        this.previewTextColor = previewTextColor;
    }

    public int getEmojiPaletteViewDividerColor() {
        return emojiPaletteViewDividerColor;
    }

    public void setEmojiPaletteViewDividerColor(int emojiPaletteViewDividerColor) {
        this.emojiPaletteViewDividerColor = emojiPaletteViewDividerColor;
    }

    public int getEmojiCategoriesDividerColor() {
        return emojiCategoriesDividerColor;
    }

    public void setEmojiCategoriesDividerColor(int emojiCategoriesDividerColor) {
        this.emojiCategoriesDividerColor = emojiCategoriesDividerColor;
    }

    public int getEmojiViewTextEditControlsTextColor() {
        return emojiViewTextEditControlsTextColor;
    }

    public void setEmojiViewTextEditControlsTextColor(int emojiViewTextEditControlsTextColor) {
        this.emojiViewTextEditControlsTextColor = emojiViewTextEditControlsTextColor;
    }

    public int getEmojiViewCategoriesTextColor() {
        return emojiViewCategoriesTextColor;
    }

    public void setEmojiViewCategoriesTextColor(int emojiViewCategoriesTextColor) {
        this.emojiViewCategoriesTextColor = emojiViewCategoriesTextColor;
    }

    public int getEmojiViewTopStripCategoriesTextColor() {
        return emojiViewTopStripCategoriesTextColor;
    }

    public void setEmojiViewTopStripCategoriesTextColor(int emojiViewTopStripCategoriesTextColor) {
        this.emojiViewTopStripCategoriesTextColor = emojiViewTopStripCategoriesTextColor;
    }

    public int getEmojiViewSelectedCategoryBackground() {
        return emojiViewSelectedCategoryBackground;
    }

    public void setEmojiViewSelectedCategoryBackground(int emojiViewSelectedCategoryBackground) {
        this.emojiViewSelectedCategoryBackground = emojiViewSelectedCategoryBackground;
    }

    public int getEmojiPressedBackgroundColor() {
        return emojiPressedBackgroundColor;
    }

    public void setEmojiPressedBackgroundColor(int emojiPressedBackgroundColor) {
        this.emojiPressedBackgroundColor = emojiPressedBackgroundColor;
    }

    public int getSuggestionsBackgroundColor() {
        return suggestionsBackgroundColor;
    }

    public void setSuggestionsBackgroundColor(int suggestionsBackgroundColor) {
        this.suggestionsBackgroundColor = suggestionsBackgroundColor;
    }

    public int getSuggestionsTextColor() {
        return suggestionsTextColor;
    }

    public void setSuggestionsTextColor(int suggestionsTextColor) {
        this.suggestionsTextColor = suggestionsTextColor;
    }

    public int getAdNotifierTextColor() {
        return adNotifierTextColor;
    }

    public void setAdNotifierTextColor(int adNotifierTextColor) {
        this.adNotifierTextColor = adNotifierTextColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * This general divider color is stored separately from the two emoji divider colors above.
     * Setting one leaves the others unchanged.
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getEmojiTextColor() {
        return emojiTextColor;
    }

    public void setEmojiTextColor(int emojiTextColor) {
        this.emojiTextColor = emojiTextColor;
    }

    public int getSuggestionPopupTextColor() {
        return suggestionPopupTextColor;
    }

    public void setSuggestionPopupTextColor(int suggestionPopupTextColor) {
        this.suggestionPopupTextColor = suggestionPopupTextColor;
    }

    public int getMicroIcon() {
        return microIcon;
    }

    /**
     * Replaced by ImportedTheme.updateIconValues in the same way as the shift, globe and emoji
     * icons.
     */
    public void setMicroIcon(int microIcon) {
        this.microIcon = microIcon;
    }

    /**
     * Leaves every int field at 0 and isImported false. A 0 icon id is not the -1 value that
     * applyThemeToKeyboard treats as no icon, so callers using this constructor must set the
     * fields through the setters.
     */
    public CommonTheme() {
    }

    /**
     * The parameter order differs from the field order: isImported comes first and microIcon last.
     * Because almost every parameter is an int, swapping two arguments still compiles and silently
     * assigns a color to the wrong slot, as the long positional super call in ImportedTheme shows.
     */
    public CommonTheme(boolean isImported, int id, int previewImageResId, int sampleImageResId, int keyboardBackgroundColor, int emojiBackgroundColor, int shiftIcon, int backspaceIconOnKeyboard, int backspaceIconOnEmoji, int globeIcon, int emojiIcon, int previewTextColor, int emojiPaletteViewDividerColor, int emojiCategoriesDividerColor, int emojiViewTextEditControlsTextColor, int emojiViewCategoriesTextColor, int emojiViewTopStripCategoriesTextColor, int emojiViewSelectedCategoryBackground, int emojiPressedBackgroundColor, int suggestionsBackgroundColor, int suggestionsTextColor, int adNotifierTextColor, int dividerColor, int emojiTextColor, int suggestionPopupTextColor, int microIcon) {
        // Each parameter is assigned to the field of the same name, one to one. Adding a field
        // therefore means extending this list, the parameter list and ImportedTheme's super call
        // together.
        this.isImported = isImported;
        this.id = id;
        this.previewImageResId = previewImageResId;
        this.sampleImageResId = sampleImageResId;
        this.keyboardBackgroundColor = keyboardBackgroundColor;
        this.emojiBackgroundColor = emojiBackgroundColor;
        this.shiftIcon = shiftIcon;
        this.backspaceIconOnKeyboard = backspaceIconOnKeyboard;
        this.backspaceIconOnEmoji = backspaceIconOnEmoji;
        this.globeIcon = globeIcon;
        this.emojiIcon = emojiIcon;
        this.previewTextColor = previewTextColor;
        this.emojiPaletteViewDividerColor = emojiPaletteViewDividerColor;
        this.emojiCategoriesDividerColor = emojiCategoriesDividerColor;
        this.emojiViewTextEditControlsTextColor = emojiViewTextEditControlsTextColor;
        this.emojiViewCategoriesTextColor = emojiViewCategoriesTextColor;
        this.emojiViewTopStripCategoriesTextColor = emojiViewTopStripCategoriesTextColor;
        this.emojiViewSelectedCategoryBackground = emojiViewSelectedCategoryBackground;
        this.emojiPressedBackgroundColor = emojiPressedBackgroundColor;
        this.suggestionsBackgroundColor = suggestionsBackgroundColor;
        this.suggestionsTextColor = suggestionsTextColor;
        this.adNotifierTextColor = adNotifierTextColor;
        this.dividerColor = dividerColor;
        this.emojiTextColor = emojiTextColor;
        this.suggestionPopupTextColor = suggestionPopupTextColor;
        // microIcon is assigned last, matching its position at the end of the parameter list.
        this.microIcon = microIcon;
    }

    /**
     * Use this method to apply current theme to a keyboard layout.
     */
    public abstract void applyThemeToKeyboard(KeyboardLayout keyboard);

    /**
     * Use this method to apply current theme to key preview screen representation.
     */
    public abstract void applyPreviewBackground(View previewView);

    /**
     * Use this method to apply current theme to key popups.
     */
    public abstract void applyPopupBackground(View popupView);

    /**
     * Use this method to apply current theme to suggestion highlight popup
     */
    public abstract void applySuggestionPopupBackground(View suggestionView);

    /**
     * Use this method to apply current theme to emoji category in top strip category bar.
     */
    public abstract void applyEmojiViewTopStripCategoryBackground(View categoryView);

    /**
     * Use this method to apply current theme to emoji category in body strip category bar.
     */
    public abstract void applyEmojiViewCategoryBackground(View categoryView);

    /**
     * Use this method to apply emoji page navigation string colors.
     */
    public abstract ColorStateList getEmojiViewNavigationControlsTextColorList();

    /**
     * Use this to apply corresponding drawable to a popup key.
     */
    public abstract Drawable getPopupKeyBackgroundDrawable();

    /**
     * Use this method to apply key popups' label color
     */
    public abstract ColorStateList getPopupKeyLabelColorList();
}
