package com.brivirel.emojikeypad.activity.help;

import android.app.Activity;
import android.os.Bundle;

import com.brivirel.emojikeypad.helpers.AppPreferences;

/**
 * Invisible activity started after the keyboard's +1 button: stores the moment, so that a
 * MainActivity resumed within 1500 ms finishes too, and finishes.
 */
public class GPlusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences.getInstance().setGPlusTimestamp(System.currentTimeMillis());
        finish();
    }
}
