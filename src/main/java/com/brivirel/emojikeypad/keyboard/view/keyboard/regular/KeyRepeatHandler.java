/*
 * Times key repeats, long presses and preview hiding for a touch listener, and calls back into it
 * when each message fires. It stores the key that each pending message refers to. A repeat starts
 * with one slow message after REPEAT_DELAY ms, and each callback then schedules a fast message
 * every REPEAT_INTERVAL ms until cancelRepeat removes them.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.regular;

import android.os.Handler;
import android.os.Message;

import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;

import java.lang.ref.WeakReference;

class KeyRepeatHandler extends Handler {
    static final int HIDEPREVIEW_DELAY = 70;
    static final int REPEAT_DELAY = 400;
    static final int REPEAT_INTERVAL = 50;
    private static final int MSG_REPEAT_KEY = 1;
    private static final int MSG_LONGPRESS = 2;
    private static final int MSG_HIDE_PREVIEW = 3;
    private static final int MSG_REPEAT_KEY_FAST = 4;

    /**
     * Weak, so pending messages don't keep the listener alive; once it is collected, handleMessage
     * drops every message.
     */
    private WeakReference<KeyboardTouchListener> controllerRef;

    private XmlKey repeatKey;
    private XmlKey longPressKey;

    KeyRepeatHandler(KeyboardTouchListener controller) {
        controllerRef = new WeakReference<>(controller);
    }

    void scheduleHide() {
        sendEmptyMessageDelayed(MSG_HIDE_PREVIEW, HIDEPREVIEW_DELAY);
    }

    void cancelHide() {
        removeMessages(MSG_HIDE_PREVIEW);
    }

    void scheduleRepeat(XmlKey key, boolean firstRepeat) {
        // While the first slow repeat is pending, another call leaves repeatKey unchanged, so a
        // key pressed during that delay does not take over the repeat.
        if (hasMessages(MSG_REPEAT_KEY))
            return;
        repeatKey = key;
        if (firstRepeat)
            sendEmptyMessageDelayed(MSG_REPEAT_KEY, REPEAT_DELAY);
        else
            sendEmptyMessageDelayed(MSG_REPEAT_KEY_FAST, REPEAT_INTERVAL);
    }

    void cancelRepeat(XmlKey key) {
        // Releasing a key other than the repeating one leaves the repeat running.
        if (repeatKey != key)
            return;
        removeMessages(MSG_REPEAT_KEY);
        removeMessages(MSG_REPEAT_KEY_FAST);
        repeatKey = null;
    }

    void scheduleLongPress(XmlKey key) {
        // Only one long press is pending at a time; the newest key replaces the older one.
        removeMessages(MSG_LONGPRESS);
        longPressKey = key;
        sendEmptyMessageDelayed(MSG_LONGPRESS, AppSettings.getLongPressDelay());
    }

    void cancelLongPress(XmlKey key) {
        if (longPressKey == key)
            removeMessages(MSG_LONGPRESS);
    }

    @Override
    public void handleMessage(Message msg) {
        KeyboardTouchListener controller = controllerRef.get();
        if (controller == null)
            return;
        switch (msg.what) {
            case MSG_REPEAT_KEY:
                controller.repeatKey(repeatKey, false);
                break;
            case MSG_LONGPRESS:
                controller.onKeyLongPress(longPressKey);
                break;
            case MSG_HIDE_PREVIEW:
                controller.hidePreview();
                break;
            case MSG_REPEAT_KEY_FAST:
                controller.repeatKey(repeatKey, true);
                break;
        }
    }
}
