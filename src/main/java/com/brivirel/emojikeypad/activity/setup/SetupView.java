/*
 * Builds the setup screen from the setup_view layout and switches it between three looks: step 1,
 * step 2 and done. In steps 1 and 2, a three-item indicator marks the current step and the button
 * carries that step's action. On the done screen the indicator is hidden and a done image appears.
 * The button also turns into flat colored text, and the second instruction line becomes a second
 * action. Clicks go to two OnActionClickListener callbacks supplied by the owner, which decides
 * what each click means.
 */
package com.brivirel.emojikeypad.activity.setup;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;

public class SetupView extends RelativeLayout {

    @InjectView(R.id.tv_step_1) TextView tvStep1;
    @InjectView(R.id.tv_step_2) TextView tvStep2;
    @InjectView(R.id.tv_step_3) TextView tvStep3;
    @InjectView(R.id.ll_indicator) LinearLayout llIndicator;
    @InjectView(R.id.iv_done) ImageView ivDone;
    @InjectView(R.id.tv_instruction1) TextView tvInstruction1;
    @InjectView(R.id.tv_instruction2) TextView tvInstruction2;
    @InjectView(R.id.btn_setup) Button btnSetup;

    private OnActionClickListener instructionListener;
    private OnActionClickListener setupListener;

    public SetupView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.setup_view, this);
        // Injection must follow inflation, since it looks up the child views just added to this
        // layout.
        ButterKnife.inject(this);
    }

    public void setOnSetupClickListener(OnActionClickListener listener) {
        setupListener = listener;
    }

    public void setOnInstructionClickListener(OnActionClickListener listener) {
        instructionListener = listener;
    }

    public void showStep1() {
        llIndicator.setVisibility(VISIBLE);
        ivDone.setVisibility(GONE);
        setSelectedStepIndicator(0);
        tvInstruction1.setText(R.string.setup_step1_1);
        tvInstruction2.setText(R.string.setup_step1_2);
        tvInstruction2.setTextColor(Color.parseColor("#FF808080"));

        // The drawable is restored here because showDone replaces the background with a flat
        // transparent color.
        btnSetup.setBackgroundResource(R.drawable.bg_setup_btn);
        btnSetup.setText(R.string.setup_step1_btn);
        btnSetup.setTextColor(Color.WHITE);
    }

    public void showStep2() {
        llIndicator.setVisibility(VISIBLE);
        ivDone.setVisibility(GONE);
        setSelectedStepIndicator(1);
        tvInstruction1.setText(R.string.setup_step2_1);
        tvInstruction2.setText(R.string.setup_step2_2);
        tvInstruction2.setTextColor(Color.parseColor("#FF808080"));

        btnSetup.setBackgroundResource(R.drawable.bg_setup_btn);
        btnSetup.setText(R.string.setup_step2_btn);
        btnSetup.setTextColor(Color.WHITE);
    }

    public void showDone() {
        // INVISIBLE keeps the indicator's space in the layout, while the step screens use GONE on
        // the done image and so free its space.
        llIndicator.setVisibility(INVISIBLE);
        ivDone.setVisibility(VISIBLE);
        tvInstruction1.setText(R.string.setup_step3_1);
        tvInstruction2.setText(R.string.setup_step3_btn);
        // Colored like the button text, this line works as the done screen's second action;
        // SetupFragment acts on its clicks only in this state.
        tvInstruction2.setTextColor(App.getAppContext().getResources().getColor(R.color.setup_btn));

        btnSetup.setBackgroundColor(Color.TRANSPARENT);
        btnSetup.setText(R.string.set_emoji_theme);
        btnSetup.setTextColor(getResources().getColor(R.color.setup_btn));
    }

    /**
     * Selects only the view at index: 0 for step 1 and 1 for step 2. An index outside 0 to 2
     * clears all three.
     */
    private void setSelectedStepIndicator(int index) {
        TextView[] textViews = {tvStep1, tvStep2, tvStep3};
        for (int i=0; i<textViews.length; i++) {
            textViews[i].setSelected(i == index);
        }
    }

    @OnClick(R.id.btn_setup) void onSetupClick() {
        // Expects setOnSetupClickListener to have been called; SetupFragment sets both listeners
        // right after it creates this view.
        setupListener.onClick();
    }

    @OnClick(R.id.tv_instruction2) void onInstructionClick() {
        instructionListener.onClick();
    }
}
