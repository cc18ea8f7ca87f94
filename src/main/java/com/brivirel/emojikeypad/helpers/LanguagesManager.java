/*
 * Tracks which keyboard languages are enabled and which one is current, and stores the enabled
 * flags as JSON in their own preferences file. loadFromPersistentStorage must run first: it builds
 * the map, adds new languages and picks the first enabled language. The map's insertion order sets
 * the order that switchLanguage cycles through, wrapping to the start. Enable and disable changes
 * are stored only when saveToPersistentStorage is called. The case helpers use Turkish rules while
 * Turkish is current.
 */
package com.brivirel.emojikeypad.helpers;

import android.content.Context;

import com.brivirel.emojikeypad.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguagesManager {

    private static final String PREFS_NAME = "languages_prefs";
    private static final String SAVED_MAP = "map";
    private static final Locale TURKISH_LOCALE = new Locale("tr", "TR");

    // singleton
    private static final LanguagesManager instance = new LanguagesManager();

    private LinkedHashMap<Language, Boolean> languagesMap; // map is linked for cyclic language switching
    private Language currentLanguage;
    private Gson gson = new Gson();

    public static void saveToPersistentStorage() {
        instance.save();
    }

    public static void loadFromPersistentStorage() {
        instance.load();
    }

    public static Language getCurrentLanguage() {
        return instance.currentLanguage;
    }

    public static void switchLanguage() {
        instance.selectNextEnabledLanguage();
    }

    public static int getEnabledLanguagesCount() {
        return instance.getEnabledCount();
    }

    public static void enableLanguage(Language language) {
        instance.languagesMap.put(language, true);
        FlurryHelper.logLanguageEnabled(language);
    }

    public static void disableLanguage(Language language) {
        instance.languagesMap.put(language, false);
        // This also advances the current language, even when a different language was disabled.
        instance.selectNextEnabledLanguage();
    }

    public static boolean isLanguageEnabled(Language language) {
        // Unboxes the stored Boolean, so the map must already hold the language; load guarantees
        // this for every constant.
        return instance.languagesMap.get(language);
    }

    public static int toUpperCase(int key) {
        if (instance.currentLanguage == Language.tr && key >= 0) {
            // Under the Turkish locale 'i' becomes a dotted capital instead of 'I'. Negative key
            // codes skip this and go to Character.toUpperCase.
            return String.valueOf((char) key).toUpperCase(TURKISH_LOCALE).charAt(0);
        }
        return Character.toUpperCase(key);
    }

    public static String toUpperCase(String key) {
        if (instance.currentLanguage == Language.tr) {
            return key.toUpperCase(TURKISH_LOCALE);
        }
        return key.toUpperCase();
    }

    public static String toLowerCase(String key) {
        if (instance.currentLanguage == Language.tr) {
            return key.toLowerCase(TURKISH_LOCALE);
        } else if (instance.currentLanguage != Language.en || !key.equals("I")) {
            return key.toLowerCase();
        }
        return key;
    }

    private void save() {
        String mapJson = gson.toJson(languagesMap);
        App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SAVED_MAP, mapJson).commit();
    }

    private void load() {
        String savedMapString = App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SAVED_MAP, null);
        if (savedMapString != null) {
            Type savedMapType = new TypeToken<LinkedHashMap<Language, Boolean>>() {
            }.getType();
            languagesMap = gson.fromJson(savedMapString, savedMapType);
            // Constants missing from the saved JSON are appended as disabled, so an older stored
            // map still covers every constant.
            putNewLanguagesToMap();
        } else {
            languagesMap = new LinkedHashMap<Language, Boolean>();
            setupStartLanguages();
            save();
        }
        selectFirstEnabledLanguage();
    }

    private void setupStartLanguages() {
        String locale = Locale.getDefault().toString();
        for (Language value : Language.values()) {
            // English is always enabled. With a default locale of "de_DE", German is enabled too.
            boolean enabled = value == Language.en || locale.startsWith(value.toString());
            languagesMap.put(value, enabled);
        }
    }

    private void putNewLanguagesToMap() {
        for (Language language : Language.values()) {
            if (languagesMap.get(language) == null) {
                languagesMap.put(language, false);
            }
        }
    }

    private void selectFirstEnabledLanguage() {
        // If no entry is enabled, currentLanguage keeps its previous value, which is null on the
        // first load.
        for (Map.Entry<Language, Boolean> entry : languagesMap.entrySet()) {
            if (entry.getValue()) {
                currentLanguage = entry.getKey();
                return;
            }
        }
    }

    private void selectNextEnabledLanguage() {
        boolean isFound = false;

        for (Map.Entry<Language, Boolean> entry : languagesMap.entrySet()) {
            // Example: en on, fr off, de on. From en the scan passes fr and picks de. From de no
            // enabled entry follows, so it wraps to en.
            if (entry.getKey() == currentLanguage) {
                isFound = true;
            } else if (isFound && entry.getValue()) {
                currentLanguage = entry.getKey();
                return;
            }
        }
        selectFirstEnabledLanguage();
    }

    private int getEnabledCount() {
        int result = 0;

        for (boolean isEnabled : languagesMap.values()) {
            result = isEnabled ? result + 1 : result;
        }
        return result;
    }
}
