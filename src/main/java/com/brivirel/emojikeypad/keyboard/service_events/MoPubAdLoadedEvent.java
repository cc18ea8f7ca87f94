/*
 * Carries a loaded native ad as an event; the constructor stores it and the getter returns it.
 */
package com.brivirel.emojikeypad.keyboard.service_events;

import com.mopub.nativeads.NativeAd;

public class MoPubAdLoadedEvent {
    private NativeAd nativeAd;

    public MoPubAdLoadedEvent (NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
