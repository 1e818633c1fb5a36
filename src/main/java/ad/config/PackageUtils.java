package ad.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;
import com.welmetia.dualspace.application.SuperBoostApplication;

public class PackageUtils {

    /**
     * The host's application info, or null when the package is not on the device.
     */
    public static ApplicationInfo getAppInfo(String pkg) {
        try {
            // Flags 0 ask for the basic application info only.
            return SuperBoostApplication.getInstance().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether the app runs in the engine as it is, i.e. is not a 64-bit app.
     */
    public static boolean isCompatible(ApplicationInfo info) {
        // A null info, such as a package not on the device, counts as incompatible.
        return info != null && !VirtualCore.get().is64BitApp(info.packageName);
    }
}
