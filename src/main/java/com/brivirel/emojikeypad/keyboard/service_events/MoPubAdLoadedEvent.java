package com.brivirel.emojikeypad.keyboard.service_events;

import com.mopub.nativeads.NativeAd;

/**
 * Wraps the native ad that was loaded and returns it unchanged.
 */
public class MoPubAdLoadedEvent {
    private NativeAd mNativeAd;

    public MoPubAdLoadedEvent (NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    public NativeAd getmNativeAd() {
        return mNativeAd;
    }
}
