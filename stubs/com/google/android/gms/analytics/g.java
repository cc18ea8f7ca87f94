// Stand-in for com.google.android.gms.analytics.g, the obfuscated analytics entry point: a(context)
// gives the instance, a(int) sets the dispatch period, a(trackingId) gives a tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class g {

    private static g instance;

    final Context context;
    int dispatchPeriodSeconds;

    private g(Context context) {
        this.context = context;
    }

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Sets the dispatch period in seconds. */
    public void a(int dispatchPeriodSeconds) {
        this.dispatchPeriodSeconds = dispatchPeriodSeconds;
    }

    public p a(String trackingId) {
        return new p(this, trackingId);
    }
}
