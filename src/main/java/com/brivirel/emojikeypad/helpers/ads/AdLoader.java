/*
 * Contract for anything that can start one ad request; NativeAdPool calls it.
 */
package com.brivirel.emojikeypad.helpers.ads;

public interface AdLoader {
    void loadAd();
}
