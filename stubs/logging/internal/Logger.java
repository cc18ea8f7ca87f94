// Stand-in for logging.internal.Logger (a small outside logger): writes to logcat.
package logging.internal;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String message) {
        Log.d("Logger", message);
    }
}
