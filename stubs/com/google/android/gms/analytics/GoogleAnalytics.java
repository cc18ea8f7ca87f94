// Stand-in for com.google.android.gms.analytics.GoogleAnalytics, the analytics entry point:
// getInstance(context) gives the instance, setLocalDispatchPeriod(int) sets the dispatch period,
// newTracker(trackingId) gives a tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    final Context context;
    int dispatchPeriodSeconds;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Sets the dispatch period in seconds. */
    public void setLocalDispatchPeriod(int dispatchPeriodSeconds) {
        this.dispatchPeriodSeconds = dispatchPeriodSeconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
