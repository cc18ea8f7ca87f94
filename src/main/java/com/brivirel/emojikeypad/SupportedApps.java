/*
 * Shared static registry holding the package names that MainActivity broadcasts to, plus
 * process-wide ad impression counters and a flag.
 */
package com.brivirel.emojikeypad;

import java.util.ArrayList;

public class SupportedApps {
    public static final ArrayList<String> packageNames = new ArrayList<>();

    public static int predictionAdImpressions = 0;
    public static int emojiAdImpressions = 0;

    public static boolean swipeLogPending = true;

    static {
        // The order here sets the order of MainActivity's broadcasts.
        packageNames.add("com.brivirel.emojikeypad.canada");
        packageNames.add("com.brivirel.emojikeypad.russia");
        packageNames.add("com.brivirel.emojikeypad.mexica");
        packageNames.add("com.brivirel.emojikeypad.germany");
    }

    /**
     * Synchronized so increments from different threads are not lost; both counters share the
     * class lock.
     */
    public static synchronized void incrementPredictionAdImpressions() {
        predictionAdImpressions++;
    }

    public static synchronized void incrementEmojiAdImpressions() {
        emojiAdImpressions++;
    }

    public static void resetCounters() {
        predictionAdImpressions = 0;
        emojiAdImpressions = 0;
    }
}
