/*
 * Shows the completions that don't fit in the top strip as a grid in a popup window above the
 * keyboard, and hides that popup again. show copies the extra completions, builds the popup on
 * first use, sizes it to the number of entries, fills the grid cells and places the window. A
 * dark-overlay event is posted on show and a matching one on hide. The grid, window and cell width
 * are built once and reused by every later show.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.service_events.ShowHideDarkOverlayEvent;

import java.util.ArrayList;
import java.util.List;

public class SuggestionPopup {

    TopStripView strip;

    private GridLayout grid;

    private PopupWindow popup;

    /**
     * Holds only the completions past the first minSuggestions, and is rebuilt on each show.
     */
    private List<String> suggestions = new ArrayList<String>();

    /**
     * Set once in createPopup from the strip's width at that moment, then reused by every later
     * show.
     */
    private int cellWidth;

    private static final int PADDING = DeviceUtils.dpToPx(15);

    SuggestionPopup(TopStripView strip) {
        this.strip = strip;
    }

    void show(List<String> completions, int minSuggestions) {
        BusHelper.post(new ShowHideDarkOverlayEvent(true, true));
        suggestions.clear();
        if (completions != null) {
            // Skips the entries the strip already displays: with 8 completions and minSuggestions
            // 3, entries 3 to 7 are copied, giving 5. A null list leaves the popup empty.
            for (int i = minSuggestions; i < completions.size(); i++) {
                suggestions.add(completions.get(i));
            }
        }

        // createPopup must run before sizing and filling, since it sets grid, cellWidth and popup.
        if (popup == null) {
            createPopup();
        }

        sizePopup();
        fillSuggestions();

        // The ancestor three levels above the strip supplies the y used to place the popup just
        // above it.
        ViewGroup stripRootView = ((ViewGroup) strip.getParent().getParent().getParent());
        // x centers the popup on the strip; y subtracts the popup height so its bottom meets the
        // top of that ancestor.
        popup.showAtLocation(strip, Gravity.NO_GRAVITY, (strip.getWidth() - popup.getWidth()) / 2, (int) stripRootView.getY() - popup.getHeight());
    }

    void hide() {
        if (popup != null) {
            BusHelper.post(new ShowHideDarkOverlayEvent(false, false));
            popup.dismiss();
        }
    }

    private void createPopup() {
        Context context = strip.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        grid = (GridLayout) inflater.inflate(R.layout.popup_suggestions, null);

        ThemeManager.getCurrentTheme().applySuggestionPopupBackground(grid);

        // Example: a 720 px strip with a 30 px PADDING and 3 columns gives (720 - 60) / 3 = 220 px
        // per cell.
        cellWidth = (strip.getWidth() - 2 * PADDING) / grid.getColumnCount();

        int color = ThemeManager.getCurrentTheme().suggestionPopupTextColor;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView word = (TextView) grid.getChildAt(i);
            word.setTextColor(color);
            word.getLayoutParams().width = cellWidth;
            word.setOnClickListener(new SuggestionPopupClickListener(this));
        }
        popup = new PopupWindow(context);
        popup.setBackgroundDrawable(null);
        popup.setContentView(grid);
    }

    private void sizePopup() {
        int height = strip.getResources().getDimensionPixelSize(R.dimen.strip_height);
        int columns = grid.getColumnCount();
        int usedColumns = Math.min(columns, suggestions.size());
        // Rounds up so a partial last row still gets space: 5 suggestions in 3 columns give a
        // popup 3 cells wide and 2 rows high.
        int rows = (int) Math.ceil(((double) suggestions.size()) / columns);
        popup.setWidth(usedColumns * cellWidth);
        popup.setHeight(rows * height);
    }

    private void fillSuggestions() {
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            TextView suggestion = (TextView) grid.getChildAt(i);
            // Cell i shows suggestion i, and cells beyond the list are set to GONE. Suggestions
            // beyond the cell count are not shown.
            if (suggestions.size() <= i) {
                suggestion.setVisibility(View.GONE);
            } else {
                suggestion.setVisibility(View.VISIBLE);
                suggestion.setText(suggestions.get(i));
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView complView = (TextView) v;
            strip.pickSuggestion(complView.getText().toString());
        }
    };

}
