package com.elrozo.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import com.elrozo.virtual.client.stub.StubManifest;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.ComponentStateManager;
import com.elrozo.virtual.server.pm.PackageSetting;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the virtual-app engine. It runs no sandbox: it keeps what is "installed" in memory,
 * reads packages from the host device and launches them through the host. Only the main process
 * exists here.
 */
public class VirtualCore {
    /**
     * The action that the host app's shortcut activity declares in its manifest.
     */
    public static final String SHORTCUT_ACTION = "com.elrozo.virtual.action.SHORTCUT";
    private static final int UPDATE_IF_EXIST = 4;
    private static final VirtualCore INSTANCE = new VirtualCore();

    private final Map<String, PackageSetting> installed = new ConcurrentHashMap<>();
    private Context context;

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** Starts the engine on the host context. */
    public void startup(Context context) {
        this.context = context;
    }

    /** Where the hook apk is downloaded from; the stand-in downloads nothing itself. */
    public void setHookApkUrl(String url) {
    }

    /** Sets up the engine's services; here, the component states saved by an earlier run. */
    public void initialize() {
        ComponentStateManager.getInstance().read();
    }

    /** The main process. */
    public boolean isMainProcess() {
        return true;
    }

    /** The engine's server process. */
    public boolean isServerProcess() {
        return false;
    }

    /** A virtual app's process. */
    public boolean isVAppProcess() {
        return false;
    }

    /** The crash handler of the engine's own processes; the stand-in has none. */
    public void setCrashHandler(CrashHandler handler) {
    }

    public Context getContext() {
        return context;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /**
     * Installs a host package, found by its sourceDir, or an apk file. Without the update flag an
     * installed package is left as it is.
     */
    public InstallResult installPackage(String path, int flags) {
        InstallResult result = new InstallResult();
        PackageInfo info = null;
        int mode = 0;
        for (PackageInfo host : getPackageManager().getInstalledPackages(0)) {
            if (host.applicationInfo != null && path != null && path.equals(host.applicationInfo.sourceDir)) {
                info = host;
                mode = 1;
            }
        }
        if (info == null && path != null && new File(path).isFile()) {
            info = getPackageManager().getPackageArchiveInfo(path, 0);
        }
        if (info == null) {
            return result;
        }
        if (installed.containsKey(info.packageName) && (flags & UPDATE_IF_EXIST) == 0) {
            result.isSuccess = true;
            return result;
        }
        PackageSetting setting = new PackageSetting();
        setting.appMode = mode;
        setting.compatibleAtInstall = is64Bit(info.applicationInfo) ? 0 : 1;
        setting.packageInfo = info;
        setting.apk = new File(path);
        installed.put(info.packageName, setting);
        result.isSuccess = true;
        return result;
    }

    /** Uninstalls the engine's copy. */
    public boolean uninstallPackage(String pkg) {
        return installed.remove(pkg) != null;
    }

    public boolean isAppInstalled(String pkg) {
        return pkg != null && installed.containsKey(pkg);
    }

    public PackageSetting getPackageSetting(String pkg) {
        return pkg == null ? null : installed.get(pkg);
    }

    /**
     * Whether the app is 64-bit only: a copy that the engine installed from an apk file is judged by that file;
     * otherwise the device's version, else the engine's copy, keeps its native libraries in a 64-bit folder.
     */
    public boolean is64BitApp(String pkg) {
        PackageSetting setting = getPackageSetting(pkg);
        if (setting != null && setting.appMode == 0) {
            return is64Bit(setting.packageInfo.applicationInfo);
        }
        try {
            return is64Bit(getPackageManager().getApplicationInfo(pkg, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return setting != null && is64Bit(setting.packageInfo.applicationInfo);
        }
    }

    /** Whether the 64-bit plugin is installed on the host. */
    public boolean is64BitPluginInstalled() {
        try {
            getPackageManager().getPackageInfo(StubManifest.PACKAGE_NAME_64BIT, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The launch intent of an installed app, or null. */
    public Intent getLaunchIntent(String pkg, int userId) {
        return isAppInstalled(pkg) ? getPackageManager().getLaunchIntentForPackage(pkg) : null;
    }

    /** Path of the hook apk. */
    public String getHookApkPath() {
        return new File(context.getFilesDir(), "hook/whats.apk").getPath();
    }

    /** Pins a home-screen shortcut that opens the installed app through the host's shortcut activity. */
    public boolean createShortcut(int userId, String pkg, Intent splash, OnEmitShortcutListener options) {
        Intent launch = getLaunchIntent(pkg, userId);
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (launch == null || manager == null) {
            return false;
        }
        launch.setPackage(pkg);
        Intent shortcut = new Intent(SHORTCUT_ACTION).setPackage(context.getPackageName())
                .putExtra("_VA_|_uri_", launch.toUri(0))
                .putExtra("_VA_|_user_id_", userId);
        if (splash != null) {
            shortcut.putExtra("_VA_|_splash_", splash.toUri(0));
        }
        ApplicationInfo app = getPackageSetting(pkg).packageInfo.applicationInfo;
        String label = String.valueOf(app.loadLabel(getPackageManager()));
        Bitmap icon = toBitmap(app.loadIcon(getPackageManager()));
        if (options != null) {
            label = options.getName(label);
            icon = options.getIcon(icon);
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, shortcutId(userId, pkg))
                .setShortLabel(label)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(shortcut)
                .build();
        return manager.requestPinShortcut(info, null);
    }

    /** Disables the app's home-screen shortcut. */
    public boolean removeShortcut(int userId, String pkg, Intent splash, OnEmitShortcutListener options) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        manager.disableShortcuts(Collections.singletonList(shortcutId(userId, pkg)));
        return true;
    }

    private static String shortcutId(int userId, String pkg) {
        return pkg + "@" + userId;
    }

    private static boolean is64Bit(ApplicationInfo info) {
        return info != null && info.nativeLibraryDir != null && info.nativeLibraryDir.endsWith("64");
    }

    private static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Shapes a shortcut's icon and label. */
    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap icon);

        String getName(String label);
    }
}
