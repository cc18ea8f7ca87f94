/*
 * Runs one of two background jobs, chosen by the intent action, on the IntentService worker
 * thread. "CHECK_FORBIDDEN" classifies the glyphs of every category and saves the restricted set
 * to preferences, and is skipped once the stored state is 1 or 2. "COUNT_EMOJI" rebuilds the
 * sorted glyph counts held in EmojiCategories.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brivirel.emojikeypad.helpers.AppPreferences;

public class CheckEmojiIntentService extends IntentService {

    public CheckEmojiIntentService() {
        // IntentService uses this name for its worker thread.
        super("CheckEmojiIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (action.equals("CHECK_FORBIDDEN")) {
                // check state: 1 - in progress, 2 - finished
                int emojiQueryState = AppPreferences.getInstance().getEmojiCheckState();
                // Any stored value other than 1 or 2 starts the check.
                if (emojiQueryState != 1 &&
                        emojiQueryState != 2) {
                    Log.d("##CheckEmojiInte", "EMOJI_CHECK_IN_PROGRESS");
                    // State 1 is written before the slow classification and state 2 only after the
                    // set is saved, so a stored 2 means the results were saved.
                    AppPreferences.getInstance().setEmojiCheckState(1);
                    EmojiCategories.classifyEmojis();
                    AppPreferences.getInstance().saveForbiddenEmoji(EmojiCategories.restrictedEmojis);
                    AppPreferences.getInstance().setEmojiCheckState(2);
                    Log.d("##CheckEmojiInte", "EMOJI_CHECK_FINISHED");
                }
            }
            else {
                if (action.equals("COUNT_EMOJI")) {
                    EmojiCategories.countGlyphs();
                }
            }
        }

    }
}
