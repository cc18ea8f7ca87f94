package com.brivirel.emojikeypad;

import java.util.ArrayList;

public class SupportedApps {
    /**
     * Package names of companion apps; MainActivity sends each one a DPI broadcast.
     */
    public static final ArrayList<String> packageNames = new ArrayList<>();

    public static int openCount = 0;
    public static int closeCount = 0;

    public static boolean enabled = true;

    static {
        packageNames.add("com.brivirel.emojikeypad.canada");
        packageNames.add("com.brivirel.emojikeypad.russia");
        packageNames.add("com.brivirel.emojikeypad.mexica");
        packageNames.add("com.brivirel.emojikeypad.germany");
    }

    /**
     * Synchronized so concurrent increments are not lost.
     */
    public static synchronized void incrementOpenCount() {
        openCount++;
    }

    public static synchronized void incrementCloseCount() {
        closeCount++;
    }

    public static void resetCounters() {
        openCount = 0;
        closeCount = 0;
    }
}
