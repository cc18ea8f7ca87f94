/*
 * Click handler for the words listed in a SuggestionPopup: the clicked text is sent through the
 * popup's strip, and then the popup closes.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import android.view.View;
import android.widget.TextView;

class SuggestionPopupClickListener implements View.OnClickListener {

    final SuggestionPopup popup;

    /**
     * Builds {@link SuggestionPopupClickListener} object
     * @param popup SuggestionPopup associated with it
     */
    SuggestionPopupClickListener(final SuggestionPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // The clicked view must be a TextView, or the cast throws.
        popup.strip.pickSuggestion(((TextView) view).getText().toString());
        popup.hide();
    }

}
