// Stand-in for com.google.android.gms.analytics.p, the obfuscated tracker: a/b/c(boolean) set its
// options, a(hit) sends a hit (here: writes it to logcat).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class p {

    private final g analytics;
    private final String trackingId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private boolean advertisingIdCollection;

    p(g analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void a(boolean exceptionReporting) {
        this.exceptionReporting = exceptionReporting;
    }

    public void b(boolean autoActivityTracking) {
        this.autoActivityTracking = autoActivityTracking;
    }

    public void c(boolean advertisingIdCollection) {
        this.advertisingIdCollection = advertisingIdCollection;
    }

    public void a(Map<String, String> hit) {
        Log.d("Analytics", "hit " + hit + " tracker " + trackingId + " dispatch every "
                + analytics.dispatchPeriodSeconds + " s, options " + exceptionReporting + "/"
                + autoActivityTracking + "/" + advertisingIdCollection);
    }
}
