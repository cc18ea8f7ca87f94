package com.brivirel.emojikeypad;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.keyboard.KeyboardHarness;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.view.keyboard.regular.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the host's part under Robolectric and prints what each started screen shows.
 * The App class starts from the manifest; MainActivity is started as the launcher would, then the
 * keyboard is bound to a text field as the system would. Not run by the test command (its name is
 * not a test's); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        KeyboardHarness.idle();
        print("MainActivity", main.get().getWindow().getDecorView());

        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        print("Keyboard", keyboard.inputView);
    }

    private static void print(String screen, View root) {
        StringBuilder out = new StringBuilder("== " + screen + " shows:\n");
        collect(root, out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof KeyboardView) {
            out.append("  keys:");
            for (XmlKey key : new KeyboardLayout(view.getContext(), ((KeyboardView) view).getXmlRes()).getKeys()) {
                out.append(' ').append(key.getLabel());
            }
            out.append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
