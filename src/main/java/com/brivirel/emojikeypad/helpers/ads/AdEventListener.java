/*
 * Reacts to native ad events. Each impression bumps a counter in SupportedApps. Each click asks
 * the keyboard to hide and reports the click through AdjustHelper under the network tag given at
 * construction.
 */
package com.brivirel.emojikeypad.helpers.ads;

import android.view.View;

import com.brivirel.emojikeypad.SupportedApps;
import com.brivirel.emojikeypad.helpers.AdjustHelper;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.keyboard.service_events.NeedHideKeyboardEvent;
import com.mopub.nativeads.NativeAd;

import timber.log.Timber;

final class AdEventListener implements NativeAd.MoPubNativeEventListener {
    final String tag;

    AdEventListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onImpression(View view) {
        SupportedApps.incrementPredictionAdImpressions();
    }

    @Override
    public void onClick(View view) {
        Timber.d("### MoPubManager.onClick");
        BusHelper.post(new NeedHideKeyboardEvent());
        AdjustHelper.trackAdClick(tag);
    }
}
