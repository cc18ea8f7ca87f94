package com.brivirel.emojikeypad.helpers;

import android.util.Log;

import com.brivirel.emojikeypad.App;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.p;

public class GoogleAnalyticsHelper {

    /**
     * Stays null until start() runs. start() replaces it on every call.
     */
    public static p tracker = null;

    public static void start() {
        Log.e("#!!!", "GA started");
        g analytics = g.a(App.getAppContext());
        analytics.a(1800);
        tracker = analytics.a("UA-XXXXXXXX-X");
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);
    }

    public static void showTutorialEvent() {
        // Events fired before start() are dropped without error.
        if (tracker != null) {
            tracker.a(new k()
                    .a("ShowTutorial")
                    .a());
        }
    }

    public static void keyboardColorChangeEvent() {
        if (tracker != null) {
            tracker.a(new k()
                    .a("KeyboardColorChange")
                    .a());
        }
    }

    public static void tutorialPassedEvent(String steps) {
        if (tracker != null) {
            tracker.a(new k()
                    .a("TutorialPassed")
                    .b(steps)
                    .a());
        }
    }
}
