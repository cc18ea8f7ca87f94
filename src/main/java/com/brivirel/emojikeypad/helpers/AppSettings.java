/*
 * Keeps the keyboard's settings in the app's default SharedPreferences and serves them through
 * static getters backed by one shared instance. Every getter except getThemeId and isVoiceInput
 * reads its key once, caches the value in a nullable field, and returns that cache afterward.
 * While registerListener is in effect, the change listener refreshes those caches, applies a new
 * theme through ThemeManager, posts a voice-input show/hide event on the bus, and logs which
 * setting changed. Without registration, a cached value stays as it was first read even after the
 * preference is edited.
 */
package com.brivirel.emojikeypad.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.service_events.ShowHideVoiceInputEvent;

import timber.log.Timber;

/**
 * Class for work with application settings
 */
@SuppressWarnings("unused")
public class AppSettings {
    /**
     * Keys come from string resources, so App must already have its context when this class is
     * first loaded; the preferences field below needs it too.
     */
    public static final String themeKey = App.getStringRes(R.string.pref_keyboard_theme);
    public static final String doubleSpacePeriodKey = App.getStringRes(R.string.pref_double_space_period);
    public static final String vibroKey = App.getStringRes(R.string.pref_vibro);
    public static final String soundKey = App.getStringRes(R.string.pref_sound);
    public static final String soundVolumeKey = App.getStringRes(R.string.pref_sound_volume);
    public static final String vibroDurationKey = App.getStringRes(R.string.pref_vibro_duration);
    public static final String longPressDelayKey = App.getStringRes(R.string.pref_long_press_delay);
    public static final String voiceInputKey = App.getStringRes(R.string.pref_voice_input);
    public static final String learnNewWordsKey = App.getStringRes(R.string.pref_learn_new_words);
    public static final String autoCapitalizationKey = App.getStringRes(R.string.pref_auto_capitalization);
    private static final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    /**
     * Created when the class loads; every static getter and the listener work on this one object.
     */
    private static AppSettings instance = new AppSettings();
    /**
     * Held in an instance field because SharedPreferences keeps registered listeners only weakly.
     * Without this strong reference the listener could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            String eventName = null;
            if (key.equals(themeKey)) {
                // The theme is stored as a string, so it is parsed here. A missing key falls back
                // to 13, the same default getThemeId uses.
                int themeId = Integer.parseInt(sharedPreferences.getString(themeKey, String.valueOf(13)));
                ThemeManager.selectTheme(themeId, false);
                eventName = "theme";
            } else if (key.equals(doubleSpacePeriodKey)) {
                doubleSpacePeriod = sharedPreferences.getBoolean(doubleSpacePeriodKey, true);
                eventName = "double_space_period";
            } else if (key.equals(vibroKey)) {
                vibro = sharedPreferences.getBoolean(vibroKey, false);
                eventName = "vibro";
            } else if (key.equals(soundKey)) {
                sound = sharedPreferences.getBoolean(soundKey, true);
                eventName = "sound";
            } else if (key.equals(soundVolumeKey)) {
                // Volume and vibration duration update their caches but set no event name, so
                // these two changes are not logged.
                soundVolume = sharedPreferences.getInt(soundVolumeKey, 50);
            } else if (key.equals(vibroDurationKey)) {
                vibroDuration = sharedPreferences.getInt(vibroDurationKey, 25);
            } else if (key.equals(longPressDelayKey)) {
                longPressDelay = sharedPreferences.getInt(longPressDelayKey, 500);
                eventName = "long_press_delay";
            } else if (key.equals(voiceInputKey)) {
                boolean voiceInput = sharedPreferences.getBoolean(voiceInputKey, true);
                // Voice input has no cache. The change is pushed to bus subscribers, and
                // isVoiceInput reads the preference directly.
                BusHelper.post(new ShowHideVoiceInputEvent(voiceInput));
                eventName = "voice_input";
            } else if (key.equals(learnNewWordsKey)) {
                learnNewWords = sharedPreferences.getBoolean(learnNewWordsKey, true);
                eventName = "learn_new_words";
            } else if (key.equals(autoCapitalizationKey)) {
                autoCapitalization = sharedPreferences.getBoolean(autoCapitalizationKey, true);
                eventName = "auto_capitalization";
            }
            // Keys outside the handled set leave eventName null and are ignored.
            if (eventName != null) {
                FlurryHelper.logSettingsUsed(eventName);
            }
        }
    };
    /**
     * Each cache is null until its getter or the listener fills it. Null means "not read yet",
     * which is why boxed types are used instead of primitives.
     */
    Boolean doubleSpacePeriod;
    Boolean vibro;
    Boolean sound;
    Integer soundVolume;
    Integer vibroDuration;
    Integer longPressDelay;
    Boolean learnNewWords;
    Boolean autoCapitalization;

