/*
 * Hosts the settings screen and keeps the summaries of three SeekBarPreference rows (sound volume,
 * vibration duration and long-press delay) matched to their stored values. Summaries are filled
 * once in onCreate. After that they are refreshed by key from the shared-preferences change
 * callback, which is registered only between onResume and onPause. onStart sets the title on the
 * activity's toolbar.
 */
package com.brivirel.emojikeypad.activity.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.AppSettings;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SeekBarPreference soundVolumePreference;
    private SeekBarPreference vibroDurationPreference;
    private SeekBarPreference longPressDelayPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with AppSettings.unregisterListener in onDestroy.
        AppSettings.registerListener();
        // Preferences must be inflated before findPreference can return them, and bound before
        // their summaries are refreshed.
        addPreferencesFromResource(R.xml.settings);
        bindPreferences();
        refreshSummaries();
    }

    private void bindPreferences() {
        // These casts require the settings XML to declare these three keys as SeekBarPreference.
        soundVolumePreference = (SeekBarPreference) findPreference(AppSettings.soundVolumeKey);
        vibroDurationPreference = (SeekBarPreference) findPreference(AppSettings.vibroDurationKey);
        longPressDelayPreference = (SeekBarPreference) findPreference(AppSettings.longPressDelayKey);
    }

    private void refreshSummaries() {
        refreshSoundVolumeSummary();
        refreshVibroDurationSummary();
        refreshLongPressDelaySummary();
    }

    private void refreshSoundVolumeSummary() {
        soundVolumePreference.updateSummary();
    }

    private void refreshVibroDurationSummary() {
        vibroDurationPreference.updateSummary();
    }

    private void refreshLongPressDelaySummary() {
        longPressDelayPreference.updateSummary();
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbarTitle();
    }

    private void setToolbarTitle() {
        // Expects the host activity's layout to contain a v7 Toolbar with this id.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A confirmed SeekBarPreference dialog persists its value, which arrives here as a change
        // for that key.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        AppSettings.unregisterListener();
        super.onDestroy();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys other than these three are ignored.
        if (key.equals(AppSettings.soundVolumeKey)) {
            refreshSoundVolumeSummary();
        } else if (key.equals(AppSettings.vibroDurationKey)) {
            refreshVibroDurationSummary();
        } else if (key.equals(AppSettings.longPressDelayKey)) {
            refreshLongPressDelaySummary();
        }
    }
}
