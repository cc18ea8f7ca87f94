/*
 * Walks the user through enabling this keyboard. Step 1 opens the system input method settings,
 * step 2 opens the input method picker so the keyboard can become the default, and step 3 shows a
 * done screen whose two actions are posted as bus events. updateStep works out the step from the
 * current keyboard state and redraws SetupView only when that differs from the step field. It runs
 * on every resume and on each input-method-changed broadcast. The settings observer and the
 * broadcast receiver live from onCreate to onDestroy, so they keep working while the system
 * screens cover this fragment.
 */
package com.brivirel.emojikeypad.activity.setup;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.InputMethodUtils;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.helpers.GoogleAnalyticsHelper;

public class SetupFragment extends Fragment {

    private SetupView setupView;
    /**
     * Stays 0 until the first updateStep and is reset to 0 after a done-screen action, so the next
     * updateStep always redraws.
     */
    int step;

    private final ContentObserver settingsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // go back when user enabled keyboard
            if (InputMethodUtils.isKeyboardEnabled()) {
                // 111 matches the request code used to open the input method settings in the step
                // 1 click handler, so that screen closes once the keyboard is enabled.
                getActivity().finishActivity(111);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing true means a change under any secure setting notifies the observer, not only a
        // change to the exact URI.
        getActivity().getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, settingsObserver);
        getActivity().registerReceiver(inputMethodReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupView = new SetupView(getActivity());
        setupView.setOnSetupClickListener(setupClickListener);
        setupView.setOnInstructionClickListener(instructionClickListener);

        return setupView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbarTitle();
    }

    private void setToolbarTitle() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.use_emoji_keypad);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateStep();
        // Logged on every resume, including each return from the system screens.
        FlurryHelper.logShowTutorial();
        GoogleAnalyticsHelper.showTutorialEvent();
    }

    /**
     * Analytics record a passed step only for a direct move from 1 to 2 or from 2 to 3. For
     * example, going from 0 or 1 straight to 3 logs nothing.
     */
    final void updateStep() {
        if (!InputMethodUtils.isKeyboardEnabled()) {
            if (step != 1) {
                showStep1();
            }
        } else if (!InputMethodUtils.isKeyboardDefault()) {
            if (step != 2) {
                if (step == 1) {
                    FlurryHelper.logTutorialPassed("one");
                    GoogleAnalyticsHelper.tutorialPassedEvent("one");
                }
                showStep2();
            }
        } else {
            if (step != 3) {
                if (step == 2) {
                    FlurryHelper.logTutorialPassed("two");
                    GoogleAnalyticsHelper.tutorialPassedEvent("two");
                }
                showStep3();
            }
        }
    }

    private void showStep1() {
        step = 1;
        setupView.showStep1();
    }

    private void showStep2() {
        step = 2;
        setupView.showStep2();
    }

    private void showStep3() {
        step = 3;
        setupView.showDone();
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(settingsObserver);
        getActivity().unregisterReceiver(inputMethodReceiver);
        super.onDestroy();
    }

    private OnActionClickListener setupClickListener = new OnActionClickListener() {
        @Override
        public void onClick() {
            switch (step) {
                case 1:
                    // start activity for result. returns back when input method enabled
                    getActivity().startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 111);
                    break;

                case 2:
                    // show input method picker
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // After the user chooses in the picker, the system broadcasts the input method
                    // change, which runs updateStep again through the receiver below.
                    imm.showInputMethodPicker();
                    break;

                case 3:
                    // Clearing the step first means the next updateStep redraws the done screen
                    // instead of skipping it because step already equals 3.
                    step = 0;
                    BusHelper.post(new ThemeSetupAction());
                    break;
            }
        }
    };

    private OnActionClickListener instructionClickListener = new OnActionClickListener() {
        @Override
        public void onClick() {
            // Only the done screen acts on the instruction text, where it shows an action label;
            // clicks on it in steps 1 and 2 are ignored.
            switch (step) {
                case 3:
                    // complete setup
                    step = 0;
                    BusHelper.post(new CompleteSetupAction());
                    break;
            }
        }
    };

    private BroadcastReceiver inputMethodReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update setup step when input method change actually happens
            updateStep();
        }
    };
}
