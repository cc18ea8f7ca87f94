/*
 * Tests the keyboard end to end through KeyboardHarness. Each test opens a harness for a text
 * field with a given input type and IME action, then taps, holds and slides on keys found by their
 * codes. It checks the field's text, the layout shown, the popups and the intents started. Only
 * one harness is open at a time: open() closes the previous one, and the @After method closes the
 * last one and unregisters the AppSettings listener that setting() registers. Two shadows replace
 * system services in the tests that name them in @Config, and they record calls in static fields
 * that those tests zero before acting.
 */
package com.brivirel.emojikeypad.keyboard;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.activity.settings.SettingsFragment;
import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import static android.text.InputType.TYPE_CLASS_NUMBER;
import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
import static com.brivirel.emojikeypad.keyboard.KeyboardHarness.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per keyboard job, each driven by touches on the keyboard view of a bound text field. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest {

    private KeyboardHarness kb;

    /**
     * Unregistering here stops a listener that setting() registered from carrying its cache
     * updates into the next test.
     */
    @After
    public void close() {
        if (kb != null) {
            kb.close();
        }
        AppSettings.unregisterListener();
    }

    /**
     * Tests that reopen the keyboard with a new input type or language rely on the previous
     * service being shut down first.
     */
    private KeyboardHarness open(int inputType, int imeOptions) {
        if (kb != null) {
            kb.close();
        }
        return kb = new KeyboardHarness(inputType, imeOptions);
    }

    /** Changes settings as the settings screen does: the registered listener updates the cache. */
    static void setting(String key, Object value) {
        // The listener must be registered before the commit so that the cached settings the
        // keyboard reads pick up the change.
        AppSettings.registerListener();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any value that is not a Boolean is cast to Integer, so callers may pass only
            // booleans and ints.
            editor.putInt(key, (Integer) value);
        }
        editor.commit();
    }

    /**
     * x() and y() give a key's centre in keyboard-view coordinates, for touches sent one event at
     * a time.
     */
    private float x(int code) {
        XmlKey key = kb.key(code);
        return key.left + key.width / 2f;
    }

    private float y(int code) {
        XmlKey key = kb.key(code);
        return key.top + key.height / 2f;
    }

    @Test
    public void lettersSpaceDeleteRepeatAndEnterAction() {
        open(TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        final int[] action = {0};
        // Records the action id the keyboard sends to the field and returns true to mark it
        // handled.
        kb.field.setOnEditorActionListener((v, id, event) -> {
            action[0] = id;
            return true;
        });
        // A finger down without an up shows the key preview popup holding the key's letter.
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_DOWN, x('h'), y('h'));
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        assertEquals("h", ((TextView) preview.getContentView()).getText().toString());
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_UP, x('h'), y('h'));
        // Once released, the preview is hidden within 100 ms.
        later(100);
        assertFalse(preview.isShowing());
        // "h" then "i yo" gives "hi yo"; key -2 deletes one character, leaving "hi y".
        kb.type("i yo");
        kb.tapKey(-2);
        assertEquals("hi y", kb.text());

        // "hi y" plus "uabcdef" is 11 characters, and the five deletes of the hold below leave the
        // 6 of "hi yua".
        kb.type("uabcdef");
        // Held 460 ms: one delete at 400 ms, three at 450 ms, one more on release.
        kb.holdKey(-2, 460);
        assertEquals("hi yua", kb.text());
        // A gesture the system cancels lets the key go: nothing more is deleted.
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_DOWN, x(-2), y(-2));
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_CANCEL, x(-2), y(-2));
        later(1000);
        assertEquals("hi yua", kb.text());

        // Code 10 is the enter key; for an IME_ACTION_SEND field it carries the language's send
        // label, and tapping it performs that action.
        assertEquals(Language.en.getSendLabel(), kb.key(10).getLabel());
        kb.tapKey(10);
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
    }

    @Test
    public void shiftCapsLockAutoCapsDoubleSpaceAndPunctuation() {
        // TYPE_TEXT_FLAG_CAP_SENTENCES turns on capitalisation at the start of the field and after
        // each sentence end.
        open(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        // The expected text shows the rules together: the space typed before "." ends up after it,
        // letters starting sentences are capitalised, and the double space after "ok" becomes ".
        // ".
        kb.type("hi .ok  a");
        assertEquals("Hi. Ok. A", kb.text());

        // Key -1 is shift; one tap capitalises only the next letter, so "bc" becomes "Bc".
        kb.tapKey(-1);
        // Shift on draws the shift key checkable; caps lock draws it checked.
        assertFalse(drawnChecked(kb.key(-1)));
        kb.type("bc");
        assertEquals("Hi. Ok. ABc", kb.text());

        // A 1000 ms hold on shift turns on caps lock, so both "d" and "e" come out upper case.
        kb.holdKey(-1, 1000);
        kb.type("de");
        assertEquals("Hi. Ok. ABcDE", kb.text());
        assertTrue(kb.layout().isCapsLocked());
        assertTrue(drawnChecked(kb.key(-1)));
    }

    /**
     * Looks in the icon's current drawable state for state_checked, which the asserts tie to caps
     * lock being on.
     */
    private static boolean drawnChecked(XmlKey key) {
        return Arrays.stream(key.getIcon().getState()).anyMatch(s -> s == android.R.attr.state_checked);
    }

    @Test
    public void longPressOpensPopupAndSlideTypesChosenCode() {
        // Released in place after the hold, the key types its popup's only code, with no slide
        // needed.
        open(TYPE_CLASS_TEXT, 0);
        // 'i' has one extra code: its popup holds only that one.
        kb.holdKey('i', 1000);
        assertEquals("\u00ed", kb.text());

        // 'e' has two: the first opens under the finger, sliding one popup key left picks the other.
        int popupKeyWidth = RuntimeEnvironment.getApplication().getResources()
                .getDimensionPixelSize(R.dimen.popup_keyboard_key_width);
        // Held and released in place, 'e' types the first of its two extra codes, the second
        // character of the expected text.
        kb.holdKey('e', 1000);
        float x = x('e'), y = y('e');
        int height = kb.inputView.getHeight();
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_DOWN, x, y);
        later(1000);
        // The dark overlay covers the keyboard while the popup is open, and the input view keeps its height.
        assertEquals(View.VISIBLE, kb.inputView.findViewById(R.id.v_dark_overlay).getVisibility());
        assertEquals(height, kb.inputView.getHeight());
        // Moving one popup-key width left selects the other code, which is typed on release as the
        // third character.
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_MOVE, x - popupKeyWidth, y);
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_UP, x - popupKeyWidth, y);
        assertEquals("\u00ed\u00e9\u00e8", kb.text());

        // A cancelled gesture closes the popup without typing; the next tap types its own key.
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_DOWN, x, y);
        later(1000);
        KeyboardHarness.touch(kb.keyboardView(), MotionEvent.ACTION_CANCEL, x, y);
        kb.tapKey('a');
        assertEquals("\u00ed\u00e9\u00e8a", kb.text());
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void layoutSwitchesNumericFieldThemesAndInputPicker() {
        open(TYPE_CLASS_TEXT, 0);
        // Key -7 steps from the main layout to symbols and then to numbers.
        kb.tapKey(-7);
        assertEquals(R.xml.en_symbols, kb.layout().getResId());
        kb.tapKey(-7);
        assertEquals(R.xml.en_numbers, kb.layout().getResId());
        kb.tapKey('1');
        // The pad's bottom row lies within the keyboard view, so a finger reaches ABC.
        kb.tapKeyInWindow(-6);
        assertEquals(R.xml.en_main, kb.layout().getResId());
        kb.tapKey('a');
        assertEquals("1a", kb.text());

        Application app = RuntimeEnvironment.getApplication();
        // Holding -7 starts MainActivity with the OPEN_THEMES extra and leaves the layout as it
        // was.
        kb.holdKey(-7, 1000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.brivirel.emojikeypad.WIDGET.OPEN_THEMES", started.getStringExtra("EXTRA"));
        assertEquals(R.xml.en_main, kb.layout().getResId());

        // The count is static and outlives earlier tests, so it is zeroed before counting.
        PickerShadow.shown = 0;
        // Holding space asks for the input-method picker once and types nothing.
        kb.holdKey(' ', 1000);
        assertEquals(1, PickerShadow.shown);
        assertEquals("1a", kb.text());

        // A number field opens on a layout other than the main letters, and its digit keys type
        // directly.
        open(TYPE_CLASS_NUMBER, 0);
        assertNotEquals(R.xml.en_main, kb.layout().getResId());
        kb.type("12");
        assertEquals("12", kb.text());
    }

    @Test
    public void globeKeyCyclesLanguagesAndLabelsSpace() {
        open(TYPE_CLASS_TEXT, 0);
        XmlKey space = kb.key(' ');
        // With only English enabled there is no globe key (-3), and space spans five letter
        // widths, within 1 px.
        assertNull(kb.key(-3));
        assertEquals(kb.key('a').width * 5, space.width, 1);

        // The language list is read when a keyboard opens, so after enabling French the harness is
        // reopened.
        LanguagesManager.enableLanguage(Language.fr);
        open(TYPE_CLASS_TEXT, 0);
        kb.tapKey(-3);
        assertEquals(Language.fr, LanguagesManager.getCurrentLanguage());
        assertEquals(R.xml.fr_main, kb.layout().getResId());
        // Right after the switch, space shows the language's name; 700 ms later it shows the
        // language's space label instead.
        assertEquals(Language.fr.name, kb.key(' ').getLabel());
        later(700);
        assertEquals(Language.fr.getSpaceLabel(), kb.key(' ').getLabel());
        // A second globe tap cycles back to English and its main layout.
        kb.tapKey(-3);
        assertEquals(Language.en, LanguagesManager.getCurrentLanguage());
        assertEquals(R.xml.en_main, kb.layout().getResId());
    }

    @Test
    public void suggestionsCompletePickPopupAndLearn() {
        open(TYPE_CLASS_TEXT, 0);
        TextView slot = (TextView) kb.inputView.findViewById(R.id.tv_suggestion_1);
        // With the field empty, the first slot offers the language's first frequent word.
        assertEquals(Language.en.getFrequentWords().get(0), slot.getText().toString());

        kb.type("he");
        // The prefix "he" completes to "hello"; clicking the slot replaces the prefix and adds a
        // space.
        assertEquals("hello", slot.getText().toString());
        slot.performClick();
        assertEquals("hello ", kb.text());

        kb.type("h");
        // After "h", the extra indicator shows that more candidates exist than fit the slots; a
        // long click opens a popup listing them, and "home" is picked from it.
        View extra = kb.inputView.findViewById(R.id.tv_extra_indicator);
        assertEquals(View.VISIBLE, extra.getVisibility());
        slot.performLongClick();
        KeyboardHarness.idle();
        TextView more = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), "home");
        more.performClick();
        assertEquals("hello home ", kb.text());

        // "zork" is unknown, so typing it and a space learns it, and the prefix "zo" then offers
        // it in the first slot.
        kb.type("zork zo");
        assertEquals("zork", slot.getText().toString());

        // The learnt word is kept in the language's store: a new keyboard still offers it.
        open(TYPE_CLASS_TEXT, 0);
        kb.type("zo");
        slot = (TextView) kb.inputView.findViewById(R.id.tv_suggestion_1);
        assertEquals("zork", slot.getText().toString());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; returns null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void voiceButtonWithoutRecogniserToastsAndSettingHidesIt() {
        open(TYPE_CLASS_TEXT, 0);
        View voice = kb.inputView.findViewById(R.id.iv_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // With nothing installed to handle voice input, tapping the button shows the not_installed
        // toast.
        voice.performClick();
        KeyboardHarness.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_installed),
                ShadowToast.getTextOfLatestToast());

        // The settings screen, opened from the settings app's drawer, turns it off.
        ActivityController<MainActivity> main = TestSupport.startMain(null);
        TestSupport.click(main.get(), R.id.tv_settings);
        SettingsFragment settings = (SettingsFragment) TestSupport.shown(main.get());
        // Clicking the voice-input preference toggles it, and the change reaches the open
        // keyboard, which hides the button.
        settings.findPreference(AppSettings.voiceInputKey).performClick(settings.getPreferenceScreen());
        TestSupport.settle();
        assertNotEquals(View.VISIBLE, voice.getVisibility());
        TestSupport.stop(main);
    }

    @Test
    @Config(shadows = SoundShadow.class)
    public void vibrationAndClickSoundFollowSettings() {
        open(TYPE_CLASS_TEXT, 0);
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Both settings are off before the first tap, so neither a vibration nor a click sound is
        // recorded.
        setting(AppSettings.vibroKey, false);
        setting(AppSettings.soundKey, false);
        SoundShadow.played = 0;
        kb.tapKey('a');
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, SoundShadow.played);

        setting(AppSettings.vibroKey, true);
        // A duration of 40 and a volume of 80 reach the system as 40 ms of vibration and a volume
        // of 0.8, the setting being read as a percentage.
        setting(AppSettings.vibroDurationKey, 40);
        setting(AppSettings.soundKey, true);
        setting(AppSettings.soundVolumeKey, 80);
        kb.tapKey('b');
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, SoundShadow.played);
        // The key press plays the standard key-press effect.
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, SoundShadow.effect);
        assertEquals(0.8f, SoundShadow.volume, 0.001f);
    }

    /** Counts input-method pickers asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so the test can read the count through the class without holding the shadow
         * instance.
         */
        static int shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown++;
        }
    }

    /** Records the key-click sounds played. */
    @Implements(AudioManager.class)
    public static class SoundShadow extends ShadowAudioManager {
        /**
         * effect and volume keep only the arguments of the last call, while played counts every
         * call.
         */
        static int played;
        static int effect;
        static float volume;

        @Implementation
        protected void playSoundEffect(int effectType, float soundVolume) {
            played++;
            effect = effectType;
            volume = soundVolume;
        }
    }
}
