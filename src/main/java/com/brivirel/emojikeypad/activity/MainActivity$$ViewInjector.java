/*
 * Looks up each view the main screen needs by id in source, casts it and stores it on the target
 * activity, then attaches click listeners that call back into that activity. One debouncing
 * listener is shared by the five fragment menu items, so onOpenFragmentItemClick has to tell them
 * apart by the view it receives. Share and rate each get their own listener, which calls a method
 * that takes no view. reset undoes only the field assignments.
 */
package com.brivirel.emojikeypad.activity;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.brivirel.emojikeypad.R;

/**
 * Binds the main screen's toolbar, drawer and menu items, and wires the menu clicks. Every id must
 * exist in the activity's layout or injection fails.
 */
public class MainActivity$$ViewInjector<T extends MainActivity> implements Injector<T> {
  /**
   * Field assignment and listener wiring happen in one pass, so a missing view stops it part way
   * and leaves the fields assigned before it set.
   */
  @Override public void inject(Finder finder, final T target, Object source) {
    // castView checks that the found view has the declared type and names the id and field on a
    // mismatch.
    target.toolbar = (android.support.v7.widget.Toolbar) finder.castView((android.view.View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.drawerLayout = (com.brivirel.emojikeypad.activity.CustomDrawerLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'");
    target.debugButton = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_debug, "field 'debugButton'"), R.id.tv_debug, "field 'debugButton'");
    android.view.View view;
    // Created once and attached to setup, themes, languages, settings and help, so all five clicks
    // pass through this one listener and its debouncing.
    butterknife.internal.DebouncingOnClickListener openFragment = new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onOpenFragmentItemClick(v);
        }
      };
    // The same view variable is reused for each menu item: the view is stored in its field first
    // and then given the shared listener.
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_setup, "field 'tvSetup' and method 'onOpenFragmentItemClick'");
    target.tvSetup = (android.widget.TextView) finder.castView(view, R.id.tv_setup, "field 'tvSetup'");
    view.setOnClickListener(openFragment);
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_themes, "field 'tvThemes' and method 'onOpenFragmentItemClick'");
    target.tvThemes = (android.widget.TextView) finder.castView(view, R.id.tv_themes, "field 'tvThemes'");
    view.setOnClickListener(openFragment);
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_languages, "field 'tvLanguages' and method 'onOpenFragmentItemClick'");
    target.tvLanguages = (android.widget.TextView) finder.castView(view, R.id.tv_languages, "field 'tvLanguages'");
    view.setOnClickListener(openFragment);
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_settings, "field 'tvSettings' and method 'onOpenFragmentItemClick'");
    target.tvSettings = (android.widget.TextView) finder.castView(view, R.id.tv_settings, "field 'tvSettings'");
    view.setOnClickListener(openFragment);
    // Help has a click handler but no field, so it is looked up only to attach the listener, and
    // reset has nothing to clear for it.
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_help, "method 'onOpenFragmentItemClick'");
    view.setOnClickListener(openFragment);
    // Share and rate need separate listeners because their target methods take no view argument.
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_share, "method 'onShareClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onShareClick();
        }
      });
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_rate, "method 'onRateClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onRateClick();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    // These are exactly the seven fields assigned in inject; the help, share and rate views were
    // never stored on the target.
    target.toolbar = null;
    target.drawerLayout = null;
    target.tvSetup = null;
    target.tvThemes = null;
    target.tvLanguages = null;
    target.tvSettings = null;
    target.debugButton = null;
  }
}
