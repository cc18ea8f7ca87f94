// Stand-in for com.flurry.android.FlurryAgent (analytics): writes sessions and events to logcat.
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

    private FlurryAgent() {
    }

    /**
     * This only logs, so no session or reporting starts, unlike Flurry's init.
     */
    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init " + apiKey + " for " + context.getPackageName());
    }

    /**
     * This only logs the flag, while Flurry's agent installs its own uncaught-exception handler
     * when capture is on.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "capture uncaught exceptions: " + capture);
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, "event " + event + " " + parameters);
    }

    public static synchronized void logEvent(String event, Map<String, String> parameters, boolean timed) {
        if (timed) {
            timedEvents.put(event, SystemClock.elapsedRealtime());
        }
        Log.d(TAG, (timed ? "timed event " : "event ") + event + " " + parameters);
    }

    public static synchronized void endTimedEvent(String event) {
        Long start = timedEvents.remove(event);
        Log.d(TAG, "timed event end " + event
                + (start != null ? " after " + (SystemClock.elapsedRealtime() - start) + " ms" : " (not started)"));
    }
}
