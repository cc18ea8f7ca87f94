/*
 * Shows a floating copy of a pressed key's label above that key. The constructor inflates and
 * themes one text view and wraps it in a popup window. showPreview reuses both, resizing the
 * window to the measured text and placing it over the key, and dismiss hides it.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.regular;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;

class KeyPreviewPopup {
    private KeyboardView keyboardView;
    private ViewGroup parentGroup;
    private PopupWindow popupWindow;
    private TextView previewView;

    private static final int measureSpec =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    KeyPreviewPopup(KeyboardView view) {
        keyboardView = view;
        parentGroup = (ViewGroup) keyboardView.getParent().getParent();
        Context context = view.getContext();
        previewView = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_preview, null);
        ThemeManager.getCurrentTheme().applyPreviewBackground(previewView);
        previewView.setTextColor(ThemeManager.getCurrentTheme().previewTextColor);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(previewView);
        popupWindow.setBackgroundDrawable(null);
    }

    void showPreview(XmlKey key) {
        previewView.setText(key.getLabel());
        previewView.measure(measureSpec, measureSpec);
        int width = previewView.getMeasuredWidth();
        int height = previewView.getMeasuredHeight();
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Centres the preview on the key: with key.left 100, key.width 60 and a measured width of
        // 80, x is 100 - (80 - 60) / 2 = 90. y puts the preview's bottom edge at the key's top,
        // shifted by the Y of this view and of its grandparent.
        int x = key.left - (width - key.width) / 2;
        int y = key.top - height + (int) (keyboardView.getY() + parentGroup.getY());
        popupWindow.showAtLocation(keyboardView, Gravity.NO_GRAVITY, x, y);
    }

    void dismiss() {
        popupWindow.dismiss();
    }
}
