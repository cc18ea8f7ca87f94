/*
 * Describes a theme loaded from data rather than resources: it extends CommonTheme with file-path
 * strings for key and main backgrounds, dark flags, and shape and color-state descriptions that
 * are turned into Android drawables and ColorStateLists through ThemeDrawables when a view or
 * keyboard is themed. An ImportedTheme is built either by the long constructor or by
 * unpackThemeFromGson, and both paths end with updateIconValues, which derives the icon resource
 * ids from isKeyBoardDark and isEmojiDark. applyThemeToKeyboard walks the layout's keys, adding
 * hint icons to the four special codes and giving every key the nine-patch background and shared
 * label colors. The other apply methods set one freshly built drawable as a view's background.
 */
package com.brivirel.emojikeypad.helpers.theming;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.theming.representations.ColorStateRepresentation;
import com.brivirel.emojikeypad.helpers.theming.representations.LayeredShapeRepresentation;
import com.brivirel.emojikeypad.helpers.theming.representations.SimpleShapeRepresentation;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * Gson fills instances by field name, so the field names here, together with the inherited
 * CommonTheme fields, act as the JSON keys.
 */
public class ImportedTheme extends CommonTheme {
    public String previewImage;
    public String previewIcon;
    /**
     * Stored from the constructor or the JSON and returned by getSatelliteVersion. No method in
     * this class reads it otherwise.
     */
    public int satelliteVersion;
    /**
     * Inputs to updateIconValues. Changing either flag after construction has no effect on the
     * icons until that method is called again.
     */
    public boolean isKeyBoardDark;
    public boolean isEmojiDark;
    /**
     * A file name relative to the app's files directory. applyThemeToKeyboard hands it to
     * ThemeDrawables.createNinePatchStateDrawable, which loads it as a cached nine-patch. The
     * constructor parameter is named keyBackgroundPath, but the JSON key is this field's name.
     */
    public String keyBackgroundsPath;
    public String mainBackgroundPath;

    /**
     * Single shapes, each turned into a GradientDrawable by createGradientDrawable for the popup,
     * key preview and suggestion popup backgrounds.
     */
    public SimpleShapeRepresentation popupBackground;
    public SimpleShapeRepresentation previewBackground;
    public SimpleShapeRepresentation suggestionPopupBackground;
    /**
     * Color-state descriptions that createColorStateList turns into checked, pressed and
     * not-selected colors for key labels, key hints and emoji navigation text.
     */
    public ColorStateRepresentation mainLabelColorSelector;
    public ColorStateRepresentation secondaryLabelColorSelector;
    public ColorStateRepresentation emojiViewNavigationControlsTextColorSelector;

    /**
     * Pressed and normal shape pairs that createLayeredShapeDrawable turns into
     * StateListDrawables.
     */
    public LayeredShapeRepresentation emojiViewCategoryBackground;
    public LayeredShapeRepresentation emojiViewTopStripCategoryBackground;
    public LayeredShapeRepresentation popupKeyBackground;
    public ColorStateRepresentation popupKeyLabelColorSelector;

