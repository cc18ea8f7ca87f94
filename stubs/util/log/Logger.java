// Stand-in for util.log.Logger (a small outside logger): writes to logcat.
package util.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String message) {
        Log.d("Logger", message);
    }
}
