/*
 * Pages emoji palettes in a pager with native ads placed between them by a MoPubStreamAdPlacer.
 * The placer gets the palette count at construction, getCount returns its adjusted count, and each
 * page position is checked with isAd. Ad pages use the placer's view with a notifier icon and an
 * impression and click listener, and content pages build an EmojiPaletteView for the palette at
 * the placer's original position. Pages are added to the collection when created and removed in
 * destroyItem, and each view is its own page key.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivirel.emojikeypad.SupportedApps;
import com.brivirel.emojikeypad.helpers.AdjustHelper;
import com.brivirel.emojikeypad.helpers.ads.MoPubManager;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiPalette;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;

import java.util.List;

import timber.log.Timber;

/**
 * Native ads with smart placing inside emoji palette.
 */
public class EmojiAdPagerAdapter extends PagerAdapter {

    private Context context;
    private List<EmojiPalette> items;

    private MoPubStreamAdPlacer adPlacer;

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        return createItemView(collection, position);
    }

    public EmojiAdPagerAdapter(Context context, List<EmojiPalette> items, MoPubStreamAdPlacer adPlacer) {
        this.context = context;
        this.items = items;
        this.adPlacer = adPlacer;

        // Must run before any position query so that adjusted and original positions are computed
        // against the real palette count.
        adPlacer.setItemCount(items.size());
    }

    @Override
    public int getItemPosition(Object object) {
        // NOTE: this logic allows to everything refresh at each notifyDataSetChanged call
        return PagerAdapter.POSITION_NONE;
    }

    public View createItemView(ViewGroup collection, int position) {
        // Asks for ads two pages on each side, e.g. position 5 loads slots 3 to 7, so nearby ads
        // are ready before the user swipes to them.
        adPlacer.placeAdsInRange(position - 2, position + 2);

        View itemView;

        // Either display a content item or a native ad
        if (adPlacer.isAd(position)) {
            // The placer's ad view is cast to RelativeLayout, so any other layout type throws
            // ClassCastException here.
            RelativeLayout adView = (RelativeLayout) adPlacer.getAdView(position, null, null);

            if (adView != null) {
                // The network label defaults to this value and is replaced only by a non-empty
                // String tag on the ad view; the label is passed to the click tracker.
                String adNetwork = "Mopub";

                if (adView.getTag() != null) {
                    adNetwork = (String) adView.getTag();
                    if (TextUtils.isEmpty(adNetwork)) {
                        adNetwork = "Mopub";
                    }
                }

                itemView = adView;

                MoPubManager.applyAdNotifierIcon(itemView);

                attachClickTracker(position, adNetwork);

                collection.addView(itemView);
            } else {
                // When no ad view is ready, nothing is added to the collection and null is
                // returned as the page key.
                itemView = null;
            }
        } else {
            try {
                EmojiPaletteView paletteView = new EmojiPaletteView(context, items.get(adPlacer.getOriginalPosition(position)));
                collection.addView(paletteView);
                itemView = paletteView;
            } catch (IndexOutOfBoundsException e) {
                // An original position past the end of the list produces a blank View that is
                // returned but not added to the collection.
                itemView = new View(context);
            }
        }

        return itemView;
    }

    private void attachClickTracker(final int position, final String tag) {
        Object adData = adPlacer.getAdData(position);

        // Only NativeAd data gets the listener, and the instanceof test is already false for null.
        if (adData != null && adData instanceof NativeAd) {
            ((NativeAd) adData).setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    // Impressions are counted, and clicks are reported with the network label
                    // captured for this page.
                    SupportedApps.incrementEmojiAdImpressions();
                }

                @Override
                public void onClick(View view) {
                    Timber.d("### click tracker -> onClick(): " + tag);

                    AdjustHelper.trackAdClick(tag);
                }
            });
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adPlacer.isAd(position) ? "Advertisement" : ("Content Item " + adPlacer.getOriginalPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The total page count is the palettes plus the ad slots the placer inserts among them.
        return adPlacer.getAdjustedCount(items.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
