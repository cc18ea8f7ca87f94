/*
 * Turns keyboard input into edits on the current InputConnection of the bound KeyboardService
 * through one static instance. Key codes, emoji and picked suggestions arrive through the static
 * send methods. While prediction is on, letters collect in a composing buffer shown as composing
 * text, and any other key first commits that buffer. Each change to the buffer posts an
 * UpdateSuggestionsEvent on the bus, carrying the typed text or null when the buffer is empty.
 * bindKeyboardService must come before any key is handled, since the handlers reach the connection
 * through the service.
 */
package com.brivirel.emojikeypad.keyboard;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.keyboard.model.emoji.FlagEmojis;
import com.brivirel.emojikeypad.keyboard.view.emoji.EmojiView;
import com.brivirel.emojikeypad.keyboard.view.suggestions.WordDictionary;

import logging.debug.DebugLog;

/**
 * Manages input connection and updates writing state
 *
 */
public class InputManager {
    /**
     * Punctuation that belongs to the preceding word: when one of these is typed straight after a
     * space, the space is removed and added again after the symbol, so "hello " plus a comma
     * becomes "hello, ".
     */
    private static final String RIGHT_AFTER_WORD_SYMBOLS = ".,;:?!)]";
    private static InputManager instance = new InputManager();
    /**
     * Last selection seen by onUpdateSelection; both start at -1, so the first real update counts
     * as a change.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * Set after a suggestion is committed with its trailing space, so the next space key is
     * swallowed instead of doubling the space; any other key clears it.
     */
    private boolean skipSpace;
    private KeyboardService keyboardService;
    /**
     * Letters typed while prediction is on that are not yet committed; it mirrors the connection's
     * composing text.
     */
    private StringBuilder composing = new StringBuilder();
    private boolean predictionOn;

    static InputManager getInstance() {
        return instance;
    }

    public static void sendCode(int code) {
        instance.handleCode(code);
    }

    public static void sendEmoji(String emoji) {
        instance.handleEmoji(emoji);
        FlurryHelper.logEmojiSent(EmojiView.getCurrentCategoryIndex());
    }

    public static void sendPickedSuggestion(String suggestion) {
        instance.handleSuggestion(suggestion);
    }

    /**
     * A keyboard switch finishes an unfinished word; with nothing composed, only the suggestions
     * are refreshed.
     */
    public static void notifyKeyboardChanged() {
        if (instance.composing.length() > 0) {
            instance.commitTyped();
        } else {
            instance.updateSuggestions();
        }
    }

    void bindKeyboardService(KeyboardService keyboardService) {
        this.keyboardService = keyboardService;
    }

    void onFinishInputView() {
        commitTyped();
    }

    void setPredictionMode(boolean isOn) {
        predictionOn = isOn;
    }

    String getComposingText() {
        return composing.toString();
    }

    void onUpdateSelection(int newSelStart, int newSelEnd,
                           int candidatesEnd) {
        if (newSelStart != selectionStart || newSelEnd != selectionEnd) {
            selectionStart = newSelStart;
            selectionEnd = newSelEnd;
            InputConnection ic = getInputConnection();
            // If the cursor left the end of the composing region, for example after a tap
            // elsewhere in the field, the buffer is dropped and the editor keeps the text as
            // ordinary text.
            if (ic != null && composing.length() > 0
                    && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
                composing.setLength(0);
                updateSuggestions();
                ic.finishComposingText();
            }
        }
    }

    private void handleCode(int code) {
        // Space is excluded so that a space typed right after a picked suggestion can still be
        // swallowed.
        if (code != 32) {
            skipSpace = false;
        }
        // 10 and 32 are the character codes for newline and space; every code without a case of
        // its own is typed as a character.
        switch (code) {
            case -2:
                handleDelete();
                break;
            case 10:
                handleEnter();
                break;
            case 32:
                handleSpace();
                break;
            default:
                handleCharacter(code);
        }
    }

    private void handleEmoji(String emoji) {
        RecentEmojiStore.addRecentEmoji(emoji);
        // Text art is what the palette lays out as art: longer than 3 chars and not a flag.
        if (emoji.length() > 3 && !FlagEmojis.flags.contains(emoji)) {
            emoji += "\n";
        }
        getInputConnection().commitText(emoji, 1);
    }

    private InputConnection getInputConnection() {
        return keyboardService.getCurrentInputConnection();
    }

    private void handleEnter() {
        EditorInfo editorInfo = keyboardService.getCurrentInputEditorInfo();
        int imeOptionsActionId = EditorInfoHelper.getImeActionId(editorInfo);
        // Enter prefers an editor action: 256 from the helper performs the editor's own actionId,
        // any action other than IME_ACTION_NONE is performed as is, and only with no action is a
        // newline typed.
        if (imeOptionsActionId == 256) {
            getInputConnection().performEditorAction(
                    editorInfo.actionId);
        } else if (EditorInfo.IME_ACTION_NONE != imeOptionsActionId) {
            getInputConnection().performEditorAction(
                    imeOptionsActionId);
        } else {
            handleCharacter(10);
        }
    }

