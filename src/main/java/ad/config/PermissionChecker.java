package ad.config;

import android.content.pm.PackageManager;

import com.talrobex.framework.utils.AppContextHolder;

/**
 * Whether this app holds a runtime permission.
 */
public class PermissionChecker {

    public static boolean hasPermission(String permission) {
        // During an incoming IPC call this checks the caller's permission; otherwise it checks
        // this app's.
        return AppContextHolder.getAppContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
