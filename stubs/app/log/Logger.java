// Stand-in for app.log.Logger (a small outside logger): writes to logcat.
package app.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Log.d("Logger", message);
    }
}