    private void handleDelete() {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            int length = composing.length();
            // Inside a word, only the buffer is shortened. A one-letter buffer is cleared and an
            // empty commit replaces the composing text. With no buffer, a DEL key event deletes in
            // the editor itself.
            if (length > 0) {
                if (length > 1) {
                    composing.delete(length - 1, length);
                    ic.setComposingText(composing, 1);
                    updateSuggestions();
                } else {
                    composing.setLength(0);
                    ic.commitText("", 0);
                    updateSuggestions();
                }
            } else {
                keyboardService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    private void handleSpace() {
        // Drops the space that would follow a picked suggestion, which was already committed with
        // one.
        if (skipSpace) {
            skipSpace = false;
            return;
        }
        if (!handleDoubleSpacePeriod()) {
            handleCharacter(32);
        }
    }

    private boolean handleDoubleSpacePeriod() {
        if (AppSettings.isDoubleSpacePeriod()) {
            CharSequence beforeCursorText = getInputConnection()
                    .getTextBeforeCursor(2, 0);
            // Needs the two chars before the cursor to be a char other than space or period
            // followed by a space, so "hi " plus a space becomes "hi. ".
            if (beforeCursorText != null
                    && beforeCursorText.length() > 1
                    && beforeCursorText.charAt(0) != ' '
                    && beforeCursorText.charAt(0) != '.'
                    && beforeCursorText.charAt(1) == ' ') {
                getInputConnection().deleteSurroundingText(1, 0);
                getInputConnection().commitText(". ", 1);
                return true;
            }
        }
        return false;
    }

    private void handleCharacter(int keyCode) {
        DebugLog.d("#handleCharacter");
        String text = String.valueOf((char) keyCode);
        InputConnection ic = getInputConnection();
        if (ic != null) {
            // Letters are composed only while prediction is on, and the keyboard is reloaded after
            // each one.
            if (predictionOn && Character.isLetter(keyCode)) {
                composing.append(text);
                ic.setComposingText(composing, 1);
                updateSuggestions();
                keyboardService.reloadKeyboard();
            } else {
                // Any other key ends the current word first; the punctuation spacing rule applies
                // only when no word was being composed.
                if (composing.length() > 0) {
                    commitTyped();
                } else if (RIGHT_AFTER_WORD_SYMBOLS.contains(text)
                        && isCharBeforeSpace()) {
                    getInputConnection()
                            .deleteSurroundingText(1, 0);
                    text += " ";
                }
                ic.commitText(text, text.length());
            }
        }
    }

    private void handleSuggestion(String suggestion) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            // The suggestion replaces the composing text and gets a trailing space; skipSpace then
            // drops the user's next space.
            ic.commitText(suggestion + " ",
                    suggestion.length() + 1);
            composing.setLength(0);
            updateSuggestions();
            skipSpace = true;
        }
    }

    private void commitTyped() {
        if (getInputConnection() != null) {
            // Commits whatever is composed, even an empty buffer; when learning is enabled, a
            // non-empty word is added to the dictionary before the buffer is cleared.
            getInputConnection().commitText(composing,
                    composing.length());
            if (composing.length() > 0 && AppSettings.isLearnNewWords()) {
                WordDictionary.addWord(composing.toString());
            }
            composing.setLength(0);
            updateSuggestions();
        }
    }

    private void updateSuggestions() {
        DebugLog.d("#updateSuggestions");
        // With prediction off, nothing is posted.
        if (!predictionOn) {
            return;
        }
        if (composing.length() > 0) {
            BusHelper.post(new UpdateSuggestionsEvent(composing.toString()));
        } else {
            // An empty buffer posts null rather than an empty string.
            BusHelper.post(new UpdateSuggestionsEvent(null));
        }
    }

    private boolean isCharBeforeSpace() {
        boolean result = false;
        CharSequence beforeCursorText = getInputConnection()
                .getTextBeforeCursor(1, 0);
        // True only when the char right before the cursor is a space; a null or empty read gives
        // false.
        if (beforeCursorText != null) {
            result = beforeCursorText.length() > 0
                    && beforeCursorText.charAt(0) == ' ';
        }
        return result;
    }

    /**
     * Event to update suggestions for the typed text
     *
     */
    public static class UpdateSuggestionsEvent {
        /**
         * Null when nothing is being composed.
         */
        public String typed;

        public UpdateSuggestionsEvent(String typed) {
            this.typed = typed;
        }
    }
}
