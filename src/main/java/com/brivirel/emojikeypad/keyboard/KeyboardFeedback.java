/*
 * Gives key-press feedback driven by user settings. playFeedback always tries vibration first and
 * then plays the standard key-click sound when sound is on; vibrate can also be called alone.
 */
package com.brivirel.emojikeypad.keyboard;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.helpers.AppSettings;

public class KeyboardFeedback {

    public static void playFeedback() {
        vibrate();
        if (AppSettings.isSound()) {
            ((AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE))
                    .playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, AppSettings
                            .getSoundVolume() / 100F);
        }
    }

    public static void vibrate() {
        if (AppSettings.isVibro()) {
            Vibrator v = (Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(AppSettings.getVibroDuration());
        }
    }
}
