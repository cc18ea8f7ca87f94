/*
 * Turns every message it handles, whatever its contents, into a RefreshAdEvent on the bus;
 * KeyboardService schedules these messages to refresh ads.
 */
package com.brivirel.emojikeypad.keyboard;

import android.os.Handler;
import android.os.Message;

import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.keyboard.service_events.RefreshAdEvent;

class RefreshAdHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        BusHelper.post(new RefreshAdEvent());
    }
}