    public ImportedTheme(
            int id,
            boolean isKeyBoardDark,
            boolean isEmojiDark,
            String previewIcon,
            String previewImage,
            int keyboardBackgroundColor,
            int emojiBackgroundColor,
            String keyBackgroundPath,
            SimpleShapeRepresentation popupBackground,
            SimpleShapeRepresentation previewBackground,
            SimpleShapeRepresentation suggestionPopupBackground,
            int previewTextColor,
            ColorStateRepresentation mainLabelColorSelector,
            ColorStateRepresentation secondaryLabelColorSelector,
            int emojiPaletteViewDividerColor,
            int emojiCategoriesDividerColor,
            int emojiViewTextEditControlsTextColor,
            ColorStateRepresentation emojiViewNavigationControlsTextColorSelector,
            int emojiViewCategoriesTextColor,
            int emojiViewTopStripCategoriesTextColor,
            int emojiViewSelectedCategoryBackground,
            LayeredShapeRepresentation emojiViewCategoryBackground,
            LayeredShapeRepresentation emojiViewTopStripCategoryBackground,
            int emojiPressedBackgroundColor,
            int suggestionsBackgroundColor,
            int suggestionsTextColor,
            int adNotifierTextColor,
            int dividerColor,
            LayeredShapeRepresentation popupKeyBackground,
            ColorStateRepresentation popupKeyLabelColorSelector,
            int emojiTextColor,
            int suggestionPopupTextColor,
            String mainBackgroundPath,
            int satelliteVersion) {
        // Passes true for isImported and -1 for both image ids and for all six icon ids. The icon
        // ids are overwritten by updateIconValues below, so only the two image ids keep the -1.
        super(true, id, -1, -1, keyboardBackgroundColor, emojiBackgroundColor, -1, -1, -1, -1, -1, previewTextColor, emojiPaletteViewDividerColor, emojiCategoriesDividerColor, emojiViewTextEditControlsTextColor, emojiViewCategoriesTextColor, emojiViewTopStripCategoriesTextColor, emojiViewSelectedCategoryBackground, emojiPressedBackgroundColor, suggestionsBackgroundColor, suggestionsTextColor, adNotifierTextColor, dividerColor, emojiTextColor, suggestionPopupTextColor, -1);
        this.isKeyBoardDark = isKeyBoardDark;
        this.isEmojiDark = isEmojiDark;
        this.previewIcon = previewIcon;
        this.previewImage = previewImage;
        this.keyBackgroundsPath = keyBackgroundPath;
        this.popupBackground = popupBackground;
        this.previewBackground = previewBackground;
        this.suggestionPopupBackground = suggestionPopupBackground;
        this.mainLabelColorSelector = mainLabelColorSelector;
        this.secondaryLabelColorSelector = secondaryLabelColorSelector;
        this.emojiViewNavigationControlsTextColorSelector = emojiViewNavigationControlsTextColorSelector;
        this.emojiViewCategoryBackground = emojiViewCategoryBackground;
        this.emojiViewTopStripCategoryBackground = emojiViewTopStripCategoryBackground;
        this.popupKeyBackground = popupKeyBackground;
        this.popupKeyLabelColorSelector = popupKeyLabelColorSelector;
        this.mainBackgroundPath = mainBackgroundPath;
        this.satelliteVersion = satelliteVersion;
        // Must run after isKeyBoardDark and isEmojiDark are assigned above. Called any earlier, it
        // would read both flags as false and pick the light icons.
        updateIconValues();
    }

    /**
     * Returns null when the JSON is malformed or when Gson yields null, so callers must check the
     * result before use.
     */
    public static ImportedTheme unpackThemeFromGson(String jsonString) {
        ImportedTheme theme = null;
        Gson gson = new Gson();
        try {
            theme = gson.fromJson(jsonString, ImportedTheme.class);
            if (theme != null) {
                // Gson sets fields directly from the JSON, so the icon ids hold whatever the JSON
                // gave, or 0. This call replaces them with the ids derived from the dark flags.
                theme.updateIconValues();
            }
        } catch (JsonSyntaxException e) {
            // A JsonSyntaxException is turned into a null result instead of being rethrown.
            theme = null;
        }
        return theme;
    }

    /**
     * Sets the keyboard and emoji icons to the dark or light presets, depending on
     * isKeyBoardDark and isEmojiDark.
     */
    public void updateIconValues() {
        // With isKeyBoardDark true and isEmojiDark false, the keyboard gets ic_dark_backspace
        // while the emoji panel gets ic_light_backspace, because the two flags are checked
        // independently.
        if (isKeyBoardDark) {
            shiftIcon = R.drawable.ic_dark_shift;
            backspaceIconOnKeyboard = R.drawable.ic_dark_backspace;
            globeIcon = R.drawable.ic_dark_globe;
            emojiIcon = R.drawable.ic_dark_emoji;
            microIcon = R.drawable.ic_dark_micro;
        } else {
            shiftIcon = R.drawable.ic_light_shift;
            backspaceIconOnKeyboard = R.drawable.ic_light_backspace;
            globeIcon = R.drawable.ic_light_globe;
            emojiIcon = R.drawable.ic_light_emoji;
            microIcon = R.drawable.ic_light_micro;
        }

        // Only the emoji-panel backspace depends on this flag; no other icon does.
        if (isEmojiDark) {
            backspaceIconOnEmoji = R.drawable.ic_dark_backspace;
        } else {
            backspaceIconOnEmoji = R.drawable.ic_light_backspace;
        }
    }

