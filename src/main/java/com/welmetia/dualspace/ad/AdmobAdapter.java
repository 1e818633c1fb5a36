package com.welmetia.dualspace.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmetia.dualspace.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ad.config.AdConfigStore;
import ad.config.AnalyticsReporter;
import ad.config.StatisticsManager;

/**
 * Admob 广告
 *
 */
public class AdmobAdapter extends BaseAd {

    /**
     * Cached interstitial; set only by the preload callback and cleared as soon as it is shown, so
     * each cached ad is shown at most once.
     */
    private CachedInterstitial interstitial;
    private CachedNativeAd nativeAd;
    /**
     * Guards against a second concurrent preload. Cleared in both the success and the failure
     * callbacks, so a request that never reports back keeps blocking preloads.
     */
    private boolean interstitialLoading = false;
    private boolean nativeLoading = false;

    /**
     * The trailing 2 is passed to BaseAd unchanged.
     */
    public AdmobAdapter(AdConfig.AdType adType, String posId, String scene) {
        super(adType, posId, scene, 2);
    }

    @Override
    public void bindView(final View adView, final Context context) {
        // Only banner adapters bind a view. For any other type this method does nothing, and the
        // passed view is cast to AdView only inside this branch.
        if (type == AdConfig.AdType.BANNER) {
            StatisticsManager.getInstance().sendStatistics("ad_result", eventName("admob_banner_loading"), false);
            AdRequest adRequest = new AdRequest.Builder().build();
            ((AdView) adView).setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    StatisticsManager.getInstance().sendStatistics("ad_result", eventName("admob_banner_show"), false);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_banner_failed"), String.valueOf(errorCode), false);
                }

                @Override
                public void onAdOpened() {
                    StatisticsManager.getInstance().sendStatistics("ad_result", eventName("admob_banner_click"), false);
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });
            ((AdView) adView).loadAd(adRequest);
        }
    }

    @Override
    public boolean tryLoad(Context context, boolean useCacheOnly) {
        if (type != AdConfig.AdType.INSERT) {
            return false;
        }
        // Showing from the cache also starts the next preload, so a fresh load is only needed on a
        // cache miss.
        if (!showCachedInterstitial(context, useCacheOnly)) {
            if (useCacheOnly) {
                return false;
            }
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_main_insert_loading"), posId, false);
            // With no usable cache, a new request is made and shown as soon as its load callback
            // fires, so the user sees it only after the network round trip.
            final InterstitialAd ad = new InterstitialAd(context);
            ad.setAdUnitId(posId);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown inside its own load callback. The show timestamps are
                    // recorded here rather than when the request starts.
                    ad.show();
                    notifyAdShown();
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_main_insert_show"), posId, false);
                    if (scene.equals(AdConfig.AdSceneKeys.sceneMainInsert)) {
                        AnalyticsReporter.getInstance().reportInsertState("show_real");
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_main_insert_failed"), String.valueOf(errorCode), false);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_main_insert_click"), posId, false);
                }

                @Override
                public void onAdClosed() {

                }
            });
            ad.loadAd(new AdRequest.Builder().build());
        } else {
            // The cached path already logged the show event inside showCachedInterstitial, so only
            // the timestamps are recorded here.
            notifyAdShown();
        }
        return true;
    }

    @Override
    public synchronized void preload(Context context, boolean failOver) {
        // Skips the request when a load is already in flight or a cached ad is still within its
        // freshness window, so repeated calls start at most one request.
        if (type != AdConfig.AdType.INSERT || interstitialLoading || (interstitial != null && interstitial.isFresh())) {
            return;
        }
        interstitialLoading = true;
        StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", eventName("admob_main_insert_loading"), posId, false);
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(posId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial = new CachedInterstitial(ad);
                interstitialLoading = false;
                StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", eventName("admob_main_insert_done"), posId, false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialLoading = false;
                StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", eventName("admob_main_insert_failed"), String.valueOf(errorCode), false);
                // On a preload failure with failOver set, loading moves to the placement mapped
                // for this scene through FbAdProxy. With no mapped id, nothing more is tried.
                if (failOver) {
                    String fbId = AdManager.getInstance().getFbIdForPlacement(scene);
                    if (fbId != null) {
                        FbAdProxy.getInstance().preLoad(fbId, scene, null);
                    }
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
                StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_main_insert_click"), posId, false);
            }

            @Override
            public void onAdClosed() {

            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a fresh cached interstitial and returns true. On a miss, limit set to true skips the
     * background preload, so cache-only callers start no network request.
     */
    public boolean showCachedInterstitial(Context context, boolean limit) {
        if (interstitial != null && interstitial.isFresh()) {
            interstitial.getInterstitialAd().show();
            // Cleared before preload runs; otherwise preload would still see a fresh cache and
            // return without loading a replacement.
            interstitial = null;
            preload(context, true);
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_main_insert_show"), posId, false);
            if (scene.equals(AdConfig.AdSceneKeys.sceneMainInsert)) {
                AnalyticsReporter.getInstance().reportInsertState("show_cache");
            }
            return true;
        } else {
            if (!limit) {
                preload(context, true);
            }
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return interstitial != null && interstitial.isFresh();
    }

    @Override
    public boolean show(final Context context, final View adContainer, boolean useCacheOnly, final AdManager.AdShowListener listener) {
        if (type != AdConfig.AdType.NATIVE) {
            return false;
        }
        if (!showCachedNative(context, adContainer, useCacheOnly)) {
            if (useCacheOnly) {
                return false;
            }
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_native_loading"), posId, false);
            requestNativeAd(context, true, true, new NativeAdCallback() {
                @Override
                public void onAdLoaded(UnifiedNativeAd nativeAd) {
                    bindNativeAd(nativeAd, context, adContainer);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_native_show"), posId, false);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_native_failed"), String.valueOf(errorCode), false);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
        return true;
    }

    public boolean showCachedNative(final Context context, final View adContainer, boolean useCacheOnly) {
        if (nativeAd != null && nativeAd.isFresh()) {
            bindNativeAd(nativeAd.getNativeAd(), context, adContainer);
            // Cleared before release so that release, which only reloads while nothing fresh is
            // cached, starts the next native load.
            nativeAd = null;
            release(context, true);
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_native_show"), posId, false);
            return true;
        } else {
            if (!useCacheOnly) {
                release(context, true);
            }
        }
        return false;
    }

    @Override
    public void release(Context context, boolean reload) {
        if (type != AdConfig.AdType.NATIVE || nativeLoading || (nativeAd != null && nativeAd.isFresh())) {
            return;
        }
        nativeLoading = true;
        StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", eventName("admob_native_loading"), posId, false);
        requestNativeAd(context, true, true, new NativeAdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAd nativeAd) {
                // Qualified with AdmobAdapter.this because the callback parameter has the same
                // name and would otherwise shadow the field.
                AdmobAdapter.this.nativeAd = new CachedNativeAd(nativeAd);
                nativeLoading = false;
                StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", eventName("admob_native_done"), posId, false);
            }

            @Override
            public void onAdFailed(int errorCode) {
                nativeLoading = false;
                StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", eventName("admob_native_failed"), String.valueOf(errorCode), false);
            }
        });
    }

    /**
     * When both flags are false, no request is made and the callback is never invoked; every call
     * in this class passes true for both.
     */
    public void requestNativeAd(Context context, boolean disEnabled, boolean hasDisplay, final NativeAdCallback callback) {
        if (disEnabled || hasDisplay) {
            AdLoader.Builder builder = new AdLoader.Builder(context, posId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    callback.onAdLoaded(nativeAd);
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    callback.onAdFailed(errorCode);
                }

                @Override
                public void onAdClicked() {
                    // Click events on native ads are logged only here, for both the preload and
                    // the direct-show paths.
                    super.onAdClicked();
                    StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", eventName("admob_native_click"), posId, false);
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Inflates a new ad view for each bind and replaces everything already in the container. The
     * container must be a ViewGroup, or the cast at the end throws.
     */
    private void bindNativeAd(final UnifiedNativeAd nativeAd, Context context, View adContainer) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.admob_ad_native, null);
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        // Exactly one of the media view and the image view is registered and visible; the other is
        // hidden so that an empty slot does not take up layout space.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            // When there are no images the image view stays registered but empty.
            if (!images.isEmpty()) {
                Drawable drawable = images.get(0).getDrawable();
                imageView.setImageDrawable(drawable);
            }
        }
        // Headline, body, call-to-action and icon use GONE when absent so the layout collapses.
        // Price and store below use INVISIBLE, which keeps their space and holds the row height
        // steady.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        // The ad is attached only after every asset view is registered and filled, and before the
        // view is placed into the container.
        adView.setNativeAd(nativeAd);
        ((ViewGroup) adContainer).removeAllViews();
        ((ViewGroup) adContainer).addView(adView);
    }

    private String eventName(String event) {
        // Appends the scene to every event name, e.g. "admob_native_show" in scene "main" becomes
        // "admob_native_show___main".
        return event + "___" + scene;
    }

    private void notifyAdShown() {
        // Each insert scene stamps its own timer on AdManager.
        if (AdConfig.AdSceneKeys.sceneMainInsert.equals(scene)) {
            AdManager.getInstance().markMainInsertTime();
        } else if (AdConfig.AdSceneKeys.sceneBgScreenOnInsert.equals(scene)) {
            AdManager.getInstance().markBackgroundInsertTime();
        } else if (AdConfig.AdSceneKeys.sceneResumeInsert.equals(scene)) {
            AdManager.getInstance().markResumeInsertTime();
        } else if (AdConfig.AdSceneKeys.sceneVappSplashInsert.equals(scene)) {
            AdManager.getInstance().markVappSplashInsertTime();
        } else if (AdConfig.AdSceneKeys.sceneShortcutInsert.equals(scene)) {
            AdManager.getInstance().markShortcutInsertTime();
        }
        // The background screen-on scene is left out of the shared last-insert time, so showing it
        // does not delay inserts in other scenes.
        if (!AdConfig.AdSceneKeys.sceneBgScreenOnInsert.equals(scene)) {
            AdConfigStore.setLastInsertShowTime(System.currentTimeMillis());
        }
    }

    private static class CachedInterstitial {
        InterstitialAd interstitialAd;
        long loadedTime;

        public CachedInterstitial(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
            this.loadedTime = System.currentTimeMillis();
        }

        public boolean isFresh() {
            // An ad counts as fresh for 55 minutes after it loads. After that it is neither shown
            // nor counted by isLoaded, and the next preload replaces it.
            return (System.currentTimeMillis() - loadedTime) < TimeUnit.MINUTES.toMillis(55);
        }

        public InterstitialAd getInterstitialAd() {
            return interstitialAd;
        }
    }

    /**
     * Same 55-minute freshness rule as CachedInterstitial, applied to native ads.
     */
    private static class CachedNativeAd {
        UnifiedNativeAd nativeAd;
        long loadedTime;

        public CachedNativeAd(UnifiedNativeAd nativeAd) {
            this.nativeAd = nativeAd;
            this.loadedTime = System.currentTimeMillis();
        }

        public boolean isFresh() {
            return (System.currentTimeMillis() - loadedTime) < TimeUnit.MINUTES.toMillis(55);
        }

        public UnifiedNativeAd getNativeAd() {
            return nativeAd;
        }
    }

    public interface NativeAdCallback {
        void onAdLoaded(UnifiedNativeAd nativeAd);

        void onAdFailed(int errorCode);
    }
}
