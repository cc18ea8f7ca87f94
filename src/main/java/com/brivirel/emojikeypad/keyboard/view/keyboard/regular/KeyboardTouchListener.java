/*
 * Turns touch events on the keyboard view into key presses for up to two fingers, each tracked by
 * a PointerState. A press marks the key, plays feedback, shows its preview and schedules either a
 * repeat or a long press through KeyRepeatHandler. Sliding onto another key moves the press, and a
 * key's code runs only when its finger lifts. A handled long press sets suppressed, which drops
 * pointer-down and move events until the gesture ends. setKeyboardModel must run before the first
 * touch.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.regular;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.KeyboardFeedback;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.service_events.ShowEmojiKeyboardEvent;
import com.brivirel.emojikeypad.keyboard.service_events.SwitchLanguageEvent;

public class KeyboardTouchListener implements View.OnTouchListener {
    private KeyboardView view;
    private KeyboardLayout keyboardModel;

    private PointerState primaryPointer = new PointerState(this);
    private PointerState secondaryPointer = new PointerState(this);
    private KeyRepeatHandler repeatHandler;
    private boolean suppressed;

    private Service service;

    KeyboardTouchListener(KeyboardView view) {
        this.view = view;
        repeatHandler = new KeyRepeatHandler(this);
    }

    public void setService(Service service) {
        this.service = service;
    }

    void setKeyboardModel(KeyboardLayout model) {
        keyboardModel = model;
    }

    void clearSuppressed() {
        suppressed = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pointers after the second are ignored, and the event is still consumed.
        if (event.getActionIndex() >= 2)
            return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressPointer(primaryPointer, (int) event.getX(0), (int) event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                releasePointer((event.getActionIndex() == 0) ? primaryPointer : secondaryPointer);
                suppressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture: keys are released without running their codes.
                for (PointerState pointer : new PointerState[]{primaryPointer, secondaryPointer}) {
                    if (pointer.key != null)
                        releaseKey(pointer.key);
                    pointer.key = null;
                }
                suppressed = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                releasePointer((event.getActionIndex() == 0) ? primaryPointer : secondaryPointer);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!suppressed)
                    pressPointer(secondaryPointer, (int) event.getX(1), (int) event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!suppressed) {
                    MotionEvent.PointerCoords coord = new MotionEvent.PointerCoords();
                    event.getPointerCoords(0, coord);
                    movePointer(primaryPointer, (int) coord.x, (int)coord.y);
                    if (event.getPointerCount() != 1) {
                        event.getPointerCoords(1, coord);
                        movePointer(secondaryPointer, (int) coord.x, (int)coord.y);
                    }
                }
                break;
        }
        return true;
    }

    private void pressPointer(PointerState pointerState, int x, int y) {
        pointerState.x = x;
        pointerState.y = y;
        // A touch outside every key still records the coordinates but presses nothing.
        XmlKey key = keyboardModel.getKeyAt(x, y);
        if (key == null)
            return;
        pointerState.key = key;
        onKeyDown(key);
    }

    private void movePointer(PointerState pointerState, int x, int y) {
        pointerState.x = x;
        pointerState.y = y;
        XmlKey newKey = keyboardModel.getKeyAt(x, y);
        // Sliding to or above the view's top edge releases the held key without running its code.
        if (y <= 0 && pointerState.key != null) {
            releaseKey(pointerState.key);
            pointerState.key = null;
            return;
        }
        if (newKey == pointerState.key)
            return;
        // Moving onto a different key releases the old one without running its code and presses
        // the new one with feedback and preview; moving off all keys leaves nothing pressed.
        if (pointerState.key != null)
            releaseKey(pointerState.key);
        pointerState.key = newKey;
        if (newKey == null)
            return;
        onKeyDown(newKey);
    }

    private void releasePointer(PointerState pointerState) {
        if (pointerState.key != null) {
            releaseKey(pointerState.key);
            // The code runs here, on lift, not on press; moves, cancels and handled long presses
            // release keys without reaching this line.
            executeCode(pointerState.key.getCode());
            pointerState.key = null;
        }
        // When the primary finger lifts while the other still holds a key, the states swap, so the
        // remaining finger, which the event now reports at index 0, stays matched to
        // primaryPointer.
        if (pointerState == primaryPointer && secondaryPointer.key != null) {
            PointerState buffer = primaryPointer;
            primaryPointer = secondaryPointer;
            secondaryPointer = buffer;
        }
    }

    /** Is called when a key is initially pressed */
    private void onKeyDown(XmlKey key ) {
        KeyboardFeedback.playFeedback();
        key.setPressed(true);
        // For enabled keys, view.showPreview shows the preview. The pending hide is cancelled so
        // the previous key's release cannot close the new preview.
        if (key.isEnabled()) {
            repeatHandler.cancelHide();
            view.dismissPreview();
            view.showPreview(key);
        }
        // Repeatable keys start repeating after REPEAT_DELAY ms and never get a long press; other
        // keys get a long press after the configured delay.
        if (key.isRepeatable())
            repeatHandler.scheduleRepeat(key, true);
        else
            repeatHandler.scheduleLongPress(key);
        view.invalidateKey(key);
    }

    /**
     * Called by KeyRepeatHandler. The first, slow repeat sends the code once, and every later fast
     * one sends it three times; each then schedules the next fast repeat REPEAT_INTERVAL ms later.
     */
    void repeatKey(XmlKey key, boolean burst) {
        if (burst) {
            executeCode(key.getCode());
            executeCode(key.getCode());
            executeCode(key.getCode());
        } else
            executeCode(key.getCode());
        repeatHandler.scheduleRepeat(key, false);
    }

    /** Is called on a long press */
    void onKeyLongPress(XmlKey key) {
        // Codes -7, -1 and 32 have their own long-press actions; any other key acts only if it has
        // popup codes, opening the popup keyboard at the coordinates of the finger holding it.
        boolean handled = false;
        switch (key.getCode()) {
            case -7:
                openThemes();
                handled = true;
                break;
            case -1:
                toggleCapsLock();
                handled = true;
                break;
            case 32:
                showInputPicker();
                handled = true;
                break;
            default:
                if (key.getPopupCodes() != null) {
                    int x, y;
                    if (primaryPointer.key == key) {
                        x = primaryPointer.x;
                        y = primaryPointer.y;
                    } else {
                        x = secondaryPointer.x;
                        y = secondaryPointer.y;
                    }
                    view.showPopupKeyboard(key, x, y);
                    handled = true;
                    break;
                }
        }
        // After a handled long press, held keys are released without running their codes, so
        // lifting the finger sends nothing. An unhandled long press leaves the key held, and its
        // code still runs on lift.
        if (handled) {
            this.suppressed = true;
            if (primaryPointer.key != null) {
                releaseKey(primaryPointer.key);
                primaryPointer.key = null;
            }
            if (secondaryPointer.key != null) {
                releaseKey(secondaryPointer.key);
                secondaryPointer.key = null;
            }
        }
    }

    private void executeCode(int code) {
        switch (code) {
            case -7:
                view.switchToNextKeyboard();
                break;
            case -6:
                view.switchToAltKeyboard();
                break;
            case -4:
                BusHelper.post(new ShowEmojiKeyboardEvent());
                break;
            case -3:
                BusHelper.post(new SwitchLanguageEvent());
                break;
            case -1:
                // A tap flips shift alone and leaves caps lock unchanged; the long press goes
                // through toggleCapsLock instead.
                keyboardModel.setShifted(!keyboardModel.isShifted());
                view.redraw();
                break;
            default:
                InputManager.sendCode(code);
        }
    }

    private void releaseKey(XmlKey key) {
        key.setPressed(false);
        view.invalidateKey(key);
        // The hide is delayed by HIDEPREVIEW_DELAY ms, so a press landing within that time cancels
        // it and keeps its own preview.
        repeatHandler.scheduleHide();
        // Repeat and long press are cancelled only if they belong to this key, so lifting one
        // finger does not stop the other finger's timers.
        repeatHandler.cancelRepeat(key);
        repeatHandler.cancelLongPress(key);
    }

    private void showInputPicker() {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }

    private void toggleCapsLock() {
        boolean isCapsLocked = keyboardModel.isCapsLocked();
        // Shift and caps lock both take the opposite of the current caps state: with caps off both
        // turn on, and with caps on both turn off, even if shift was set separately.
        keyboardModel.setShifted(!isCapsLocked);
        keyboardModel.setCapsLocked(!isCapsLocked);
        view.redraw();
    }

    private void openThemes() {
        // setService must have run first. FLAG_ACTIVITY_NEW_TASK is required because the activity
        // is started from a service rather than from an activity.
        Intent intent = new Intent(service, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA", "com.brivirel.emojikeypad.WIDGET.OPEN_THEMES");
        service.startActivity(intent);
    }

    /**
     * Called by KeyRepeatHandler when the delayed hide fires.
     */
    void hidePreview() {
        view.dismissPreview();
    }
}
