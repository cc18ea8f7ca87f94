// Stand-in for com.mopub.nativeads.MoPubNativeAdLoadedListener (ad SDK: told of ads placed in or
// removed from a stream).
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
