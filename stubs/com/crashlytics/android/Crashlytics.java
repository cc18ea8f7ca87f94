// Stand-in for com.crashlytics.android.Crashlytics, the crash-report kit: records exceptions and log
// lines by writing them to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "CrashReport";

    /** Records a caught exception. */
    public static void logException(Throwable t) {
        Log.e(TAG, "recorded exception", t);
    }

    /** Records a log line. */
    public static void log(String message) {
        Log.i(TAG, message);
    }
}
