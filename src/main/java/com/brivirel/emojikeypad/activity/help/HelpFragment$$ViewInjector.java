/*
 * Binds the help screen's views for ButterKnife.inject. It finds the web view and the progress
 * wheel by id in the source, casts them and stores them in the fragment's fields. findRequiredView
 * fails when either id is missing from the layout, and reset nulls both fields again.
 */
package com.brivirel.emojikeypad.activity.help;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.brivirel.emojikeypad.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class HelpFragment$$ViewInjector<T extends HelpFragment> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progressWheel'");
    target.progressWheel = (ProgressWheel) finder.castView(view, R.id.progress_wheel, "field 'progressWheel'");
  }

  @Override public void reset(T target) {
    target.webView = null;
    target.progressWheel = null;
  }
}
