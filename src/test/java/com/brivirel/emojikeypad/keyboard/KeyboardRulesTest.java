/*
 * Robolectric tests pin down the keyboard's core rules: how layout points map to keys, how the
 * enter key's label and action come from the field's EditorInfo, where prediction is allowed, how
 * text art and the ad refresh timer behave, and how languages cycle and change letter case. Some
 * tests drive a KeyboardHarness, which the @After hook closes; others call static helpers
 * directly. The language tests rely on English being the current and only enabled language when
 * each test starts.
 */
package com.brivirel.emojikeypad.keyboard;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.service_events.RefreshAdEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the keyboard jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {

    /**
     * Opened only by tests that need a running keyboard service, and closed after each test.
     */
    private KeyboardHarness kb;

    @After
    public void close() {
        // Tests that use only the static helpers leave the harness null.
        if (kb != null) {
            kb.close();
        }
    }

    @Test
    public void everyPointOfEveryKeyHitsThatKeyAndNothingOutside() {
        for (int xml : new int[]{R.xml.en_main, R.xml.en_symbols, R.xml.en_numbers}) {
            KeyboardLayout layout = new KeyboardLayout(RuntimeEnvironment.getApplication(), xml);
            for (XmlKey key : layout.getKeys()) {
                // Samples every third pixel in both directions: a key with left 0 and width 10 is
                // probed at x = 0, 3, 6, 9.
                for (int x = key.left; x < key.left + key.width; x += 3) {
                    for (int y = key.top; y < key.top + key.height; y += 3) {
                        assertSame(key.getCode() + " at " + x + "," + y, key, layout.getKeyAt(x, y));
                    }
                }
                // A step of 3 can skip the last column and row, so the bottom-right pixel, one
                // less than left + width and top + height, is checked on its own.
                int right = key.left + key.width - 1, bottom = key.top + key.height - 1;
                assertSame(key, layout.getKeyAt(right, bottom));
            }
            // x = -1 is left of every key, and y equal to the layout height is one row past the
            // last, so both must find no key.
            assertNull(layout.getKeyAt(-1, 0));
            assertNull(layout.getKeyAt(0, layout.getHeight()));
        }
    }

    @Test
    public void enterKeyLabelFollowsTheFieldsActionInTheCurrentLanguage() {
        // Actions and labels pair up by index; the last pair shows that an unspecified action
        // falls back to the plain enter label.
        int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_PREVIOUS, EditorInfo.IME_ACTION_UNSPECIFIED};
        Language en = Language.en;
        String[] labels = {en.getGoLabel(), en.getSearchLabel(), en.getSendLabel(), en.getNextLabel(),
                en.getDoneLabel(), en.getPrevLabel(), en.getEnterLabel()};
        EditorInfo info = new EditorInfo();
        info.inputType = TYPE_CLASS_TEXT;
        for (int i = 0; i < actions.length; i++) {
            info.imeOptions = actions[i];
            assertEquals(labels[i], EditorInfoHelper.getEnterKeyLabel(info));
        }
        // The no-enter-action flag overrides the search action: the label becomes the enter label
        // and the action id becomes IME_ACTION_NONE.
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        assertEquals(en.getEnterLabel(), EditorInfoHelper.getEnterKeyLabel(info));
        assertEquals(EditorInfo.IME_ACTION_NONE, EditorInfoHelper.getImeActionId(info));
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        // A multi-line field shows the enter label even when its action is search.
        info.inputType = TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        assertEquals(en.getEnterLabel(), EditorInfoHelper.getEnterKeyLabel(info));
        // A custom action label takes over the action id, and the helper must return 256 for it.
        info.actionLabel = "Post";
        assertEquals(256, EditorInfoHelper.getImeActionId(info));

        // English was current, so one switch makes German current; the action label is cleared so
        // the search label comes from German.
        LanguagesManager.enableLanguage(Language.de);
        LanguagesManager.switchLanguage();
        info.inputType = TYPE_CLASS_TEXT;
        info.actionLabel = null;
        assertEquals(Language.de.getSearchLabel(), EditorInfoHelper.getEnterKeyLabel(info));
    }

    @Test
    public void enterInsertsNewlineInMultiLineFieldAndRunsCustomAction() {
        // Key code 10 is the character code of a newline, so in a multi-line field it types "\n"
        // between the letters.
        kb = new KeyboardHarness(TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        kb.type("a");
        kb.tapKey(10);
        kb.type("b");
        assertEquals("a\nb", kb.text());
        kb.close();

        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        final int[] action = {0};
        // The field gets its own action label and id 42, and the listener records the id it
        // receives.
        kb.field.setImeActionLabel("Post", 42);
        kb.field.setOnEditorActionListener((v, id, event) -> {
            action[0] = id;
            return true;
        });
        // Input is restarted after the label is set, so the enter tap runs the field's action and
        // delivers 42.
        kb.startInput();
        kb.tapKey(10);
        assertEquals(42, action[0]);
    }

    @Test
    public void predictionOnlyInPlainTextFields() {
        // Prediction is off for every password variation, for the no-suggestions flag even with
        // sentence caps, for auto-complete combined with multi-line, and for the number, phone and
        // date classes.
        int[] off = {TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
                TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME};
        EditorInfo info = new EditorInfo();
        for (int type : off) {
            info.inputType = type;
            assertFalse(Integer.toHexString(type), EditorInfoHelper.shouldEnablePrediction(info));
        }
        // The email variation is still a plain text field, so prediction stays on.
        info.inputType = TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        assertTrue(EditorInfoHelper.shouldEnablePrediction(info));

        // In a password field the suggestion strip is GONE, and letters are committed straight
        // away, leaving no composing span (start -1).
        kb = new KeyboardHarness(TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.suggestions_view).getVisibility());
        kb.type("he");
        assertEquals(-1, android.view.inputmethod.BaseInputConnection.getComposingSpanStart(kb.field.getText()));
        assertEquals("he", kb.text());
    }

    @Test
    public void restartingInputKeepsOneAdRefreshCycle() {
        kb = new KeyboardHarness(TYPE_CLASS_TEXT, 0);
        final int[] refreshes = {0};
        // An anonymous subscriber on the event bus counts each RefreshAdEvent; it is unregistered
        // before the assert.
        Object strip = new Object() {
            @Subscribe
            public void on(RefreshAdEvent event) {
                refreshes[0]++;
            }
        };
        BusHelper.register(strip);
        // Passing true reports a restart of the same field; after one refresh interval (seconds,
        // scaled to ms) plus a 100 ms margin, exactly one refresh must have fired, so a restart
        // adds no second timer.
        kb.service.onStartInputView(kb.info, true);
        KeyboardHarness.later(AppPreferences.getInstance().getAdRefreshInterval() * 1000L + 100);
        BusHelper.unregister(strip);
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void onlyTextArtGetsANewline() {
        kb = new KeyboardHarness(TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        // A flag emoji made of two regional indicators is sent as is, while the text-art face gets
        // a trailing newline.
        InputManager.sendEmoji("\uD83C\uDDFA\uD83C\uDDF8");
        InputManager.sendEmoji("(\u2022\u203F\u2022)");
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8(\u2022\u203F\u2022)\n", kb.text());
    }

    @Test
    public void languagesCycleInOrderSkippingDisabledOnes() {
        assertEquals(Language.en, LanguagesManager.getCurrentLanguage());
        LanguagesManager.enableLanguage(Language.tr);
        LanguagesManager.enableLanguage(Language.de);
        // English plus the two languages just enabled.
        assertEquals(3, LanguagesManager.getEnabledLanguagesCount());
        // Switching runs de, tr, en and then wraps back to de, which is not the order the
        // languages were enabled in.
        Language[] expected = {Language.de, Language.tr, Language.en, Language.de};
        for (Language language : expected) {
            LanguagesManager.switchLanguage();
            assertEquals(language, LanguagesManager.getCurrentLanguage());
        }
        // Disabling the current language (de) moves the current language on to tr.
        LanguagesManager.disableLanguage(Language.de);
        assertEquals(Language.tr, LanguagesManager.getCurrentLanguage());
        assertFalse(LanguagesManager.isLanguageEnabled(Language.de));

        // After a save and reload, en and tr stay enabled, and the current language reads back as
        // en rather than tr.
        LanguagesManager.saveToPersistentStorage();
        LanguagesManager.loadFromPersistentStorage();
        assertEquals(2, LanguagesManager.getEnabledLanguagesCount());
        assertEquals(Language.en, LanguagesManager.getCurrentLanguage());
    }

    @Test
    public void turkishCaseRulesApplyOnlyInTurkish() {
        // Outside Turkish, 'i' uppercases to 'I' and "IT" lowercases to "it"; the int overload
        // returns -1 unchanged.
        assertEquals('I', LanguagesManager.toUpperCase('i'));
        assertEquals("I", LanguagesManager.toLowerCase("I"));
        assertEquals("it", LanguagesManager.toLowerCase("IT"));
        assertEquals(-1, LanguagesManager.toUpperCase(-1));

        LanguagesManager.enableLanguage(Language.tr);
        LanguagesManager.switchLanguage();
        assertEquals(Language.tr, LanguagesManager.getCurrentLanguage());
        // In Turkish, 'i' uppercases to dotted capital I (U+0130) and "I" lowercases to dotless i
        // (U+0131), including inside whole strings; -1 still passes through unchanged.
        assertEquals('\u0130', LanguagesManager.toUpperCase('i'));
        assertEquals("\u0131", LanguagesManager.toLowerCase("I"));
        assertEquals("\u0130S", LanguagesManager.toUpperCase("is"));
        assertEquals(-1, LanguagesManager.toUpperCase(-1));
    }
}
