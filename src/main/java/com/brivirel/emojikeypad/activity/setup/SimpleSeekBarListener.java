/*
 * Empty implementations of all three seek bar callbacks, so users such as SeekBarPreference
 * override only onProgressChanged.
 */
package com.brivirel.emojikeypad.activity.setup;

import android.widget.SeekBar;

public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
