/*
 * Drives the startup refill. Each message calls initialLoad and schedules the next one 3 s later,
 * stopping once three runs have happened.
 */
package com.brivirel.emojikeypad.helpers.ads;

import android.os.Handler;
import android.os.Message;

class PoolRefillHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        if (NativeAdPool.refillAttempts < 3) {
            NativeAdPool.getInstance().initialLoad();
            NativeAdPool.refillAttempts++;
            NativeAdPool.refillHandler.sendEmptyMessageDelayed(222, 3000);
        }
    }
}
