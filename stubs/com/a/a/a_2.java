// Stand-in for com.a.a.a_2, the obfuscated crash-report kit: records exceptions and log lines by
// writing them to logcat.
package com.a.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "CrashReport";

    /** Records a caught exception. */
    public static void a(Throwable t) {
        Log.e(TAG, "recorded exception", t);
    }

    /** Records a log line. */
    public static void a(String message) {
        Log.i(TAG, message);
    }
}
