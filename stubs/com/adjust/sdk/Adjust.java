// Stand-in for com.adjust.sdk.Adjust (attribution): onCreate answers the attribution listener once,
// on the main thread, with an organic attribution (campaign null); events are written to logcat.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(final AdjustConfig config) {
        Log.d(TAG, "start " + config.appToken + " (" + config.environment + ")");
        final OnAttributionChangedListener listener = config.attributionChangedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAttributionChanged(new AdjustAttribution());
                }
            });
        }
    }

    public static void onResume() {
        Log.d(TAG, "resume");
    }

    public static void onPause() {
        Log.d(TAG, "pause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "event " + event.eventToken + " " + event.callbackParameters);
    }
}
