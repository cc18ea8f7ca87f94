// Stand-in for io.a.a.a.e, the obfuscated kit host of the crash-report kit: a(context, kits)
// starts the kits, h() gives the host's logger, which writes to logcat.
package io.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class e {

    private static final KitLogger logger = new KitLogger();
    private static final List<Object> kits = new ArrayList<Object>();

    private e() {
    }

    public static synchronized void a(Context context, Object... kits) {
        for (Object kit : kits) {
            if (!e.kits.contains(kit)) {
                e.kits.add(kit);
                Log.i("KitHost", "started kit " + kit.getClass().getName() + " for " + context.getPackageName());
            }
        }
    }

    public static KitLogger h() {
        return logger;
    }

    /** The host's logger. */
    public static final class KitLogger {
        public void e(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }
}
