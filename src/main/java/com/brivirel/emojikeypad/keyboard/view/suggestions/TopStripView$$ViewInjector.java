/*
 * Binds TopStripView's fields to views in its inflated layout, and clears them again on reset.
 * Every lookup is required, so a missing id makes injection fail with the quoted field
 * description. The voice icon also gets a debounced click handler that calls onVoiceClick.
 * Suggestion and divider ids are collected into arrays in a fixed order, and TopStripView indexes
 * those arrays by slot position.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import com.brivirel.emojikeypad.R;

public class TopStripView$$ViewInjector<T extends com.brivirel.emojikeypad.keyboard.view.suggestions.TopStripView> implements butterknife.ButterKnife.Injector<T> {
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, R.id.iv_voice, "field 'ivVoice' and method 'onVoiceClick'");
    target.ivVoice = (android.widget.ImageView) finder.castView(view, R.id.iv_voice, "field 'ivVoice'");
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so one tap
    // sends one voice request.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onVoiceClick();
        }
      });
    target.tvExtraIndicator = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_extra_indicator, "field 'tvExtraIndicator'"), R.id.tv_extra_indicator, "field 'tvExtraIndicator'");
    target.flCentralSlot = (android.widget.FrameLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.fl_central_slot, "field 'flCentralSlot'"), R.id.fl_central_slot, "field 'flCentralSlot'");
    target.llContainer = (android.widget.RelativeLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.ll_container, "field 'llContainer'"), R.id.ll_container, "field 'llContainer'");
    // The ad container field is bound to the rl_ad_and_suggestion id, whose name differs from the
    // field's name.
    target.flAdContainer = (android.widget.FrameLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.rl_ad_and_suggestion, "field 'flAdContainer'"), R.id.rl_ad_and_suggestion, "field 'flAdContainer'");
    // Array order sets the slot indexes 0 to 2, which refreshSuggestionViews fills from the first
    // entries of the suggestion list.
    target.tvSuggestions = butterknife.ButterKnife.Finder.arrayOf(
        (android.widget.TextView) finder.findRequiredView(source, R.id.tv_suggestion_1, "field 'tvSuggestions'"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.tv_suggestion_2, "field 'tvSuggestions'"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.tv_suggestion_3, "field 'tvSuggestions'")
        );
    target.vDividers = butterknife.ButterKnife.Finder.arrayOf(
        (android.view.View) finder.findRequiredView(source, R.id.v_divider1, "field 'vDividers'"),
        (android.view.View) finder.findRequiredView(source, R.id.v_divider2, "field 'vDividers'"),
        (android.view.View) finder.findRequiredView(source, R.id.v_divider3, "field 'vDividers'")
        ,
        (android.view.View) finder.findRequiredView(source, R.id.v_divider4, "field 'vDividers'")
        );
  }

  /**
   * Drops every view reference that inject set, so the target holds no bound views afterwards.
   */
  @Override public void reset(T target) {
    target.ivVoice = null;
    target.tvExtraIndicator = null;
    target.flCentralSlot = null;
    target.llContainer = null;
    target.flAdContainer = null;
    target.tvSuggestions = null;
    target.vDividers = null;
  }
}
