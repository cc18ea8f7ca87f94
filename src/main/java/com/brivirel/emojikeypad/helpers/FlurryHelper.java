/*
 * Sends named usage events to Flurry, each with at most one string parameter, plus an ads-shown
 * event with two counts and a timed keyboard-usage event. All parameterised events go through
 * logEvent, which reuses a single static map. startKeyboardUsage must come before endKeyboardUsage
 * because both use the name "Keyboard in Use".
 */
package com.brivirel.emojikeypad.helpers;

import com.flurry.android.FlurryAgent;

import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    /**
     * Shared by every parameterised event; logEvent clears it first so that only the current key
     * and value are sent.
     */
    private final static Map<String, String> eventParams = new HashMap<String, String>();
    /**
     * Indexed by logEmojiSent: index 0 gives "new" and 13 gives "top". An index outside 0 to 13
     * throws ArrayIndexOutOfBoundsException.
     */
    private final static String[] categoryNames = {
            "new", "emoji", "mood", "love", "inscription", "nature",
            "sport", "girly", "food", "greetings", "lifestyle", "fun", "recent", "top"
    };

    public static void logTutorialPassed(String steps) {
        logEvent("Tutorial_Passed", "steps", steps);
    }

    public static void logMenuUsed(String section) {
        logEvent("Menu_Used", "section", section);
    }

    public static void logSettingsUsed(String changes) {
        logEvent("Settings_Used", "changes", changes);
    }

    public static void logEmojiSent(int categoryIndex) {
        logEvent("Send_Emoji", "category", categoryNames[categoryIndex]);
    }

    public static void logLanguageEnabled(Language language) {
        logEvent("Language_Enabled", "language", language.toString());
    }

    public static void logSwipeUsed() {
        logEvent("swipeUsed", null, null);
    }

    public static void logShowTutorial() {
        logEvent("Show_Tutorial", null, null);
    }

    public static void logKeyboardColorChange() {
        logEvent("Keyboard_Color_Change", null, null);
    }

    public static void logKeyboardLaunch() {
        logEvent("KeyboardLaunch", null, null);
    }

    public static void startKeyboardUsage() {
        logTimedEvent("Keyboard in Use");
    }

    public static void endKeyboardUsage() {
        FlurryAgent.endTimedEvent("Keyboard in Use");
    }

    public static void logAdsShown(int countPrediction, int countEmoji) {
        Timber.d("#logAdsShown. countPrediction: " + countPrediction + " countEmoji: " + countEmoji);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Ads in Prediction Output", "" + countPrediction);
        map.put("Ads after Scroll", "" + countEmoji);
        FlurryAgent.logEvent("Ads Shown", map);
    }

    private static void logEvent(String key, String paramKey, String paramValue) {
        // If either the parameter key or the value is null, the event is sent without parameters.
        if (paramKey == null || paramValue == null) {
            FlurryAgent.logEvent(key);
        } else {
            eventParams.clear();
            eventParams.put(paramKey, paramValue);
            FlurryAgent.logEvent(key, eventParams);
        }
    }

    private static void logTimedEvent(String key) {
        // The third argument marks the event as timed, so Flurry measures its length until
        // endTimedEvent is called with the same name.
        FlurryAgent.logEvent(key, new HashMap(), true);
    }
}
