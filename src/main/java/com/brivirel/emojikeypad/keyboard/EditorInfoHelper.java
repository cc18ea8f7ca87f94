/*
 * Interprets the EditorInfo that an editor sends to the keyboard: which action the enter key
 * should trigger, what label that key should show in the current language, and whether word
 * prediction suits the field. getEnterKeyLabel builds on getImeActionId, while
 * shouldEnablePrediction reads only inputType.
 */
package com.brivirel.emojikeypad.keyboard;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;

public class EditorInfoHelper {

    /**
     * The no-enter-action flag is checked first, so such a field gets IME_ACTION_NONE even when it
     * also sets an action or label. Otherwise only the action bits of imeOptions are returned, so
     * IME_ACTION_DONE combined with IME_FLAG_NO_EXTRACT_UI yields IME_ACTION_DONE.
     */
    public static int getImeActionId(EditorInfo editorInfo) {
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            // Custom action label
            return 256;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /**
     * Multi-line text always gets the plain enter label. Other fields map their action id to a
     * localized label, and NONE, UNSPECIFIED and the custom-label id 256 all fall through to the
     * enter label.
     */
    public static String getEnterKeyLabel(EditorInfo editorInfo) {
        String enterKeyLabel;

        Language currentLanguage = LanguagesManager.getCurrentLanguage();

        // Show enter on multiline fields regardless of ime flag
        if ((editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            enterKeyLabel = currentLanguage.getEnterLabel();
        } else {
            switch (EditorInfoHelper.getImeActionId(editorInfo)) {
                case EditorInfo.IME_ACTION_GO:
                    enterKeyLabel = currentLanguage.getGoLabel();
                    break;

                case EditorInfo.IME_ACTION_SEARCH:
                    enterKeyLabel = currentLanguage.getSearchLabel();
                    break;

                case EditorInfo.IME_ACTION_SEND:
                    enterKeyLabel = currentLanguage.getSendLabel();
                    break;

                case EditorInfo.IME_ACTION_NEXT:
                    enterKeyLabel = currentLanguage.getNextLabel();
                    break;

                case EditorInfo.IME_ACTION_DONE:
                    enterKeyLabel = currentLanguage.getDoneLabel();
                    break;

                case EditorInfo.IME_ACTION_PREVIOUS:
                    enterKeyLabel = currentLanguage.getPrevLabel();
                    break;

                default:
                    enterKeyLabel = currentLanguage.getEnterLabel();
            }
        }

        return enterKeyLabel;
    }

    /**
     * Help method to check if prediction should be enabled (disabled) depending
     * on inputType flags of the view. Such fields as password don't
     * require predictions
     *
     * @param editorInfo info retrieved with {@link android.inputmethodservice.InputMethodService#getCurrentInputEditorInfo()} or
     *                   {@link android.inputmethodservice.InputMethodService#onStartInputView(EditorInfo, boolean)}
     * @return {@code true} if should enable predictions, otherwise {@code false}
     */
    public static boolean shouldEnablePrediction(EditorInfo editorInfo) {
        // Only the text class can get predictions; number, phone and date classes return false at
        // once.
        if ((editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
            int flags = editorInfo.inputType & InputType.TYPE_MASK_FLAGS;

            // Example: a text field with the email-address variation and no flags passes every
            // check and returns true, while any password variation, the no-suggestions flag or the
            // auto-complete flag returns false.
            if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                    || (flags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0
                    || (flags & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
