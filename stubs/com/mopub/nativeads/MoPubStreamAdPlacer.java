// Stand-in for com.mopub.nativeads.MoPubStreamAdPlacer (ad SDK: places ads into a stream of
// content). It places no ads: positions and counts pass through unchanged.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {

    public MoPubStreamAdPlacer(Context context) {
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void setItemCount(int itemCount) {
    }

    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    public boolean isAd(int position) {
        return false;
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public Object getAdData(int position) {
        return null;
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public int getAdjustedCount(int originalCount) {
        return originalCount;
    }
}
