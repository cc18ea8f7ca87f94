/*
 * Turns touches on a backspace view into delete codes: a quick tap sends one delete on release,
 * and holding past 400 ms starts a repeat. The touch listener schedules message 1 on down, which
 * sends one delete and hands over to message 2, and message 2 sends three deletes every 50 ms
 * until reset removes both messages on up or cancel.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.KeyboardFeedback;

public class BackspaceRepeatHandler extends Handler implements View.OnTouchListener {

    /**
     * Set when the finger slides outside the view, and it suppresses the single delete on release;
     * it only removes a pending message 1, so a repeat already running on message 2 continues
     * until up or cancel.
     */
    private boolean cancelled;

    @Override
    public void handleMessage(Message message) {
        if(message.what == 1) {
            sendBackspaces(1);
            // Each message reschedules message 2, so the loop runs until removeMessages(2) is
            // called.
            sendEmptyMessageDelayed(2, 50);
        }
        else if(message.what == 2) {
            sendBackspaces(3);
            sendEmptyMessageDelayed(2, 50);
        }
    }

    private void sendBackspaces(int count) {
        for(int i = 0; i < count; i++) {
            InputManager.sendCode(-2);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                KeyboardFeedback.playFeedback();
                sendEmptyMessageDelayed(1, 400);
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if(x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) {
                    removeMessages(1);
                    cancelled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a long press a release still adds one delete, e.g. holding 500 ms gives 1
                // at 400 ms, 3 at 450 ms, 3 at 500 ms, then 1 on up.
                if(!cancelled) {
                    InputManager.sendCode(-2);
                }
                view.setPressed(false);
                reset();
                break;
        }
        // Returning true keeps the later move, up and cancel events coming to this listener.
        return true;
    }

    public void reset() {
        cancelled = false;
        removeMessages(1);
        removeMessages(2);
    }
}
