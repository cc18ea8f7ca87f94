// Stand-in for com.google.android.gms.analytics.Tracker, the tracker: the enable methods set its
// options, send(hit) sends a hit (here: writes it to logcat).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /**
     * This only stores the flag for send to log, while Google's tracker installs an
     * uncaught-exception reporter when it is true.
     */
    public void enableExceptionReporting(boolean exceptionReporting) {
        this.exceptionReporting = exceptionReporting;
    }

    public void enableAutoActivityTracking(boolean autoActivityTracking) {
        this.autoActivityTracking = autoActivityTracking;
    }

    public void enableAdvertisingIdCollection(boolean advertisingIdCollection) {
        this.advertisingIdCollection = advertisingIdCollection;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "hit " + hit + " tracker " + trackingId + " dispatch every "
                + analytics.dispatchPeriodSeconds + " s, options " + exceptionReporting + "/"
                + autoActivityTracking + "/" + advertisingIdCollection);
    }
}
