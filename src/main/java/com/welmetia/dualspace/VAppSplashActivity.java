/*
 * Shows a native ad for a few seconds before starting a virtual app whose package and label arrive
 * as intent extras. onCreate reads the extras, fills the header views and asks AdManager for an
 * ad. The ad callbacks, a five-second fallback timer, a tap on the counter and onResume can each
 * call launchTargetApp, and the launched flag lets it run only once. The resumed flag acts as a
 * meeting point: whichever of the ad outcome and the activity becoming visible comes second starts
 * the launch.
 */
package com.welmetia.dualspace;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.utils.ThreadUtils;
import com.welmetia.dualspace.ad.AdManager;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.base.BaseActivity;
import com.welmetia.dualspace.dualspace.model.AppItemModel;

import ad.config.AdConfigStore;
import ad.config.CountdownListener;
import ad.config.Logger;
import ad.config.VirtualAppLauncher;
import ad.config.ViewId;

/**
 * 启动虚拟应用前展示的开屏广告页
 */
public class VAppSplashActivity extends BaseActivity {
    final static private String TAG = "VAppSplashActivity";

    private final static String EXTRA_PKG_NAME = "pkg_name";
    private final static String EXTRA_APP_NAME = "app_name";
    private final static String EXTRA_IS_SHORTCUT = "is_shortcut";

    @ViewId(value = R.id.ad_content)
    View adContainer;

    @ViewId(value = R.id.app_icon)
    ImageView appIcon;

    @ViewId(value = R.id.tv_open_text)
    TextView openTextView;

    @ViewId(value = R.id.skip)
    TextView skipView;

    @ViewId(value = R.id.rl_sp_counter)
    View counterLayout;

    /**
     * Set by whichever of onResume or an ad callback runs first, and checked by the other; onPause
     * clears it.
     */
    private boolean resumed = false;
    private boolean clicked = false;
    /**
     * Cleared only in onSuccess, so after a failed ad the fallback timer may also call
     * launchTargetApp, which launched turns into a no-op.
     */
    private boolean adPending = true;

    /**
     * Used three ways: the fallback wait for an ad, the delay between showing an ad and launching,
     * and the start of the on-screen countdown.
     */
    private static final int AD_TIMEOUT_MS = 5000;

    private String packageName = "";
    private String appName = "";
    /**
     * Set before the install check, so a package that is not installed also blocks every later
     * launch attempt.
     */
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vapp_splash);
        readIntent(getIntent());
        initViews();
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            finish();
        }
        loadAd();
    }

    /**
     * A missing extra leaves the field null, which the TextUtils.isEmpty checks accept.
     */
    public void readIntent(Intent intent) {
        try {
            if (intent != null) {
                packageName = intent.getStringExtra(EXTRA_PKG_NAME);
                appName = intent.getStringExtra(EXTRA_APP_NAME);
            }
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    private void initViews() {
        if (!TextUtils.isEmpty(appName)) {
            openTextView.setText(String.format(getString(R.string.app_start), appName));
        }
        Drawable drawable = getAppIcon();
        if (null != drawable) {
            appIcon.setImageDrawable(drawable);
        }
        // Tapping the counter skips the rest of the wait; clicked ignores repeat taps.
        counterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clicked) {
                    return;
                }
                clicked = true;
                launchTargetApp();
            }
        });
    }

    private void loadAd() {
        AdManager.getInstance().loadNativeAd(this, adContainer, new AdManager.AdShowListener() {
            @Override
            public void onSuccess() {
                adPending = false;
                // After a successful ad the app waits the full five seconds, then launches if
                // visible; otherwise it sets resumed so the next onResume launches.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityDestroyed() && resumed) {
                            launchTargetApp();
                        } else {
                            resumed = true;
                        }
                    }
                }, AD_TIMEOUT_MS);
                counterLayout.setVisibility(View.VISIBLE);
                countdown.apply(AD_TIMEOUT_MS);
            }

            @Override
            public void onFailed() {
                if (!isActivityDestroyed() && resumed) {
                    launchTargetApp();
                } else {
                    resumed = true;
                }
            }
        });

        // Fires even when the activity is hidden, but only while no ad has succeeded; after a
        // success, the success path decides instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed()) {
                    return;
                }
                if (adPending) {
                    launchTargetApp();
                }
            }
        }, AD_TIMEOUT_MS);

    }

    CountdownListener<Integer, Void> countdown = new CountdownListener<Integer, Void>() {
        @Override
        public Void apply(final Integer leftTime) {
            if (isActivityDestroyed()) {
                return null;
            }
            if (leftTime < 0) {
                return null;
            }
            skipView.setText(String.format(getString(R.string.skip_text), leftTime / 1000));
            // Trace from 5000: the screen shows 5, 4, 3, 2, then 1; at 1000, 1000 - 1000 is not
            // above zero, so no further tick is posted.
            if (leftTime - 1000 > 0) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdown.apply(leftTime - 1000);
                    }
                }, 1000);
            }
            return null;
        }
    };

    /**
     * Records the launch in AdConfigStore, then hands the package to VirtualAppLauncher; both
     * result callbacks close this screen unless it is already destroyed.
     */
    private void launchTargetApp() {
        if (launched) {
            return;
        }
        launched = true;
        AdConfigStore.setLaunched(true);
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return;
        }

        VirtualAppLauncher.getInstance().launchPackage(packageName, new VirtualAppLauncher.ResultCallback() {
            @Override
            public void onSuccess() {
                if (isActivityDestroyed()) {
                    return;
                }
                finish();
            }

            @Override
            public void onFailure() {
                if (isActivityDestroyed()) {
                    return;
                }
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entering with resumed already true means an ad callback arrived while the activity was
        // hidden and deferred the launch to this point.
        if (resumed) {
            launchTargetApp();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Once a launch has started, leaving the foreground closes the splash.
        if (launched) {
            finish();
        }
    }

    /**
     * Returns null for an empty name or a package the host PackageManager does not know, in which
     * case initViews keeps the layout's icon.
     */
    public Drawable getAppIcon() {

        Drawable drawable = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                drawable = applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public static Intent createLaunchIntent(final AppItemModel appInfo) {
        Intent intent = new Intent(SuperBoostApplication.getInstance(), VAppSplashActivity.class);
        intent.putExtra(EXTRA_PKG_NAME, appInfo.pkgInfo.packageName);
        intent.putExtra(EXTRA_APP_NAME, appInfo.appName);
        return intent;
    }

    /**
     * Same extras as createLaunchIntent, plus EXTRA_IS_SHORTCUT set to true.
     */
    public static Intent createShortcutIntent(final AppItemModel appInfo) {
        Intent intent = new Intent(SuperBoostApplication.getInstance(), VAppSplashActivity.class);
        intent.putExtra(EXTRA_PKG_NAME, appInfo.pkgInfo.packageName);
        intent.putExtra(EXTRA_APP_NAME, appInfo.appName);
        intent.putExtra(EXTRA_IS_SHORTCUT, true);
        return intent;
    }
}
