package com.welmetia.dualspace.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import ad.config.AdConfigStore;

/**
 * Hands out the ad slots of each scene and decides, from the config, which ads are on.
 */
public class AdManager {
    /** Config switches. */
    public static final String BANNER_SWITCH = "ad_banner";
    public static final String INSERT_SWITCH = "ad_insert";
    public static final String NATIVE_SWITCH = "ad_native";
    public static final String SPLASH_SWITCH = "ad_splash";
    /** An interstitial waits this long after an app was launched in the engine. */
    private static final long LAUNCH_HOLD_MS = 10 * 1000;

    /**
     * Read by DownloadTask when it reports a finished download.
     */
    public static boolean isAppForeground = false;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile AdManager instance;

    private final Map<String, BaseAd> ads = new HashMap<>();
    long mainInsertTime;
    long backgroundInsertTime;
    long resumeInsertTime;
    long vappSplashInsertTime;
    long shortcutInsertTime;
    String launchPackage;
    int launchSource;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    // Runs inside the lock, so the proxy is set up once, together with the first
                    // instance.
                    FbAdProxy.getInstance().checkAndInit();
                }
            }
        }
        return instance;
    }

    public interface AdShowListener {
        void onSuccess();

        void onFailed();
    }

    public interface AdLoadListener {
        void onReady();
    }

    /**
     * One ad slot per position id and type, made on first use.
     */
    public synchronized BaseAd getOrCreateAd(String posId, AdConfig.AdType type, int priority, String scene) {
        // synchronized because HashMap is not thread-safe; without it, two callers could create
        // two slots for one key. The key joins id and type, so one id can back both a banner and a
        // native slot.
        String key = posId + "|" + type;
        BaseAd ad = ads.get(key);
        if (ad == null) {
            ad = new AdmobAdapter(type, posId, scene);
            ads.put(key, ad);
        }
        return ad;
    }

    /**
     * The ad proxy's placement for an interstitial scene, or null when the scene has none.
     */
    public String getFbIdForPlacement(String scene) {
        // Each interstitial scene has its own config key and shares the insert placement as
        // fallback; only the vapp splash scene falls back to the splash placement.
        if (AdConfig.AdSceneKeys.sceneMainInsert.equals(scene)) {
            return adId(AdConfig.AdIdKeys.MAIN_INSERT_FB_ID, AdConfig.FacebookAdIds.insertPlacementId);
        } else if (AdConfig.AdSceneKeys.sceneResumeInsert.equals(scene)) {
            return adId(AdConfig.AdIdKeys.RESUME_INSERT_FB_ID, AdConfig.FacebookAdIds.insertPlacementId);
        } else if (AdConfig.AdSceneKeys.sceneBgScreenOnInsert.equals(scene)) {
            return adId(AdConfig.AdIdKeys.BACKGROUND_INSERT_FB_ID, AdConfig.FacebookAdIds.insertPlacementId);
        } else if (AdConfig.AdSceneKeys.sceneShortcutInsert.equals(scene)) {
            return adId(AdConfig.AdIdKeys.SHORTCUT_INSERT_FB_ID, AdConfig.FacebookAdIds.insertPlacementId);
        } else if (AdConfig.AdSceneKeys.sceneVappSplashInsert.equals(scene)) {
            return adId(AdConfig.AdIdKeys.VAPP_SPLASH_INSERT_FB_ID, AdConfig.FacebookAdIds.splashPlacementId);
        }
        return null;
    }

    /** The main screen's native banner. */
    public BaseAd getNativeAd() {
        // Same config id as the banner in showBanner, but as a NATIVE slot, so the two stay
        // separate.
        return getOrCreateAd(adId(AdConfig.AdIdKeys.MAIN_BANNER_ID, AdConfig.AdmobAdIds.adUnitId1),
                AdConfig.AdType.NATIVE, 2, AdConfig.AdSceneKeys.sceneMainBannerNative);
    }

    public boolean isBannerEnabled() {
        return AdConfigStore.isAdEnabled(BANNER_SWITCH);
    }

    public boolean isInterstitialEnabled() {
        return AdConfigStore.isAdEnabled(INSERT_SWITCH);
    }

    public boolean isNativeEnabled() {
        return AdConfigStore.isAdEnabled(NATIVE_SWITCH);
    }

    public boolean isSplashEnabled() {
        return AdConfigStore.isAdEnabled(SPLASH_SWITCH);
    }

    /**
     * Adds a banner at the bottom of the screen.
     */
    public void showBanner(Activity activity) {
        AdView adView = new AdView(activity);
        // The content view is a FrameLayout, so FrameLayout params with bottom gravity place the
        // banner.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The view is added before binding, so the slot binds a view that is already on screen.
        getOrCreateAd(adId(AdConfig.AdIdKeys.MAIN_BANNER_ID, AdConfig.AdmobAdIds.adUnitId1),
                AdConfig.AdType.BANNER, 2, AdConfig.AdSceneKeys.sceneMainBanner).bindView(adView, activity);
    }

    /**
     * Shows the main screen's interstitial, unless a dialog is up or an app was just launched.
     */
    public void showInterstitial(Context context) {
        // Three holds: a dialog is up, a launched app hasn't returned to the main screen, or less
        // than LAUNCH_HOLD_MS has passed since the last launch. A launch 4 s ago blocks it. The
        // launch time is persisted, so the hold also covers a new process.
        if (AdConfigStore.isDialogShowing() || AdConfigStore.isLaunched()
                || System.currentTimeMillis() - AdConfigStore.getLastLaunchTime() < LAUNCH_HOLD_MS) {
            return;
        }
        InsertAdHandlerActivity.start(AdConfig.AdSceneKeys.sceneMainInsert,
                adId(AdConfig.AdIdKeys.MAIN_INSERT_ID, AdConfig.AdmobAdIds.adUnitId2));
    }

    /**
     * Shows the start and resume interstitial.
     */
    public void showSplash(Activity activity) {
        InsertAdHandlerActivity.start(AdConfig.AdSceneKeys.sceneResumeInsert,
                adId(AdConfig.AdIdKeys.RESUME_INSERT_ID, AdConfig.AdmobAdIds.adUnitId3));
    }

    public void showNativeBanner(Activity activity, FrameLayout container, AdShowListener listener) {
        getNativeAd().show(activity, container, false, listener);
    }

    /**
     * The native ad of the splash shown before a cloned app starts.
     */
    public void loadNativeAd(Activity activity, View container, AdShowListener listener) {
        getOrCreateAd(adId(AdConfig.AdIdKeys.VAPP_SPLASH_INSERT_ID, AdConfig.AdmobAdIds.adUnitId4),
                AdConfig.AdType.NATIVE, 2, AdConfig.AdSceneKeys.sceneVappSplashNative).show(activity, container, false, listener);
    }

    /**
     * Preloads the interstitial shown when the user leaves an app opened from a shortcut.
     */
    public void loadShortcutExitAd(Activity activity) {
        getOrCreateAd(adId(AdConfig.AdIdKeys.SHORTCUT_EXIT_ID, AdConfig.AdmobAdIds.adUnitId5),
                AdConfig.AdType.INSERT, 2, AdConfig.AdSceneKeys.sceneShortcutInsert).preload(activity, true);
    }

    /**
     * Back on the main screen: a launch is over, and the main interstitial is preloaded.
     */
    public void onActivityResumed(Activity activity) {
        // Clears the launched flag that showInterstitial checks, so interstitials can show again
        // once LAUNCH_HOLD_MS has passed.
        AdConfigStore.setLaunched(false);
        // Preloads only when the config switch is on; a missing switch counts as off.
        if (isInterstitialEnabled()) {
            getOrCreateAd(adId(AdConfig.AdIdKeys.MAIN_INSERT_ID, AdConfig.AdmobAdIds.adUnitId2),
                    AdConfig.AdType.INSERT, 2, AdConfig.AdSceneKeys.sceneMainInsert).preload(activity, true);
        }
    }

    /**
     * These times are only stored here; the fields are package-private for readers in this
     * package.
     */
    public void markMainInsertTime() {
        mainInsertTime = System.currentTimeMillis();
    }

    public void markBackgroundInsertTime() {
        backgroundInsertTime = System.currentTimeMillis();
    }

    public void markResumeInsertTime() {
        resumeInsertTime = System.currentTimeMillis();
    }

    public void markVappSplashInsertTime() {
        vappSplashInsertTime = System.currentTimeMillis();
    }

    public void markShortcutInsertTime() {
        shortcutInsertTime = System.currentTimeMillis();
    }

    /**
     * Records which app is being launched, and from where (1 the main screen, 2 a shortcut).
     */
    public void markLaunch(String pkg, int source) {
        launchPackage = pkg;
        launchSource = source;
    }

    private static String adId(String key, String fallback) {
        // The config's id wins; a missing or empty one falls back to the built-in id.
        String id = AdConfigStore.getAdId(key);
        return id != null ? id : fallback;
    }
}
