/*
 * Binds one language row for ButterKnife.inject. It looks up the name text and the on/off switch
 * by id in the row view, casts them and stores them in the view holder. findRequiredView fails
 * when either id is missing, and reset clears both fields.
 */
package com.brivirel.emojikeypad.activity.langauges;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.brivirel.emojikeypad.R;

public class LanguagesListAdapter$ViewHolder$$ViewInjector<T extends LanguagesListAdapter.ViewHolder> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_language, "field 'tvLanguage'");
    target.tvLanguage = (TextView) finder.castView(view, R.id.tv_language, "field 'tvLanguage'");
    view = finder.findRequiredView(source, R.id.switch_language, "field 'switchLanguage'");
    target.switchLanguage = (SwitchCompat) finder.castView(view, R.id.switch_language, "field 'switchLanguage'");
  }

  @Override public void reset(T target) {
    target.tvLanguage = null;
    target.switchLanguage = null;
  }
}
