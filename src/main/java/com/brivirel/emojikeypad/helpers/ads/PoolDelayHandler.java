/*
 * Runs the pool's request check whenever a delayed recheck message fires.
 */
package com.brivirel.emojikeypad.helpers.ads;

import android.os.Handler;
import android.os.Message;

class PoolDelayHandler extends Handler{

    @Override
    public void handleMessage(Message msg) {
        NativeAdPool.getInstance().loadAdIfNeeded();
    }
}
