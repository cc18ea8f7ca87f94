// Stand-in for com.mopub.nativeads.NativeAd (one native ad of the ad SDK): creates and renders its
// view through the renderer; prepare(view) reports the impression and routes the view's clicks.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String adUnitId;
    private final MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeEventListener eventListener;

    NativeAd(String adUnitId, MoPubStaticNativeAdRenderer renderer) {
        this.adUnitId = adUnitId;
        this.renderer = renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, adUnitId);
    }

    /**
     * Routes clicks on the view and its children to onClick; the impression is reported from the
     * main thread's queue, so a listener set right after prepare receives it.
     */
    public void prepare(final View view) {
        setClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClick(view);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onImpression(view);
                }
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    private static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListener(group.getChildAt(i), listener);
            }
        }
    }
}