    public AppSettings() {
    }

    /**
     * Needed for the cached getters to see later changes. Pair it with unregisterListener, which
     * removes the same listener object.
     */
    public static void registerListener() {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).registerOnSharedPreferenceChangeListener(instance.preferenceListener);
    }

    public static void unregisterListener() {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).unregisterOnSharedPreferenceChangeListener(instance.preferenceListener);
    }

    /**
     * Возвращает Id выбранной темы
     *
     * @return Id выбранной темы
     */
    public static int getThemeId() {
        // Reads the preference on every call. Integer.parseInt throws NumberFormatException both
        // for a missing (null) value and for non-numeric text, so either case yields 13. For
        // example, "7" gives 7, while no saved theme gives 13.
        int themeId;
        try {
            String themeIdString = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(themeKey, null);
            themeId = Integer.parseInt(themeIdString);
        } catch (NumberFormatException e) {
            themeId = 13;
            Timber.e("### getThemeId() NumberFormatException");
        }
        return themeId;
    }

    /**
     * Записывает в настройки id выбранной темы
     *
     * @param themeId - id темы
     */
    public static void setThemeId(int themeId) {
        // Written as a string to match the parse in getThemeId and in the listener. If the
        // listener is registered, this write also reaches it.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString(themeKey, "" + themeId).apply();
    }

    /**
     * Возвращает флаг включения двуйного пробела для точки
     *
     * @return (default: true)
     */
    public static boolean isDoubleSpacePeriod() {
        // The first call reads the preference with default true and caches it. Later calls return
        // the cache, which only the registered listener refreshes. The cached getters below follow
        // the same pattern with their own defaults.
        if (instance.doubleSpacePeriod == null) {
            instance.doubleSpacePeriod = preferences.getBoolean(doubleSpacePeriodKey, true);
        }
        return instance.doubleSpacePeriod;
    }

    /**
     * Возвращает флаг включения вибрации
     *
     * @return (default: false)
     */
    public static boolean isVibro() {
        if (instance.vibro == null) {
            instance.vibro = preferences.getBoolean(vibroKey, false);
        }
        return instance.vibro;
    }

    /**
     * Возвращает флаг включения звука
     *
     * @return (default: true)
     */
    public static boolean isSound() {
        if (instance.sound == null) {
            instance.sound = preferences.getBoolean(soundKey, true);
        }
        return instance.sound;
    }

    /**
     * Возвращает уровень звука
     *
     * @return (default: 50)
     */
    public static int getSoundVolume() {
        if (instance.soundVolume == null) {
            instance.soundVolume = preferences.getInt(soundVolumeKey, 50);
        }
        return instance.soundVolume;
    }

    /**
     * Возвращает длительность вибрации
     *
     * @return (default: 25)
     */
    public static int getVibroDuration() {
        if (instance.vibroDuration == null) {
            instance.vibroDuration = preferences.getInt(vibroDurationKey, 25);
        }
        return instance.vibroDuration;
    }

    /**
     * Возвращает длительность нажатия для появления списка спец символов
     *
     * @return (default: 500)
     */
    public static int getLongPressDelay() {
        if (instance.longPressDelay == null) {
            instance.longPressDelay = preferences.getInt(longPressDelayKey, 500);
        }
        return instance.longPressDelay;
    }

    /**
     * Возвращает состояние показа кнопки голосового ввода
     *
     * @return (default: true)
     */
    public static boolean isVoiceInput() {
        // Not cached: each call reads the preference, so the result is current even without the
        // listener.
        return preferences.getBoolean(voiceInputKey, true);
    }

    /**
     * Возвращает состояние learn new words feature
     *
     * @return (default: true)
     */
    public static boolean isLearnNewWords() {
        if (instance.learnNewWords == null) {
            instance.learnNewWords = preferences.getBoolean(learnNewWordsKey, true);
        }
        return instance.learnNewWords;
    }

    /**
     * Возвращает состояние auto capitalization feature
     *
     * @return (default: true)
     */
    public static boolean isAutoCapitalization() {
        if (instance.autoCapitalization == null) {
            instance.autoCapitalization = preferences.getBoolean(autoCapitalizationKey, true);
        }
        return instance.autoCapitalization;
    }
}
