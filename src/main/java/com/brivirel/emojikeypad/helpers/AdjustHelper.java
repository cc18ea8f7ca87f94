/*
 * Starts the Adjust SDK in production mode with verbose logging and reports ad clicks to it as
 * events. The attribution listener set in init passes the campaign name to NetworkClient. init
 * must therefore run before any attribution arrives and before trackAdClick is used.
 */
package com.brivirel.emojikeypad.helpers;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.brivirel.appmessages.NetworkClient;
import com.brivirel.emojikeypad.App;

public class AdjustHelper {

    public static void init(Context context) {
        AdjustConfig config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.e("AdjustHelper", "attribution: " + attribution);
                Log.e("AdjustHelper", "attribution.campaign: " + attribution.campaign);
                // A null or empty campaign falls back to "Organic", so NetworkClient.init always
                // receives a non-empty name.
                NetworkClient.init(App.getAppContext(), attribution.campaign != null
                        && attribution.campaign.length() > 0 ? attribution.campaign : "Organic");
            }
        });
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    public static void trackAdClick(String adNetwork) {
        trackEvent(adNetwork, "click");
    }

    private static void trackEvent(String adNetwork, String event) {
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        // Every event carries the fixed ad type "native" and the caller's network name as callback
        // parameters.
        adjustEvent.addCallbackParameter("adType", "native");
        adjustEvent.addCallbackParameter("adNetwork", adNetwork);
        Adjust.trackEvent(adjustEvent);
    }
}
