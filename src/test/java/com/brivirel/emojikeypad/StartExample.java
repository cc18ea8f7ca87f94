package com.brivirel.emojikeypad;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivirel.appmessages.AppMessagesActivity;
import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.keyboard.KeyboardHarness;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.view.keyboard.regular.KeyboardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import campaigns.CampaignsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric and prints what each started screen shows.
 * The App class starts from the manifest; MainActivity is started as the launcher would, then the
 * keyboard is bound to a text field as the system would. The campaign library talks to the
 * campaigns server stand-in (stubs/campaigns) with its sample campaigns. Not run by the test command (its name is
 * not a test's); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static CampaignsServer server;

    /** The campaigns server stand-in with its sample campaigns, running before the App starts. */
    @BeforeClass
    public static void startCampaignsServer() throws Exception {
        server = CampaignsServer.start(0, new File("stubs/campaigns/campaigns.json"));
        System.setProperty("appmessages.server", server.url());
    }

    @Test
    public void start() throws Exception {

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        KeyboardHarness.idle();
        print("MainActivity", main.get().getWindow().getDecorView());

        Intent campaign = null;
        for (int i = 0; i < 250 && campaign == null; i++) {
            Thread.sleep(20);
            KeyboardHarness.idle();
            campaign = shadowOf(main.get()).getNextStartedActivity();
        }
        if (campaign != null) {
            Robolectric.buildActivity(AppMessagesActivity.class, campaign).setup();
            KeyboardHarness.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== Campaign shows:\n  [" + shadowOf(dialog).getTitle() + "]\n  ["
                    + shadowOf(dialog).getMessage() + "]\n");
        }
        server.stop();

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
