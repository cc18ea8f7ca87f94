/*
 * Contract for an ad store that is initialized, receives loaded ads and hands one out.
 */
package com.brivirel.emojikeypad.helpers.ads;

import com.mopub.nativeads.NativeAd;

public interface AdPool {
    void init();

    void putAd(NativeAd nativeAd);

    NativeAd getAd();
}
