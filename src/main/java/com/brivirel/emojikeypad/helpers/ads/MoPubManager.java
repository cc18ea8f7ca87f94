/*
 * Wraps the MoPub native ad client. initWithContext builds the request client and the layout
 * binding, and loadAd issues a request for title and icon assets. The shared network listener
 * hands each result to whichever AdPool was set with setAdPool. Static helpers turn a loaded
 * NativeAd into a view, attach impression and click handling, and pick a network badge from the
 * view's tag. A successful load passes the ad to the pool and a failure passes null, so the pool
 * decides whether to request again either way.
 */
package com.brivirel.emojikeypad.helpers.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import timber.log.Timber;

import java.util.EnumSet;

public class MoPubManager implements AdLoader {

    private volatile static MoPubManager instance;
    private Context context = null;
    /**
     * Static, so it holds no manager. Each callback looks up the singleton's current ad
     * pool, and results are dropped while none is set.
     */
    private static final MoPubNative.MoPubNativeNetworkListener NETWORK_LISTENER = new MoPubNative.MoPubNativeNetworkListener() {
        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            Timber.d("#### MoPubManager onNativeLoaded");
            MoPubManager moPubManager = MoPubManager.getInstance();
            if (moPubManager.adPool != null) {
                moPubManager.adPool.putAd(nativeAd);
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            Timber.d("#### MoPubManager onNativeFailed: " + errorCode);
            AdPool adPool = MoPubManager.getInstance().adPool;
            if (adPool != null) {
                // Null signals a failed load; NativeAdPool responds by checking whether another
                // request should be made.
                adPool.putAd(null);
            }
        }
    };
    private MoPubNative moPubNative;
    private EnumSet<RequestParameters.NativeAdAsset> assets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.ICON_IMAGE);
    private RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(assets).build();

    AdPool adPool;

    private MoPubManager() {
    }

    public static MoPubManager getInstance() {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads, and the local copy avoids a second volatile read on the fast path.
        MoPubManager localInstance = instance;
        if (localInstance == null) {
            synchronized (MoPubManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MoPubManager();
                }
            }
        }
        return localInstance;
    }

    public static View getFilledAdView(final NativeAd nativeAd) {
        Timber.d("### MoPubManager.getFilledAdView");

        // The view is created and filled before prepare is called on it.
        View moPubContainer = nativeAd.createAdView(App.getAppContext(), null);
        nativeAd.renderAdView(moPubContainer);
        nativeAd.prepare(moPubContainer);

        // The view's tag names the serving network. An empty or missing tag is reported under a
        // default label.
        String adNetwork = (String) moPubContainer.getTag();
        if (TextUtils.isEmpty(adNetwork)) {
            adNetwork = "Mopub";
        }
        Timber.d("### finalAdNetwork: " + adNetwork);
        nativeAd.setMoPubNativeEventListener(new AdEventListener(adNetwork));
        return moPubContainer;
    }

    public static void applyAdNotifierIcon(View moPubContainer) {
        if (moPubContainer != null) {
            String adNetwork = (String) moPubContainer.getTag();
            if (adNetwork != null) {
                // Only two tag values change the badge image. Any other tag, or a null view or
                // tag, leaves the layout's default.
                switch (adNetwork) {
                    case "Facebook":
                        ImageView adNotifier = (ImageView) moPubContainer.findViewById(R.id.lv_ad_notifier);
                        adNotifier.setImageResource(R.drawable.ad_choices);
                        break;
                    case "flurry":
                        ImageView adNotifierFlurry = (ImageView) moPubContainer.findViewById(R.id.lv_ad_notifier);
                        adNotifierFlurry.setImageResource(R.drawable.ad_flurry_sign);
                        break;
                }
            }
        }
    }

    /**
     * Always writes to the singleton, whatever instance this is called on, because the static
     * listener reads the pool through getInstance.
     */
    public void setAdPool(AdPool adPool) {
        getInstance().adPool = adPool;
    }

    public void initWithContext(Context context) {
        Timber.d("### MoPubManager.onClick");
        this.context = context;
        String appId = context.getString(R.string.mopub_key);
        // Must run before loadAd, because moPubNative is set only here and loadAd calls it
        // directly.
        moPubNative = new MoPubNative(context, appId, NETWORK_LISTENER);
        // The renderer binds the title, icon and call-to-action views of the ad_item layout.
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.ad_item)
                .titleId(R.id.tv_ad_title)
                .iconImageId(R.id.iv_ad_icon)
                .callToActionId(R.id.btn_cta_full_action)
                .build()));
    }

    @Override
    public void loadAd() {
        Timber.d("### MoPubManager.loadAd");
        moPubNative.makeRequest(requestParameters);
    }
}
