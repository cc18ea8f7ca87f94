/*
 * Holds loaded native ads with their arrival times and hands one out on request. It asks its
 * AdLoader for more while it holds at most three. A request goes out only when a network is
 * available, and no sooner than 5 seconds after the previous one; a blocked request is rechecked
 * through PoolDelayHandler 5 seconds later. init clears the pool and starts PoolRefillHandler,
 * which calls initialLoad up to three times. Ads arrive through putAd, normally from
 * MoPubManager's listener, and every arrival or failure also checks whether to request again.
 */
package com.brivirel.emojikeypad.helpers.ads;

import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.mopub.nativeads.NativeAd;

import timber.log.Timber;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdPool implements AdPool {

    /**
     * Both handlers use the no-argument Handler constructor, so they run on the looper of the
     * thread that first loads this class.
     */
    static final PoolRefillHandler refillHandler = new PoolRefillHandler();
    private static final PoolDelayHandler delayHandler = new PoolDelayHandler();
    /**
     * Counts refill runs across the whole process; init leaves it unchanged.
     */
    public static volatile int refillAttempts = 0;
    private static volatile NativeAdPool instance;
    /**
     * -1 means never, so canShowAd and the cooldown check both pass on first use.
     */
    public static long lastAdServedTime = -1;
    public static long lastRequestTime = -1;
    private AdLoader adLoader;
    /**
     * Map NativeAd - Timestamp
     */
    private volatile ConcurrentHashMap<NativeAd, Long> adTimestamps = new ConcurrentHashMap<>();

    public static NativeAdPool getInstance() {
        synchronized (NativeAdPool.class) {
            NativeAdPool localInstance = instance;
            if (localInstance == null) {
                Timber.d("# AdPool. new instance");
                instance = localInstance = new NativeAdPool();
            }
            return localInstance;
        }
    }

    public static boolean canShowAd() {
        // The stored refresh interval is in seconds. For example, 30 gives 30000 ms: an ad served
        // 20 s ago blocks showing, and one served 31 s ago allows it.
        return (System.currentTimeMillis() - lastAdServedTime) > AppPreferences.getInstance().getAdRefreshInterval() * 1000;
    }

    public AdPool setAdLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
        return this;
    }

    @Override
    public void init() {
        Timber.d("# AdPool.init");
        clear();

        // The first refill runs 2 s later; PoolRefillHandler then repeats every 3 s until three
        // runs have happened.
        refillHandler.sendEmptyMessageDelayed(222, 2000);
    }

    public void clear() {
        Timber.d("# AdPool. clear!");
        adTimestamps.clear();
    }

    @Override
    public void putAd(NativeAd ad) {
        if (ad != null) {
            adTimestamps.put(ad, System.currentTimeMillis());
            loadAdIfNeeded();
            Timber.d("# Success. putAdUnit. Size: " + adTimestamps.size());
        } else {
            Timber.d("# Fail. putAdUnit. Size: " + adTimestamps.size());
            loadAdIfNeeded();
        }
    }

    @Override
    public synchronized NativeAd getAd() {
        if (DeviceUtils.isNetworkAvailable()) {
            Timber.d("# getAdUnit. Size before: " + adTimestamps.size());
            Set<NativeAd> adSet = adTimestamps.keySet();
            if (!adSet.isEmpty()) {
                for (NativeAd adUnit : adSet) {
                    if (isAdValid(adUnit)) {
                        // When only one ad is held, removeAd declines, so that same ad is returned
                        // yet stays in the pool.
                        removeAd(adUnit);
                        loadAdIfNeeded();
                        // Records the serve time that canShowAd compares against.
                        lastAdServedTime = System.currentTimeMillis();
                        Timber.d("# getAdUnit. Size left: " + adTimestamps.size());
                        return adUnit;
                    }
                    removeAd(adUnit);
                    loadAdIfNeeded();
                    Timber.d("# getAdUnit. Size left: " + adTimestamps.size());
                }

                loadAdIfNeeded();
                Timber.d("# getAdUnit. Size left: " + adTimestamps.size());
            } else {
                loadAdIfNeeded();
            }
        }
        // Null when offline or when no ad was found.
        return null;
    }

    // The last remaining ad is kept in the pool
    private boolean removeAd(NativeAd adUnit) {
        if (adTimestamps != null && adUnit != null && adTimestamps.size() > 1) {
            adTimestamps.remove(adUnit);
            return true;
        }
        return false;
    }

    synchronized public void loadAdIfNeeded() {
        if (DeviceUtils.isNetworkAvailable()) {
            // A size of at most 3 allows a request. For example, with 4 ads held no request is
            // made, and a delayed recheck is scheduled instead.
            if (isRequestCooldownPassed() && adTimestamps.size() <= 3) {
                Timber.d("# trying to loadAd");
                if (adLoader != null) {
                    // Stamped before the call, so the 5 s cooldown starts with this request.
                    lastRequestTime = System.currentTimeMillis();
                    adLoader.loadAd();
                    Timber.d("# loadAd! pool: " + adTimestamps.size());
                } else {
                    Timber.e("# loader is null");
                }
            } else {
                Timber.d("# Ad request delayed.");
                // Removing the pending message first keeps at most one delayed recheck queued.
                delayHandler.removeMessages(333);
                delayHandler.sendEmptyMessageDelayed(333, 5000L);
            }
        } else {
            // While offline no recheck is scheduled; the next putAd or getAd call checks again.
            Timber.v("# Network unavailable");
        }
    }

    synchronized public void initialLoad() {
        // Skips the network and cooldown checks, and needs setAdLoader to have been called first,
        // since adLoader is used directly here.
        if (adTimestamps.size() <= 3) {
            adLoader.loadAd();
            Timber.d("# Initial loadAd! pool: " + adTimestamps.size());
        } else {
            Timber.d("# pool.size() <= POOL_MAX_SIZE : " + (adTimestamps.size() <= 3));
        }
    }

    private boolean isRequestCooldownPassed() {
        return System.currentTimeMillis() - lastRequestTime >= 5000L;
    }

    private boolean isAdValid(NativeAd ad) {
        return true;
    }
}
