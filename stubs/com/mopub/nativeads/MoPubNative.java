// Stand-in for com.mopub.nativeads.MoPubNative (ad SDK's native ad loader): makeRequest answers on
// the main thread with one NativeAd rendered by the registered renderer, or fails without one.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The request parameters are ignored and no ad server is contacted, while MoPub's loader
     * fetches the ad over the network.
     */
    public void makeRequest(RequestParameters requestParameters) {
        final MoPubStaticNativeAdRenderer adRenderer = renderer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adRenderer == null) {
                    listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                } else {
                    listener.onNativeLoad(new NativeAd(adUnitId, adRenderer));
                }
            }
        });
    }
}
