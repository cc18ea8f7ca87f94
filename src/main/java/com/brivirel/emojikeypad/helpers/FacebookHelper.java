/*
 * Sends the Facebook app activation once while an "install_sent" flag stays stored in the
 * "main_activity" preferences, and logs ad-impression counts. The flag is written after
 * activating, so later calls skip activation. logAdsShown does nothing until facebookLogger is
 * assigned.
 */
package com.brivirel.emojikeypad.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import timber.log.Timber;
import com.facebook.AppEventsLogger;

public class FacebookHelper {
    public static AppEventsLogger facebookLogger;

    public static void activateAppOnce(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("main_activity", Context.MODE_PRIVATE);
        boolean installSent = prefs.getBoolean("install_sent", false);

        if (!installSent) {
            AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
            Timber.d("Facebook event sent");
            prefs.edit().putBoolean("install_sent", true).apply();
        }
    }

    public static void logAdsShown(int countPrediction, int countScroll) {
        // With a null logger the counts are dropped rather than queued.
        if (facebookLogger != null) {
            Bundle parameters = new Bundle();
            parameters.putInt("Ads in Prediction Output", countPrediction);
            parameters.putInt("Ads after Scroll", countScroll);

            facebookLogger.logEvent("Ads Shown", parameters);
        }
    }
}
