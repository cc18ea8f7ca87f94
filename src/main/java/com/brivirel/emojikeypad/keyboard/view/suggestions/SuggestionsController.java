/*
 * Decides, each time input starts, whether the top strip shows a rate, like or invite prompt, a
 * native ad, or plain suggestions. A counter stored in preferences cycles from 0 to 49, and
 * promoFor maps it to a prompt. Rate and like prompts are further limited to once per two days and
 * stop once clicked. Ads come from a shared pool, and the last one is cached in nativeAd and
 * reused between fetches. Suggestions saved by savePendingSuggestions are handed to the strip by
 * the next setSuggestionsAllowed.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.log.Logger;

import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.helpers.ads.AdPool;
import com.brivirel.emojikeypad.helpers.ads.MoPubManager;
import com.brivirel.emojikeypad.helpers.ads.NativeAdPool;
import com.mopub.nativeads.NativeAd;

import java.util.Calendar;
import java.util.List;

public class SuggestionsController {

    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000.
     */
    private static final long TWO_DAYS = 172800000L;

    private TopStripView strip;

    /**
     * Static so rateApp can reach it. It is null until a constructor has run, and shouldShowRate
     * and shouldShowLike need it set.
     */
    private static AppPreferences prefs;

    private AdPool adPool;

    private List<String> pendingSuggestions;

    private NativeAd nativeAd;

    /**
     * Shared by all instances and overwritten by each constructor. Must be nonzero, because
     * promoFor takes counter modulo it.
     */
    private static int adUpdateInterval = 5;

    public SuggestionsController(TopStripView strip) {
        this.strip = strip;
        prefs = AppPreferences.getInstance();
        adUpdateInterval = prefs.getAdUpdateInterval();

        MoPubManager.getInstance().setAdPool(adPool = NativeAdPool.getInstance());
    }

    /**
     * Marks rate-app as clicked when prefs exist, so shouldShowRate stops offering it, then opens
     * the store page. A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void rateApp(Context context, boolean fromService) {
        if (prefs != null) {
            prefs.markRateAppClicked();
        }
        Logger.log(" startRateAppActivity");
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=com.brivirel.emojikeypad"));

        if (fromService) {
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(rateIntent);
        FlurryHelper.logMenuUsed("rate_app");
    }

    private static boolean shouldShowRate() {
        if (!prefs.isRateAppClicked()) {
            long lastTimeShown = prefs.getRateAppLastTimeShown();
            // Returning true also records the current time, so the prompt cannot come back for two
            // more days.
            boolean show = Calendar.getInstance().getTimeInMillis() - lastTimeShown > TWO_DAYS;

            if (show) {
                prefs.setRateAppShownNow();
            }
            Logger.log(" shouldWeShowRateApp? " + show);
            return show;
        }
        return false;
    }

    private static boolean shouldShowLike() {
        if (!prefs.isLikeAppClicked()) {
            long lastTimeShown = prefs.getLikeAppLastTimeShown();
            boolean show = Calendar.getInstance().getTimeInMillis() - lastTimeShown > TWO_DAYS;
            if (show) {
                prefs.setLikeAppShownNow();
            }
            Logger.log(" shouldWeShowLikeApp? " + show);
            return show;
        }
        return false;
    }

    private int incrementCount() {
        int counter = prefs.getRateAppCounter();
        counter++;
        // Wraps at 50: a stored 49 becomes 0, so the promo cycle repeats every 50 input starts.
        counter = counter % 50;
        prefs.setRateAppCounter(counter);
        Logger.log(" countTimes: " + counter);
        return counter;
    }

    /**
     * The 25 check comes first, so 0 and 25 give 3. Then 10, 20, 30 and 40 give 2. With adUpdateInterval
     * 5, 5, 15, 35 and 45 give 1. Anything else gives -1.
     */
    private int promoFor(int counter) {
        int promo = -1;
        if (counter % 25 == 0) {
            promo = 3;
        } else if (counter % 10 == 0) {
            promo = 2;
        } else if (counter % adUpdateInterval == 0) {
            promo = 1;
        }
        return promo;
    }

    /**
     * Pending suggestions are passed to the strip once and then dropped.
     */
    public void setSuggestionsAllowed(boolean allowed) {
        strip.setSuggestionsAllowed(allowed, pendingSuggestions);
        pendingSuggestions = null;
    }

    public void onStartInputView() {
        Logger.log(" onStartInputView ");
        int times = incrementCount();
        Logger.log(" times:  " + times);
        Logger.log(" time to load ad:  " + (times % 5 == 0));
        boolean shouldLoadAd = false;

        // Example: counter 10 gives 2, the like prompt; 25 gives 3, the invite prompt, which has
        // no time limit.
        int promo = promoFor(times);

        Logger.log("multiplicator: " + promo);

        switch (promo) {
            case 1:
                Logger.log(" FIVE_TIMES ");
                if (shouldShowRate()) {
                    strip.showRateView();
                    shouldLoadAd = true;
                }
                break;
            case 2:
                Logger.log(" TEN_TIMES ");
                if (shouldShowLike()) {
                    strip.showLikeView();
                    shouldLoadAd = true;
                }
                break;
            case 3:
                Logger.log("TF_TIMES");
                strip.showAppInviteView();
                shouldLoadAd = true;
                break;
            default:
                break;
        }

        // With suggestions off, an ad is always attempted, whether or not a prompt was just shown.
        if (!strip.isSuggestionsAllowed()) {
            Logger.log("### Suggestions not Allowed - trying to show Ad");
            if (nativeAd != null) {
                // A cached ad is replaced only when the pool allows a new one; otherwise the same
                // ad is shown again.
                if (NativeAdPool.canShowAd()) {
                    nativeAd = adPool.getAd();
                    tryToShowAd(nativeAd, true);
                } else {
                    tryToShowAd(nativeAd, true);
                }
            } else {
                nativeAd = adPool.getAd();
                tryToShowAd(nativeAd, true);
            }
        } else {
            // When a prompt was just shown, nothing further happens and the strip keeps the
            // prompt.
            if (!shouldLoadAd) {
                Logger.log("### onStartInputView - try to show Ad");
                // The cached ad is reused, except on every fifth start, which fetches a fresh one.
                if (nativeAd != null && times % 5 != 0) {
                    tryToShowAd(nativeAd, true);
                } else {
                    nativeAd = adPool.getAd();
                    // A full strip of three suggestions keeps the suggestions instead of an ad.
                    if (nativeAd != null && strip.getVisibleSuggestionsNum() != 3) {
                        tryToShowAd(nativeAd, true);
                    } else {
                        strip.showSuggestionsOnly();
                    }
                }
            }
        }
    }

    public void loadAd() {
        nativeAd = adPool.getAd();
        if (nativeAd != null) {
            // ctaAdShown decides whether the ad appears at once.
            tryToShowAd(nativeAd, strip.ctaAdShown);
        }
    }

    private void tryToShowAd(NativeAd ad, boolean immediately) {
        Logger.log("#tryToShowAd");

        // With no network or no ad, the strip falls back to suggestions only if they are allowed;
        // otherwise it is left as it is.
        if (!DeviceUtils.isNetworkAvailable() || ad == null) {
            if (strip.isSuggestionsAllowed()) {
                strip.showSuggestionsOnly();
            }
            return;
        }

        strip.showAd(ad, immediately);
    }

    public void dismissSuggestionPicker() {
        strip.dismissSuggestionPicker();
    }

    public void savePendingSuggestions() {
        pendingSuggestions = strip.getSuggestionsIfNotFrequentWords();
    }

    public void onShiftChanged(boolean shifted) {
        strip.setShifted(shifted);
    }
}
