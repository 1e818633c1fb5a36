package common;

import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.PackageSetting;

/**
 * Stand-in for the engine's package manager: the package info of the engine's copy.
 */
public class VirtualPackageManager {
    private static final VirtualPackageManager INSTANCE = new VirtualPackageManager();

    public static VirtualPackageManager getInstance() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        PackageSetting setting = VirtualCore.get().getPackageSetting(pkg);
        return setting == null ? null : setting.packageInfo;
    }
}
