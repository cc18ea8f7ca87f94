// Stand-in for logging.debug.DebugLog (a small outside logger): writes to logcat.
package logging.debug;

import android.util.Log;

public final class DebugLog {

    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
