package com.brivirel.emojikeypad.keyboard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.model.keys.popup.PopupKey;
import com.brivirel.emojikeypad.keyboard.model.keys.popup.PopupKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The keyboard layouts' rules: every language's main layout parses into the keys the keyboard
 * needs, each key's background index fits the theme's four, rows fit the screen, and -7 leads to
 * the symbols and number layouts, from which -6 leads back.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutsTest {

    @Test
    public void everyLanguageLayoutHasItsKeysAndSwitchesToSymbolsAndBack() {
        Context context = App.getAppContext();
        // With a single language the globe key (-3) is dropped from the layout.
        LanguagesManager.enableLanguage(Language.en);
        LanguagesManager.enableLanguage(Language.ru);

        for (Language language : Language.values()) {
            KeyboardLayout main = new KeyboardLayout(context, language.mainKeyboardXml);
            Set<Integer> codes = checkKeys(language + " main", main);
            assertTrue(language + " main codes " + codes,
                    codes.containsAll(Arrays.asList(-1, -2, -3, -4, -7, 10, 32)));
            boolean popups = false;
            for (XmlKey key : main.getKeys()) {
                popups |= key.getPopupCodes() != null;
                if (key.getCode() == -2) {
                    assertTrue(language + " delete repeats", key.isRepeatable());
                }
            }
            assertTrue(language + " has long-press extras", popups);

            // -7 (and a non-text field) loads the next layout: the symbols.
            KeyboardLayout symbols = new KeyboardLayout(context, main.getNextLayoutResId());
            Set<Integer> symbolCodes = checkKeys(language + " symbols", symbols);
            assertTrue(language + " symbols " + symbolCodes,
                    symbolCodes.containsAll(Arrays.asList(-6, -7, -2, 10, 32, (int) '1', (int) '?')));
            // -6 goes back to the language's letters; its label is the current language's.
            assertEquals(language + " symbols -6", language.mainKeyboardXml, symbols.getAlternateLayoutResId());
            for (XmlKey key : symbols.getKeys()) {
                if (key.getCode() == -6) {
                    assertEquals(LanguagesManager.getCurrentLanguage().firstLetters, key.getLabel());
                }
            }

            // The symbols' -7 leads to the number and phone pad, which leads back the same ways.
            KeyboardLayout numbers = new KeyboardLayout(context, symbols.getNextLayoutResId());
            Set<Integer> numberCodes = checkKeys(language + " numbers", numbers);
            assertTrue(language + " numbers " + numberCodes, numberCodes.containsAll(Arrays.asList(
                    (int) '0', (int) '9', (int) '.', -2, -6, -7, 10)));
            // KeyboardView keeps the height of the layout it first shows: every layout has as many rows.
            assertEquals(language + " numbers height", main.getHeight(), numbers.getHeight());
            assertEquals(language.mainKeyboardXml, numbers.getAlternateLayoutResId());
            assertEquals(main.getNextLayoutResId(), numbers.getNextLayoutResId());
        }
    }

    @Test
    public void hexCodesAfterCommaAndSpaceOpenATwoRowPopupWithEveryKeyInItsOwnPlace() {
        Context context = App.getAppContext();
        XmlResourceParser attrs = (XmlResourceParser) Robolectric.buildAttributeSet()
                .addAttribute(R.attr.codes, "97, #e0, #e1, #e2, #e3, #e4, #e5, #e6").build();
        XmlKey key = new XmlKey(new KeyboardLayout(context, R.xml.en_main), 0, 0, context.getResources(), attrs);
        assertEquals(0xe6, key.getPopupCodes()[6]);
        // Seven codes in two rows of four; choosing one in the upper row leaves no two keys on one place.
        PopupKeyboard popup = new PopupKeyboard(key);
        popup.moveFirstKeyTo(5);
        Set<String> places = new HashSet<>();
        for (PopupKey popupKey : popup.getKeys()) {
            places.add(popupKey.left + "," + popupKey.top);
        }
        assertEquals(7, places.size());
    }

    private static Set<Integer> checkKeys(String name, KeyboardLayout layout) {
        Set<Integer> codes = new HashSet<>();
        assertTrue(name + " has rows", layout.getHeight() > 0);
        for (XmlKey key : layout.getKeys()) {
            codes.add(key.getCode());
            int background = key.getBackgroundIndex();
            assertTrue(name + " key " + key.getCode() + " background " + background,
                    background >= 0 && background <= 3);
            assertTrue(name + " key " + key.getCode() + " fits the screen",
                    key.left >= 0 && key.left + key.width <= layout.getWidth() + 2);
        }
        return codes;
    }
}
