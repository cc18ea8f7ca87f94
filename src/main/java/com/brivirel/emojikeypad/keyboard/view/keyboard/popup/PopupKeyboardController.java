/*
 * Shows a row of alternative keys in a PopupWindow above a long-pressed key and follows the finger
 * until it is lifted. showPopupKeyboard() builds the model, sizes and places the window, and
 * records anchorX, anchorY and touchOffsetY. findNearestKey() needs those values, and onTouch()
 * uses it on every move. selectKey() holds the pressed-key state that onTouch() sends on release.
 * Each dismissal goes through dismiss(), which calls the dismiss listener, so that listener must
 * be set before the popup is first shown.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.model.keys.popup.PopupKey;
import com.brivirel.emojikeypad.keyboard.model.keys.popup.PopupKeyboard;
import com.brivirel.emojikeypad.keyboard.view.keyboard.regular.KeyboardView;

import io.fabric.sdk.android.Fabric;

public class PopupKeyboardController implements View.OnTouchListener {
    private KeyboardView anchorView;
    private PopupWindow popupWindow;
    private PopupKeyboardView keyboardView;
    private ViewGroup rootLayout;
    private PopupKey pressedKey;
    private PopupKeyboard keyboardModel;
    private PopupDismissListener dismissListener;
    private View contentView;
    private Rect hitRect = new Rect();
    private int anchorX;
    private int anchorY;
    private int touchOffsetY;

    public PopupKeyboardController(KeyboardView anchorView) {
        this.anchorView = anchorView;
        // The grandparent's y is added to the anchor's y when placing the window, so the anchor
        // must sit two levels below a ViewGroup.
        this.rootLayout = (ViewGroup) anchorView.getParent().getParent();
    }

    /**
     * Runs once, on the first show; later shows reuse the window and its content view.
     */
    private void createPopup() {
        Context context = anchorView.getContext();
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_keyboard, null);
        ThemeManager.getCurrentTheme().applyPopupBackground(contentView);
        keyboardView = (PopupKeyboardView) contentView.findViewById(R.id.popup_keyboard_view);
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(contentView);
    }

    public void setDismissListener(PopupDismissListener listener) {
        this.dismissListener = listener;
    }

    public void showPopupKeyboard(XmlKey popupTriggerKey, int touchX, int touchY) {
        try {
            if (popupWindow == null) {
                createPopup();
            }

            keyboardModel = new PopupKeyboard(popupTriggerKey);
            int keyWidth = keyboardModel.getKeyWidth();
            // The window is the model's size plus the content view's padding on each side.
            popupWindow.setWidth(keyboardModel.getTotalWidth() +
                    contentView.getPaddingLeft() + contentView.getPaddingRight());
            popupWindow.setHeight(keyboardModel.getTotalHeight() +
                    contentView.getPaddingTop() + contentView.getPaddingBottom());

            keyboardView.setKeyboard(keyboardModel);
            // Coordinates here are in the anchor view's space: the popup is centered over the
            // trigger key, and its bottom edge meets the key's top edge.
            int popupWindowX = clampX(popupTriggerKey.left, popupTriggerKey.width, popupWindow.getWidth());
            int popupWindowY = popupTriggerKey.top - popupWindow.getHeight();
            anchorX = popupWindowX;
            anchorY = popupWindowY;
            // Touch y is shifted up by one key height plus the gap, so a finger resting on the
            // trigger key lands on the popup row; height 100 and gap 10 subtract 110.
            touchOffsetY = -keyboardModel.getKeyHeight() - keyboardModel.getGap();

            int nearestKeyIndex = findNearestKey(touchX, touchY);
            // The index is found before moveFirstKeyTo() and used again after it, so whichever key
            // holds that slot afterwards becomes the preselected one.
            keyboardModel.moveFirstKeyTo(nearestKeyIndex);

            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupWindowX, (int) (anchorView.getY() + rootLayout.getY()) + popupWindowY);

            // Tolerance area for moves: three key widths of slack on each side, for example 240 px
            // when keys are 80 wide, and 1.5 trigger-key heights below the popup.
            hitRect.set(
                    popupWindowX - keyWidth * 3,
                    popupWindowY,
                    popupWindowX + keyboardModel.getTotalWidth() + keyWidth * 3,
                    popupWindowY + popupWindow.getHeight() + (int)(popupTriggerKey.height * 1.5f)
            );
            selectKey(keyboardModel.getKeys().get(nearestKeyIndex));
        } catch (WindowManager.BadTokenException exception) {
            Fabric.getLogger().e("Exception", "PopupKeyboardController.showPopupKeyboard() : BadTokenException", exception);
        }
    }

    /**
     * Centers the popup over the key, then clamps it to the anchor's width; key left 1000, width
     * 80, popup 300 and anchor 1080 give 890, which is clamped to 780.
     */
    private int clampX(int x, int width, int popupWindowWidth) {
        int popupX = Math.max(0, x - (popupWindowWidth - width)/2);
        return Math.min(anchorView.getWidth() - popupWindowWidth, popupX);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Event coordinates are compared with hitRect and the key centers, so they must be in the
     * anchor view's space; ACTION_DOWN and other actions are consumed without effect.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Every event is consumed. Moves outside the hit area dismiss the popup. Release dismisses
        // it, then sends the last pressed key's code; a cancelled gesture only dismisses it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!hitRect.contains(x, y)) {
                    dismiss();
                } else {
                    int index = findNearestKey(x, y);
                    PopupKey currentPressedKey = keyboardModel.getKeys().get(index);
                    selectKey(currentPressedKey);
                }
                break;
            case MotionEvent.ACTION_UP:
                // pressedKey keeps its value after dismissal, so release sends whichever key was
                // selected last.
                dismiss();
                if (pressedKey != null) {
                    InputManager.sendCode(pressedKey.getCode());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dismiss();
                break;
        }

        return true;
    }

    /**
     * Picks the key with the smallest Manhattan distance to its center, offset by the popup
     * origin; strict < keeps the lower index on ties, and an empty list returns 0.
     */
    private int findNearestKey(int x, int y) {
        int minDist = Integer.MAX_VALUE;
        int nearestKeyIndex = 0;
        y += touchOffsetY;

        for (int i = 0, size = keyboardModel.getKeys().size(); i < size; i++) {
            PopupKey key = keyboardModel.getKeys().get(i);
            int dist = Math.abs(x - (anchorX + key.getCenterX()))
                    + Math.abs(y - (anchorY + key.getCenterY()));
            if (dist < minDist) {
                minDist = dist;
                nearestKeyIndex = i;
            }
        }

        return nearestKeyIndex;
    }

    private void selectKey(PopupKey key) {
        // Only a change of key redraws anything; the old key is released and repainted before the
        // new one is pressed.
        if (key != pressedKey) {
            if (pressedKey != null) {
                pressedKey.setPressed(false);
                keyboardView.redrawKey(pressedKey);
            }
            pressedKey = key;
            pressedKey.setPressed(true);
            keyboardView.redrawKey(pressedKey);
        }
    }

    /**
     * Does nothing before the first show; otherwise it notifies the listener on every call.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            dismissListener.onDismiss();
        }
    }
}
