// Stand-in for com.mopub.nativeads.MoPubStaticNativeAdRenderer (ad SDK's renderer): inflates the
// ViewBinder's layout and fills its title (the ad unit id) and call-to-action.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    void renderAdView(View view, String title) {
        setText(view, viewBinder.titleId, title);
        setText(view, viewBinder.callToActionId, "Open");
    }

    private static void setText(View view, int id, String text) {
        View target = view.findViewById(id);
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        }
    }
}