    public String getMainBackgroundPath() {
        return mainBackgroundPath;
    }

    public int getSatelliteVersion() {
        return satelliteVersion;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public boolean isKeyBoardDark() {
        return isKeyBoardDark;
    }

    @Override
    public ColorStateList getEmojiViewNavigationControlsTextColorList() {
        // Each call builds a new ColorStateList from the selector.
        return ThemeDrawables.createColorStateList(emojiViewNavigationControlsTextColorSelector);
    }

    @Override
    public Drawable getPopupKeyBackgroundDrawable() {
        // Each call builds a new StateListDrawable, so every popup key gets its own drawable
        // instance.
        return ThemeDrawables.createLayeredShapeDrawable(popupKeyBackground);
    }

    @Override
    public ColorStateList getPopupKeyLabelColorList() {
        return ThemeDrawables.createColorStateList(popupKeyLabelColorSelector);
    }

    @Override
    public void applyThemeToKeyboard(KeyboardLayout keyboard) {
        // Icons are resolved through the application context's Resources, so no view or activity
        // context is needed.
        Resources res = App.getAppContext().getResources();
        List<XmlKey> keysList = keyboard.getKeys();
        // Both color lists are built once before the loop, and the same two instances are given to
        // every key.
        ColorStateList labelColors = ThemeDrawables.createColorStateList(mainLabelColorSelector);
        ColorStateList hintColors = ThemeDrawables.createColorStateList(secondaryLabelColorSelector);
        for (XmlKey key : keysList) {
            // -1 shift, -2 backspace, -3 globe, -4 emoji
            int iconResId;
            if (key.getCode() == -1) {
                iconResId = shiftIcon;
            } else if (key.getCode() == -2) {
                iconResId = backspaceIconOnKeyboard;
            } else if (key.getCode() == -3) {
                iconResId = globeIcon;
            } else if (key.getCode() == -4) {
                iconResId = emojiIcon;
            } else {
                // -1 marks keys without a special icon. For those keys setHintIcon is not called,
                // so any hint icon they already had stays in place.
                iconResId = -1;
            }

            if (iconResId != -1) {
                Drawable hintIcon = res.getDrawable(iconResId);
                if (hintIcon != null) {
                    // A drawable has empty bounds until they are set, so without this line the
                    // hint icon would be drawn at zero size. Here it takes its intrinsic width and
                    // height.
                    hintIcon.setBounds(0, 0, hintIcon.getIntrinsicWidth(), hintIcon.getIntrinsicHeight());
                    key.setHintIcon(hintIcon);
                }
            }

            // Each key gets its own StateListDrawable: the pressed state shows the nine-patch
            // loaded from keyBackgroundsPath, and the not-selected state shows a transparent
            // rectangle.
            key.setIcon(ThemeDrawables.createNinePatchStateDrawable(keyBackgroundsPath));
            key.setLabelColor(labelColors);
            key.setHintColor(hintColors);
        }
    }

    @Override
    public void applyPopupBackground(View popupView) {
        // Builds a new GradientDrawable on every call, from popupBackground's color, corner radius
        // and stroke converted from dp.
        popupView.setBackground(ThemeDrawables.createGradientDrawable(popupBackground));
    }

    @Override
    public void applyPreviewBackground(View previewView) {
        previewView.setBackground(ThemeDrawables.createGradientDrawable(previewBackground));
    }

    @Override
    public void applySuggestionPopupBackground(View suggestionView) {
        // The same conversion as applyPopupBackground, but from suggestionPopupBackground.
        suggestionView.setBackground(ThemeDrawables.createGradientDrawable(suggestionPopupBackground));
    }

    @Override
    public void applyEmojiViewTopStripCategoryBackground(View categoryView) {
        // Pressed and normal shapes come from emojiViewTopStripCategoryBackground, giving each
        // category view a new state list.
        categoryView.setBackground(ThemeDrawables.createLayeredShapeDrawable(emojiViewTopStripCategoryBackground));
    }

    @Override
    public void applyEmojiViewCategoryBackground(View categoryView) {
        // Same as the top strip, but using emojiViewCategoryBackground for categories in the body
        // strip.
        categoryView.setBackground(ThemeDrawables.createLayeredShapeDrawable(emojiViewCategoryBackground));
    }
}
