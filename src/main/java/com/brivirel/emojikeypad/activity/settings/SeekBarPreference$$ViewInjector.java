/*
 * Binds the tv_value TextView and seek_bar SeekBar from a dialog view into SeekBarPreference's
 * package-private fields. SeekBarPreference.onCreateDialogView triggers it through
 * ButterKnife.inject, and reset clears both references.
 */
package com.brivirel.emojikeypad.activity.settings;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.brivirel.emojikeypad.R;

public class SeekBarPreference$$ViewInjector<T extends SeekBarPreference> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    // findRequiredView fails when the id is absent from the source view, so the dialog layout must
    // contain both ids.
    target.tvValue = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_value, "field 'tvValue'"), R.id.tv_value, "field 'tvValue'");
    target.seekBar = (android.widget.SeekBar) finder.castView((android.view.View) finder.findRequiredView(source, R.id.seek_bar, "field 'seekBar'"), R.id.seek_bar, "field 'seekBar'");
  }

  @Override public void reset(T target) {
    target.tvValue = null;
    target.seekBar = null;
  }
}
