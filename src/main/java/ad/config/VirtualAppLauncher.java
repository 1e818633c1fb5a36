/*
 * Wraps a virtual app engine behind a lazily created singleton that starts the engine, installs,
 * launches and uninstalls packages inside it, and decides whether a package needs an update, a
 * download or a 64-bit plugin. initialize and setupCore both do nothing on x86 devices. Install
 * calls run on a worker thread through ThreadUtils and report through ResultCallback on the main
 * thread. Version decisions compare the device PackageManager entry with the engine's copy, or the
 * engine's copy with the latest version code from AdConfigStore.
 */
package ad.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.utils.FileUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.elrozo.virtual.client.core.CrashHandler;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.os.VEnvironment;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.ui.AppUninstallReceiver;
import com.welmetia.dualspace.util.DeviceUtils;

import common.LaunchHelper;
import common.VirtualPackageManager;

import java.io.File;
import java.io.IOException;

public class VirtualAppLauncher {

    /**
     * Volatile is what makes the double-checked locking in getInstance valid: without it another
     * thread could see a reference to a partly constructed instance.
     */
    private static volatile VirtualAppLauncher instance = null;

    private VirtualAppLauncher() {}

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static VirtualAppLauncher getInstance() {
        if (instance == null) {
            synchronized (VirtualAppLauncher.class) {
                if (instance == null) {
                    instance = new VirtualAppLauncher();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing on x86 devices (DeviceUtils.isX86()). Any Throwable, including Errors, is printed
     * and reported with a null thread instead of reaching the caller.
     */
    public void initialize(Context context) {
        if (!DeviceUtils.isX86()) {
            try {
                VirtualCore.get().setHookApkUrl(UrlHelper.resolve("https://files.example/hw/download/whats.apk"));
                VirtualCore.get().startup(context);
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReporter.getInstance().uncaughtException(null, e);
            }
        }
    }

    public void setupCore() {
        if (!DeviceUtils.isX86()) {
            VirtualCore host = VirtualCore.get();
            // Runs in every process on non-x86 devices, before the process-type checks below,
            // which depend on the engine being initialized.
            host.initialize();

            // The handler is installed only in the engine's server process or a virtual app's
            // process. An uncaught crash is forwarded as uncaught, a caught one as a reported
            // exception.
            if (host.isServerProcess() || host.isVAppProcess()) {
                host.setCrashHandler(new CrashHandler() {
                    @Override
                    public void handleUncaughtException(Thread t, Throwable e) {
                        CrashReporter.getInstance().uncaughtException(t, e);
                    }

                    @Override
                    public void handleCaughtException(Throwable e) {
                        CrashReporter.getInstance().reportException(e);
                    }
                });
            }

            // The receiver is registered in code rather than relying only on a manifest entry,
            // since from API 26 most implicit broadcasts such as these are delivered only to
            // receivers registered at runtime.
            if (host.isMainProcess() && Build.VERSION.SDK_INT >= 26) {
                registerUninstallReceiver();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void registerUninstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as data, and a filter with no data scheme only
        // matches intents without data, so without this line nothing would be received.
        intentFilter.addDataScheme("package");
        VirtualCore.get().getContext().registerReceiver(new AppUninstallReceiver(), intentFilter);
    }

    /**
     * Checks run in order: appMode == 0 returns false before any lookup, and compatibleAtInstall
     * == 0 with a compatible app returns true. Otherwise only a strictly newer device versionCode
     * counts: device 120 against virtual 110 gives true, while 110 against 110 gives false.
     */
    public boolean isUpdateRequired(String pkg) {
        // A null setting, meaning the engine has no record of the package, skips both early checks
        // and falls through to the version comparison.
        PackageSetting setting = VirtualCore.get().getPackageSetting(pkg);
        if (setting != null && setting.appMode == 0) {
            return false;
        } else if (setting != null && setting.compatibleAtInstall == 0 && PackageUtils.isCompatible(PackageUtils.getAppInfo(pkg))) {
            return true;
        } else {
            PackageInfo packageInfo;

            try {
                packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package absent from the device never needs an update, whatever the engine
                // holds.
                return false;
            }

            PackageInfo virtualInfo = VirtualPackageManager.getInstance().getPackageInfo(pkg, 0, 0);
            // Also false when the engine returns no package info for user 0.
            return virtualInfo != null && packageInfo.versionCode > virtualInfo.versionCode;
        }
    }

    /**
     * Acts only for com.whatsapp on API 24 and above, when a setting exists, appMode is not 1, and
     * the hook apk file is absent. A failed copy is only printed, so the file can still be missing
     * afterwards.
     */
    public void downloadIfMissing(String pkg) {
        if ("com.whatsapp".equals(pkg) && Build.VERSION.SDK_INT > 23) {
            PackageSetting setting = VirtualCore.get().getPackageSetting(pkg);
            // A null setting or appMode 1 leaves the hook file untouched.
            if (setting != null && setting.appMode != 1) {
                File hookApk = new File(VirtualCore.get().getHookApkPath());
                if (!hookApk.exists()) {
                    try {
                        // Copies the file VEnvironment.getApkFile gives for the package to the
                        // engine's hook path, so the launch that follows in launchPackage finds it
                        // in place.
                        FileUtils.copy(VEnvironment.getApkFile("com.whatsapp"), hookApk);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the hard-coded package can return true. With a setting whose appMode is 0, the engine's
     * copy is compared with AdConfigStore: latest 500 against installed 480 gives true, and no
     * engine package info gives false. Any other case uses the device install: absent gives false,
     * otherwise true only when PackageUtils finds it incompatible and no 64-bit plugin is
     * installed.
     */
    public boolean needsDownload(String pkg) {
        if ("com.whatsapp".equals(pkg)) {
            PackageSetting setting = VirtualCore.get().getPackageSetting(pkg);
            PackageInfo packageInfo;
            if (setting != null && setting.appMode == 0) {
                packageInfo = VirtualPackageManager.getInstance().getPackageInfo(pkg, 0, 0);
                if (packageInfo == null) {
                    return false;
                }

                return AdConfigStore.getLatestVersionCode() > packageInfo.versionCode;
            }

            try {
                packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return !PackageUtils.isCompatible(packageInfo.applicationInfo) && !VirtualCore.get().is64BitPluginInstalled();
        } else {
            return false;
        }
    }

    /**
     * The engine install runs off the caller's thread. A null result counts as failure, and a null
     * callback means the outcome is dropped.
     */
    public void installPackage(final String pkg, final boolean skipAlreadyInstalled, final ResultCallback callback) {
        final int installFlag;

        // install strategy flag bits passed to the virtual engine
        if (skipAlreadyInstalled) {
            installFlag = 44;
        } else {
            installFlag = 40;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.get().installPackage(pkg, installFlag);

                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as the three-argument overload, but always passes flag 4 to the engine.
     */
    public void installPackage(final String pkg, final ResultCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.get().installPackage(pkg, 4);

                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    public void uninstallPackage(String pkg) {
        // Unlike the install methods, this runs synchronously on the caller's thread and reports
        // no result.
        VirtualCore.get().uninstallPackage(pkg);
    }

    public boolean needsPlugin(String pkg) {
        // A null or empty name returns false before any engine query. Otherwise true only for a
        // 64-bit app while the 64-bit plugin is missing.
        return !TextUtils.isEmpty(pkg) && VirtualCore.get().is64BitApp(pkg) && !VirtualCore.get().is64BitPluginInstalled();
    }

    /**
     * Callback thread differs by path: when the app is not installed in the engine, failure is
     * posted to the main thread, but otherwise the callbacks run on the worker thread.
     */
    public void launchPackage(final String pkg, final ResultCallback callback) {
        if (!VirtualCore.get().isAppInstalled(pkg)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        } else {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // A package the engine holds but cannot build a launch intent for fails here
                    // without attempting a launch.
                    if (VirtualCore.get().getLaunchIntent(pkg, 0) == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    } else {
                        // Runs before the launch so the hook apk, when it applies, exists by the
                        // time the app starts.
                        VirtualAppLauncher.this.downloadIfMissing(pkg);
                        boolean succ = LaunchHelper.getInstance().launchApp(0, pkg);
                        // The statistics event is sent only for 64-bit apps, recording whether
                        // their launch succeeded.
                        if (VirtualCore.get().is64BitApp(pkg)) {
                            StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "64bit", succ ? "launch_success" : "launch_failure", false);
                        }

                        if (callback != null) {
                            if (succ) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                }
            });
            // Runs on the caller's thread right after the worker is scheduled, so the launch is
            // recorded before and regardless of its outcome; the not-installed path records
            // nothing.
            AdConfigStore.recordLaunch();
        }
    }

    /**
     * For each install or launch request with a non-null callback, exactly one of these methods is
     * called once, unless an exception ends the work first.
     */
    public interface ResultCallback {

        void onSuccess();

        void onFailure();

    }

}
