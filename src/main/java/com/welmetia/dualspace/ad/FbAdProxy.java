package com.welmetia.dualspace.ad;

import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;

import com.elrozo.virtual.client.ad.IFbAdListener;
import com.elrozo.virtual.client.ad.IFbAdManager;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.ClientConfig;
import com.talrobex.framework.utils.StreamUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.welmetia.dualspace.application.SuperBoostApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ad.config.AdConfigStore;
import ad.config.CrashReporter;
import ad.config.StatisticsManager;
import common.VirtualActivityManager;
import ad.config.VirtualAppLauncher;
import common.VirtualPackageManager;

/**
 * virtualApk 里 Fb 广告代理类
 */
public class FbAdProxy {

    /**
     * Volatile so that the double-checked lazy init in getInstance publishes a fully built
     * instance.
     */
    private static volatile FbAdProxy instance = null;
    private IFbAdManager fbAdManager;
    /**
     * Keyed by placement id, so a newer request for the same placement replaces the older
     * listener. Entries are never removed in this class.
     */
    private Map<String, AdManager.AdLoadListener> loadCallbacks = new HashMap<>();
    private Map<String, AdManager.AdShowListener> showCallbacks = new HashMap<>();

    private FbAdProxy() {
    }

    public static FbAdProxy getInstance() {
        if (instance == null) {
            // Locks on AdManager.class rather than on this class, so this init is serialized with
            // any other code that locks on AdManager.class.
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new FbAdProxy();
                }
            }
        }
        return instance;
    }

    public void checkAndInit() {
        PackageInfo packageInfo = VirtualPackageManager.getInstance().getPackageInfo("com.talrobex.superclean", 0, 0);
        // Binds to the installed package only when it is present and reports versionCode 0; in
        // every other case the bundled proxy APK is installed first.
        if (VirtualCore.get().isAppInstalled("com.talrobex.superclean") && packageInfo != null && packageInfo.versionCode == 0) {
            startPeriodicBind();
        } else {
            loadProxyApk();
        }
    }

    public void startPeriodicBind() {
        bindService();
        // Tries to bind again every 60 seconds after an initial 60-second delay. bindService
        // returns at once while the binder is alive, so this only reconnects after the remote side
        // dies. Each call starts another Timer that is never cancelled.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                bindService();
            }
        }, 60000, 60000);
    }

    public void bindService() {
        // Returns early while the existing connection still answers a ping, so repeated timer
        // calls do not register the listener more than once.
        if (isBinderAlive(fbAdManager)) {
            return;
        }
        try {
            final ClientConfig config = VirtualActivityManager.getInstance().getClientConfig("com.talrobex.superclean", "com.talrobex.superclean", 0);
            if (config == null || config.binder == null) {
                return;
            }
            fbAdManager = IFbAdManager.Stub.asInterface(config.binder);
            // When the remote process dies, the field is set to null so the next timer tick binds
            // again.
            config.binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    config.binder.unlinkToDeath(this, 0);
                    fbAdManager = null;
                }
            }, 0);
            // Registers the listener after the death link, so a death during init still clears the
            // field.
            fbAdManager.init(adListener);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportException(e);
        }
    }

    public boolean isBinderAlive(IInterface fbAdManager) {
        // Requires both isBinderAlive and a successful ping, so a remote side that is hung as well
        // as one that is dead counts as unavailable.
        return fbAdManager != null
                && fbAdManager.asBinder().isBinderAlive()
                && fbAdManager.asBinder().pingBinder();
    }

    public void preLoad(String placementId, String scene, AdManager.AdLoadListener listener) {
        if (isBinderAlive(fbAdManager)) {
            loadCallbacks.put(placementId, listener);
            try {
                fbAdManager.preLoad(placementId, scene);
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReporter.getInstance().reportException(e);
            }
        } else if (listener != null) {
            listener.onReady();
        }
    }

    public void show(String placementId, String scene, boolean autoLoad, AdManager.AdShowListener listener) {
        if (isBinderAlive(fbAdManager)) {
            showCallbacks.put(placementId, listener);
            try {
                fbAdManager.show(placementId, scene, autoLoad);
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReporter.getInstance().reportException(e);
            }
        } else if (listener != null) {
            listener.onFailed();
        }
    }

    private void loadProxyApk() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String apkPath = new File(SuperBoostApplication.getInstance().getCacheDir(), "ad_proxy.apk").getPath();
                String assetPath = "superclean_proxy_apk/ad_proxy.apk";
                if (StreamUtils.copyAssetToFile(SuperBoostApplication.getInstance(), assetPath, apkPath)) {
                    VirtualAppLauncher.getInstance().installPackage(apkPath, new VirtualAppLauncher.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            startPeriodicBind();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        });
    }

    /**
     * The remote side calls these methods on a binder thread. Listener lookups are posted to the
     * main thread, but logging runs on the calling thread.
     */
    private IFbAdListener adListener = new IFbAdListener.Stub() {
        @Override
        public void onInterstitialDisplayed(final String placementId, final String scene) {
            // 回调在子线程
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", buildKey("fb_main_insert_show", scene), placementId, false);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.AdShowListener listener = showCallbacks.get(placementId);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
            // Runs on the binder thread right away, without waiting for the posted listener
            // callback.
            notifyPlacementShown(scene);
        }

        @Override
        public void onInterstitialDismissed(String placementId, String scene) {
            // do nothing
        }

        @Override
        public void onError(final String placementId, final String scene, final int code, final String message) {
            // 回调在子线程
            if (code != 7002) {
                StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", buildKey("fb_main_insert_failed", scene), buildErrorKey(placementId, code, message), false);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.AdLoadListener listener = loadCallbacks.get(placementId);
                        if (listener != null) {
                            // A load error is reported to the caller as onReady, the same call
                            // used when no connection exists, so callers continue without an ad.
                            listener.onReady();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdLoaded(String placementId, String scene) {
            // 回调在子线程
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", buildKey("fb_main_insert_done", scene), placementId, false);
        }

        @Override
        public void onAdClicked(String placementId, String scene) {
            // 回调在子线程
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_result", buildKey("fb_main_insert_click", scene), placementId, false);
        }

        @Override
        public void onLoggingImpression(String placementId, String scene) {
            // do nothing
        }

        @Override
        public void onStartLoad(String placementId, String scene) {
            StatisticsManager.getInstance().sendStatisticsWithExt("ad_preload_result", buildKey("fb_main_insert_loading", scene), placementId, false);
        }

        @Override
        public void onShowFailed(final String placementId, String scene) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.AdShowListener listener = showCallbacks.get(placementId);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        }
    };

    private String buildKey(String key, String scene) {
        return key + "___" + scene;
    }

    private String buildErrorKey(String placementId, int code, String message) {
        // Joins the three parts with underscores, e.g. placement "p1", code 1001 and message "x"
        // give "p1_1001_x".
        return placementId + "_" + code + "_" + message;
    }

    /**
     * Same scene-to-timer mapping as AdmobAdapter.notifyAdShown. The two must change together, or
     * ads from the two sources will stamp different timers for the same scene.
     */
    private void notifyPlacementShown(String scene) {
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
        if (!AdConfig.AdSceneKeys.sceneBgScreenOnInsert.equals(scene)) {
            AdConfigStore.setLastInsertShowTime(System.currentTimeMillis());
        }
    }
}
