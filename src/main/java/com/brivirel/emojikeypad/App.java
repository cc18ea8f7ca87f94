/*
 * Application subclass that, at process start, keeps a static context for other code and applies
 * default settings and saved languages. It then starts the messaging, analytics, attribution and
 * crash reporting SDKs and plants a Timber log tree. Static access through getAppContext and
 * getStringRes works only after onCreate has run.
 */
package com.brivirel.emojikeypad;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivirel.appmessages.AppMessages;
import com.brivirel.appmessages.AppMessagesConfig;
import com.brivirel.emojikeypad.helpers.AdjustHelper;
import com.brivirel.emojikeypad.helpers.FacebookHelper;
import com.brivirel.emojikeypad.helpers.GoogleAnalyticsHelper;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.LogTree;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class App extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static String getStringRes(int id) {
        return appContext.getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("##emoji", "App started!");
        // Set first so that getAppContext and getStringRes return it from here on.
        appContext = this;

        // With readAgain false, defaults from the settings XML are written only if they were never
        // applied before, so user changes stay.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        LanguagesManager.loadFromPersistentStorage();

        initSdks();

        Fabric.with(this, new Crashlytics());

        Timber.plant(new LogTree());
        FacebookHelper.facebookLogger = AppEventsLogger.newLogger(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
    }

    private void initSdks() {
        initAppMessages();
        initFlurry();
        AdjustHelper.init(getApplicationContext());
        GoogleAnalyticsHelper.start();
    }

    private void initAppMessages() {
        AppMessages.init(new AppMessagesConfig()
                .setApiKey("YOUR_APPMESSAGES_API_KEY")
                .setApiSecret("YOUR_APPMESSAGES_API_SECRET")
                .setLogLevel(Log.DEBUG)
                .setDebug(true)
                .build(), this);
        // start follows init, which receives the built config.
        AppMessages.start();
    }

    private void initFlurry() {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        // Leaves uncaught exceptions to other handlers, such as the Crashlytics reporter set up in
        // onCreate.
        FlurryAgent.setCaptureUncaughtExceptions(false);
    }
}
