/*
 * Sets up one Google Analytics tracker and sends three named events through it. start must run
 * first: until then tracker is null and every event method returns without sending.
 */
package com.brivirel.emojikeypad.helpers;

import android.util.Log;

import com.brivirel.emojikeypad.App;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {

    public static Tracker tracker = null;

    public static void start() {
        Log.e("#!!!", "GA started");
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(App.getAppContext());
        // Hits are batched locally and dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        // Turns on automatic reporting of uncaught exceptions, advertising-ID collection and
        // per-activity screen views for this tracker.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public static void showTutorialEvent() {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setAction("ShowTutorial")
                    .build());
        }
    }

    public static void keyboardColorChangeEvent() {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setAction("KeyboardColorChange")
                    .build());
        }
    }

    /**
     * Sends the caller's step string as the event label.
     */
    public static void tutorialPassedEvent(String steps) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setAction("TutorialPassed")
                    .setLabel(steps)
                    .build());
        }
    }
}
