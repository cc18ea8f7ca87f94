/*
 * Binds SetupView's eight child views by id into its package-private fields and wires the button
 * and the second instruction text to SetupView's click methods. SetupView.init triggers it through
 * ButterKnife.inject after inflating its layout. reset nulls every bound field but leaves the
 * click listeners attached.
 */
package com.brivirel.emojikeypad.activity.setup;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.brivirel.emojikeypad.R;

public class SetupView$$ViewInjector<T extends SetupView> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    // findRequiredView fails when an id is missing, so the setup_view layout must contain all
    // eight ids; the description string names the field in that failure.
    target.tvStep1 = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_step_1, "field 'tvStep1'"), R.id.tv_step_1, "field 'tvStep1'");
    target.tvStep2 = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_step_2, "field 'tvStep2'"), R.id.tv_step_2, "field 'tvStep2'");
    target.tvStep3 = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_step_3, "field 'tvStep3'"), R.id.tv_step_3, "field 'tvStep3'");
    target.llIndicator = (android.widget.LinearLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.ll_indicator, "field 'llIndicator'"), R.id.ll_indicator, "field 'llIndicator'");
    target.ivDone = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.iv_done, "field 'ivDone'"), R.id.iv_done, "field 'ivDone'");
    target.tvInstruction1 = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.tv_instruction1, "field 'tvInstruction1'"), R.id.tv_instruction1, "field 'tvInstruction1'");
    android.view.View view;
    // The same looked-up view is used for the field cast and for the click listener, so the
    // listener is attached to exactly the view stored in tvInstruction2.
    view = (android.view.View) finder.findRequiredView(source, R.id.tv_instruction2, "field 'tvInstruction2' and method 'onInstructionClick'");
    target.tvInstruction2 = (android.widget.TextView) finder.castView(view, R.id.tv_instruction2, "field 'tvInstruction2'");
    // The debouncing listener suppresses rapid repeat clicks before calling doClick. doClick
    // forwards to SetupView.onInstructionClick and from there to the fragment's listener.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onInstructionClick();
        }
      });
    view = (android.view.View) finder.findRequiredView(source, R.id.btn_setup, "field 'btnSetup' and method 'onSetupClick'");
    // Same pattern as above: the button's clicks reach onSetupClick.
    target.btnSetup = (android.widget.Button) finder.castView(view, R.id.btn_setup, "field 'btnSetup'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onSetupClick();
        }
      });
  }

  /**
   * Only the view fields are cleared here; the click listeners set in inject stay attached to
   * their views.
   */
  @Override public void reset(T target) {
    target.tvStep1 = null;
    target.tvStep2 = null;
    target.tvStep3 = null;
    target.llIndicator = null;
    target.ivDone = null;
    target.tvInstruction1 = null;
    target.tvInstruction2 = null;
    target.btnSetup = null;
  }
}
