// Stand-in for com.mopub.nativeads.MoPubStreamAdPlacer (ad SDK: places ads into a stream of
// content). Once loadAds runs with a renderer registered, one ad follows every AD_INTERVAL content
// items (none after the last); the listener hears onAdLoaded for each such position of the current
// item count, on the main thread. An ad's view and data are a NativeAd of the ad unit id.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class MoPubStreamAdPlacer {

    private static final int AD_INTERVAL = 2;

    private final Context context;
    private final Map<Integer, NativeAd> ads = new HashMap<Integer, NativeAd>();
    private MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeAdLoadedListener listener;
    private String adUnitId;
    private int itemCount;

    public MoPubStreamAdPlacer(Context context) {
        this.context = context;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAds(final String adUnitId, RequestParameters requestParameters) {
        if (renderer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubStreamAdPlacer.this.adUnitId = adUnitId;
                ads.clear();
                for (int position = AD_INTERVAL; position < getAdjustedCount(itemCount); position += AD_INTERVAL + 1) {
                    if (listener != null) {
                        listener.onAdLoaded(position);
                    }
                }
            }
        });
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    public boolean isAd(int position) {
        return adUnitId != null && position < getAdjustedCount(itemCount) && (position + 1) % (AD_INTERVAL + 1) == 0;
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        NativeAd ad = (NativeAd) getAdData(position);
        if (ad == null) {
            return null;
        }
        View view = ad.createAdView(context, parent);
        ad.renderAdView(view);
        ad.prepare(view);
        return view;
    }

    public Object getAdData(int position) {
        if (!isAd(position)) {
            return null;
        }
        if (!ads.containsKey(position)) {
            ads.put(position, new NativeAd(adUnitId, renderer));
        }
        return ads.get(position);
    }

    public int getOriginalPosition(int position) {
        return adUnitId == null ? position : position - (position + 1) / (AD_INTERVAL + 1);
    }

    public int getAdjustedCount(int originalCount) {
        return adUnitId == null || originalCount == 0 ? originalCount : originalCount + (originalCount - 1) / AD_INTERVAL;
    }
}
