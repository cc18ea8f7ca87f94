/*
 * Edits an int setting in a dialog with a seek bar and a value label. XML attributes give the
 * range and unit at construction. Each time the dialog opens, the persisted value is read and
 * mapped to a progress. The change listener maps progress back into currentValue and refreshes the
 * label, and a confirmed dialog writes currentValue back. updateSummary formats the persisted
 * value for the row in the preference list.
 */
package com.brivirel.emojikeypad.activity.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.setup.SimpleSeekBarListener;

import java.text.DecimalFormat;

/**
 * Dialog preference storing an int between min and max. The seek bar always runs 0–100; a value
 * in seconds ("s") is stored in ms and shown divided by 1000, any other unit shows it as stored.
 */
public class SeekBarPreference extends DialogPreference {

    @InjectView(R.id.tv_value) TextView tvValue;
    @InjectView(R.id.seek_bar) SeekBar seekBar;

    private String unit;
    /**
     * currentValue is the unconfirmed value shown in the dialog; minValue and maxValue come from
     * XML attributes and default to 0 and 100.
     */
    int currentValue, minValue, maxValue;
    /**
     * Set when syncSeekBar moves the bar itself, so the next progress callback keeps the exact
     * persisted value instead of one rounded through the progress.
     */
    boolean ignoreNextChange;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        setDialogIcon(null);
    }

    @Override
    protected View onCreateDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.seekbar_preference_dialog, null);
        ButterKnife.inject(this, view);
        seekBar.setOnSeekBarChangeListener(progressListener);
        syncSeekBar();

        return view;
    }

    private void syncSeekBar() {
        currentValue = getPersistedInt(0);
        // For example, min 0, max 3 and stored 2 give progress 66. Mapping 66 back in the listener
        // gives (int)(3 * 0.66) = 1, which is why the flag is raised before setProgress.
        int progress = 100 * (currentValue - minValue) / (maxValue - minValue);
        if (progress != seekBar.getProgress()) {
            ignoreNextChange = true;
            seekBar.setProgress(progress);
        } else {
            updateValueText();
        }
    }

    private SimpleSeekBarListener progressListener = new SimpleSeekBarListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!ignoreNextChange) {
                // Float math keeps the fraction until the int cast truncates it: min 0, max 1000
                // and progress 25 give 250.
                currentValue = (int) (minValue + (maxValue - minValue) * progress / 100f);
            } else {
                ignoreNextChange = false;
            }
            updateValueText();
        }
    };

    final void updateValueText() {
        tvValue.setText(formatValue(currentValue) + " " + unit);
    }

    private String formatValue(int value) {
        // Seconds show the stored ms with at most one decimal: 1500 gives "1.5" and 2000 gives "2".
        float scale = getContext().getString(R.string.unit_seconds).equals(unit) ? 1000 : 1;
        return new DecimalFormat("#.#").format(value / scale);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);

        minValue = a.getInteger(R.styleable.SeekBarPreference_minValue, 0);
        maxValue = a.getInteger(R.styleable.SeekBarPreference_maxValue, 100);
        // unit has no default here and is appended as it stands to both the label and the summary.
        unit = a.getString(R.styleable.SeekBarPreference_unit);

        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads android:defaultValue as an integer, or 0 when it is absent.
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue) {
            // With nothing persisted yet, the XML default is written, so getPersistedInt returns
            // it from then on.
            persistInt((Integer) defaultValue);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel leaves the stored value alone. The discarded currentValue is overwritten by
        // syncSeekBar the next time the dialog view is created.
        if (positiveResult) {
            persistInt(currentValue);
        }
    }

    public void updateSummary() {
        // Uses the stored value rather than currentValue, so the summary changes only after a
        // confirmed write.
        setSummary(formatValue(getPersistedInt(0)) + " " + unit);
    }
}
