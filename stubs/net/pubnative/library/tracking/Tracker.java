// Stand-in for net.pubnative.library.tracking.Tracker (ad SDK: records beacon outcomes): writes the
// reports to logcat.
package net.pubnative.library.tracking;

import android.util.Log;

public final class Tracker {

    private Tracker() {
    }

    public static void reportSuccess(String target, String tag) {
        Log.d("Pubnative", "report success: " + target + " [" + tag + "]");
    }

    public static void reportError(String target, String tag) {
        Log.d("Pubnative", "report error: " + target + " [" + tag + "]");
    }
}
