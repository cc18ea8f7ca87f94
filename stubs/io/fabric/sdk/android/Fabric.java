// Stand-in for io.fabric.sdk.android.Fabric, the kit host of the crash-report kit: with(context, kits)
// starts the kits, getLogger() gives the host's logger, which writes to logcat.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {

    private static final KitLogger logger = new KitLogger();
    private static final List<Object> kits = new ArrayList<Object>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Object... kits) {
        for (Object kit : kits) {
            if (!Fabric.kits.contains(kit)) {
                Fabric.kits.add(kit);
                Log.i("KitHost", "started kit " + kit.getClass().getName() + " for " + context.getPackageName());
            }
        }
    }

    public static KitLogger getLogger() {
        return logger;
    }

    /** The host's logger. */
    public static final class KitLogger {
        public void e(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }
}
