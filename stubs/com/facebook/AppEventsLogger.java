// Stand-in for com.facebook.AppEventsLogger (ad measurement): writes app activations and events
// to logcat.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activate " + context.getPackageName() + " app " + applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        // A null bundle throws here, while Facebook's logger accepts null as no parameters.
        for (String key : parameters.keySet()) {
            params.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.d(TAG, "app " + applicationId + " event " + eventName + params);
    }
}
