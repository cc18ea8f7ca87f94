/*
 * Binds an EmojiView's fields to child views found by id in source and routes clicks on five of
 * them to the view's handler methods. inject looks up each id through the Finder, casts it to the
 * field's type and keeps the same View in a local so that a click listener can be attached to it.
 * Fields that have no handler are only assigned. reset drops the field references that inject set.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.emojikeypad.R;

public class EmojiView$$ViewInjector<T extends com.brivirel.emojikeypad.keyboard.view.emoji.EmojiView > implements Injector<T> {
  /**
   * Each id is looked up as required; the string passed with it names the field and the handler
   * method that depend on that view, for the library's error report.
   */
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'onLeftCellClick'");
    target.tvLeft = finder.castView(view, R.id.tv_left, "field 'tvLeft'");
    // DebouncingOnClickListener runs doClick only once for a burst of rapid taps, so
    // onLeftCellClick is not called twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onLeftCellClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter' and method 'onCenterCellClick'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCenterCellClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onRightCellClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRightCellClick();
      }
    });
    // viewPager and progress get no click listener; they are only cast to their declared field
    // types.
    target.viewPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
    target.progress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'progress'"), R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.tv_space, "field 'tvSpace' and method 'onSpaceClick'");
    target.tvSpace = finder.castView(view, R.id.tv_space, "field 'tvSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSpaceClick();
      }
    });
    // ivDelete is bound without a click handler; its input comes from the touch listener that
    // EmojiView sets on it.
    target.ivDelete = finder.castView(finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'"), R.id.iv_delete, "field 'ivDelete'");
    view = finder.findRequiredView(source, R.id.tv_keyboard, "field 'tvKeyboard' and method 'onKeyboardClick'");
    target.tvKeyboard = finder.castView(view, R.id.tv_keyboard, "field 'tvKeyboard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onKeyboardClick();
      }
    });
    target.tvRecentPlaceholder = finder.castView(finder.findRequiredView(source, R.id.tv_recent_placeholder, "field 'tvRecentPlaceholder'"), R.id.tv_recent_placeholder, "field 'tvRecentPlaceholder'");
    // Dividers are gathered in id order, four into the top list and three into the bottom list,
    // with one description string per list.
    target.dividersTop = Finder.listOf(
        finder.<View>findRequiredView(source, R.id.v_divider1, "field 'dividersTop'"),
        finder.<View>findRequiredView(source, R.id.v_divider2, "field 'dividersTop'"),
        finder.<View>findRequiredView(source, R.id.v_divider3, "field 'dividersTop'"),
        finder.<View>findRequiredView(source, R.id.v_divider4, "field 'dividersTop'")
    );
    target.dividersBottom = Finder.listOf(
        finder.<View>findRequiredView(source, R.id.v_divider5, "field 'dividersBottom'"),
        finder.<View>findRequiredView(source, R.id.v_divider6, "field 'dividersBottom'"),
        finder.<View>findRequiredView(source, R.id.v_divider7, "field 'dividersBottom'")
    );
  }

  /**
   * Nulls the eleven fields that inject set; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.tvLeft = null;
    target.tvCenter = null;
    target.tvRight = null;
    target.viewPager = null;
    target.progress = null;
    target.tvSpace = null;
    target.ivDelete = null;
    target.tvKeyboard = null;
    target.tvRecentPlaceholder = null;
    target.dividersTop = null;
    target.dividersBottom = null;
  }
}
